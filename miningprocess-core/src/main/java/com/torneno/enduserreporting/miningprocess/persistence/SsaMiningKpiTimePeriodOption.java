/*
 * Pairs each KPI time-period choice with a one-byte code and the matching process-mining filter
 * time period, and converts back from either form. Both reverse lookups scan values() in order and
 * return LAST_7_DAYS for null input.
 */
package com.torneno.enduserreporting.miningprocess.persistence;

import com.torneno.core.expr.portable.cdt.ProcessMiningFilterGroupAnalysisTimePeriod;

public enum SsaMiningKpiTimePeriodOption {
  LAST_7_DAYS (ProcessMiningFilterGroupAnalysisTimePeriod.LAST_7_DAYS, (byte) 0),
  LAST_1_MONTH (ProcessMiningFilterGroupAnalysisTimePeriod.LAST_1_MONTH, (byte) 1),
  LAST_3_MONTHS (ProcessMiningFilterGroupAnalysisTimePeriod.LAST_3_MONTHS, (byte) 2),
  LAST_6_MONTHS (ProcessMiningFilterGroupAnalysisTimePeriod.LAST_6_MONTHS, (byte) 3),
  YEAR_TO_DATE (ProcessMiningFilterGroupAnalysisTimePeriod.YEAR_TO_DATE, (byte) 4),
  LAST_12_MONTHS (ProcessMiningFilterGroupAnalysisTimePeriod.LAST_12_MONTHS, (byte) 5),
  ALL_TIME (ProcessMiningFilterGroupAnalysisTimePeriod.ALL_TIME, (byte) 6);

  private final byte code;
  private final ProcessMiningFilterGroupAnalysisTimePeriod pmfgTimePeriod;

  SsaMiningKpiTimePeriodOption(ProcessMiningFilterGroupAnalysisTimePeriod pmfgTimePeriod, byte code) {
    this.pmfgTimePeriod = pmfgTimePeriod;
    this.code = code;
  }

  public byte getCode() {
    return code;
  }

  public ProcessMiningFilterGroupAnalysisTimePeriod getPmfgTimePeriod() {
    return pmfgTimePeriod;
  }

  /**
   * Finds the constant by code, for example (byte) 4 gives YEAR_TO_DATE, while a code outside 0 to
   * 6 throws IllegalArgumentException.
   */
  public static SsaMiningKpiTimePeriodOption valueOfFromByte(Byte code) {
    if (code == null) {
      return LAST_7_DAYS;
    }

    for (SsaMiningKpiTimePeriodOption option : SsaMiningKpiTimePeriodOption.values()) {
      // Auto-unboxes code here, so the null check above must run first.
      if (option.getCode() == code) {
        return option;
      }
    }
    throw new IllegalArgumentException("unknown SsaMiningKpiTimePeriodOption code [" + code + "]");
  }

  /**
   * Matches by equals, and a time period with no constant throws IllegalArgumentException naming
   * it.
   */
  public static SsaMiningKpiTimePeriodOption valueOfFromPmfgTimePeriodOption(ProcessMiningFilterGroupAnalysisTimePeriod pmfgTimePeriod) {
    if (pmfgTimePeriod == null) {
      return LAST_7_DAYS;
    }

    for (SsaMiningKpiTimePeriodOption option : SsaMiningKpiTimePeriodOption.values()) {
      if (option.getPmfgTimePeriod().equals(pmfgTimePeriod)) {
        return option;
      }
    }
    throw new IllegalArgumentException("unknown SsaMiningKpiTimePeriodOption [" + pmfgTimePeriod.name() + "]");
  }
}
