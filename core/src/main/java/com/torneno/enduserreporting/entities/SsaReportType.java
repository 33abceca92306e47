package com.torneno.enduserreporting.entities;

/**
 * The object type of reports. {@link #REPORT_TYPE} is the only instance, so callers compare by
 * reference.
 */
public final class SsaReportType extends SsaObjectType {
  private static final long serialVersionUID = 1L;
  private static final String TYPE_NAME = "REPORT";
  private static final byte TYPE_ID = 1;

  public static final SsaReportType REPORT_TYPE = new SsaReportType();

  private SsaReportType() {
    super(TYPE_NAME, TYPE_ID);
  }

  private Object readResolve() {
    return REPORT_TYPE;
  }
}
