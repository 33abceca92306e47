// Stand-in for the host platform's CDT enumerations: only what this project calls.
package com.torneno.core.expr.portable.cdt;

import javax.xml.namespace.QName;

import com.torneno.core.expr.portable.Type;

/** The time period a process-mining KPI is computed over. In expressions an enumeration type ({@link #QNAME}) holding the text {@link #value()}. */
public enum ProcessMiningFilterGroupAnalysisTimePeriod {
  LAST_7_DAYS, LAST_1_MONTH, LAST_3_MONTHS, LAST_6_MONTHS, YEAR_TO_DATE, LAST_12_MONTHS, ALL_TIME;

  public static final QName QNAME = new QName(Type.NAMESPACE, "ProcessMiningFilterGroupAnalysisTimePeriod");

  /** The text form (the constant's name). */
  public String value() {
    return name();
  }

  /** @throws IllegalArgumentException for a text that is no constant's */
  public static ProcessMiningFilterGroupAnalysisTimePeriod fromValue(String value) {
    return valueOf(value);
  }
}
