/*
 * Defines the single decorator-type instance for mining KPI dashboard items, passing a fixed name
 * and byte id to its parent.
 */
package com.torneno.enduserreporting.miningprocess.persistence;

import com.torneno.enduserreporting.entities.SsaDashboardItemDecoratorType;

public final class SsaMiningKpiDashboardItemDecoratorType extends SsaDashboardItemDecoratorType {
  /**
   * Created before TYPE_NAME and TYPE_ID appear, which works because both are compile-time
   * constants, so the constructor receives their values rather than defaults.
   */
  public static final SsaMiningKpiDashboardItemDecoratorType MINING_KPI_DECORATOR_TYPE = new SsaMiningKpiDashboardItemDecoratorType();
  private static final String TYPE_NAME = "MINING_KPI_DECORATOR";
  private static final byte TYPE_ID    = 3;

  private SsaMiningKpiDashboardItemDecoratorType() {
    super(TYPE_NAME, TYPE_ID);
  }
}
