/*
 * Kinds of analytics library object that getType() can report; REPORT is the only constant.
 */
package com.torneno.analyticslibrary;

public enum AnalyticsLibraryType {
  REPORT;
}
