package com.torneno.enduserreporting.entities;

/**
 * The object type of dashboards. {@link #DASHBOARD_TYPE} is the only instance, so callers compare by
 * reference.
 */
public final class SsaDashboardType extends SsaObjectType {
  private static final long serialVersionUID = 1L;
  private static final String TYPE_NAME = "DASHBOARD";
  private static final byte TYPE_ID = 2;

  public static final SsaDashboardType DASHBOARD_TYPE = new SsaDashboardType();

  private SsaDashboardType() {
    super(TYPE_NAME, TYPE_ID);
  }

  private Object readResolve() {
    return DASHBOARD_TYPE;
  }
}
