// Stand-in for the host platform's CDT enumerations: only what this project calls.
package com.torneno.core.expr.portable.cdt;

import javax.xml.namespace.QName;

import com.torneno.core.expr.portable.Type;

/** The chart or grid a report shows. In expressions an enumeration type ({@link #QNAME}) holding the text {@link #value()}. */
public enum SelfServiceAnalyticsSupportedComponentType {
  GRID, PIE, LINE, COLUMN, BAR, AREA, SCATTER, KPI;

  public static final QName QNAME = new QName(Type.NAMESPACE, "SelfServiceAnalyticsSupportedComponentType");

  /** The text form (the constant's name). */
  public String value() {
    return name();
  }

  /** @throws IllegalArgumentException for a text that is no constant's */
  public static SelfServiceAnalyticsSupportedComponentType fromValue(String value) {
    return valueOf(value);
  }
}
