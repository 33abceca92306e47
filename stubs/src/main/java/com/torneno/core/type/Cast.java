// Stand-in for the host platform's type conversions: only what this project (and the start) calls.
package com.torneno.core.type;

import java.sql.Timestamp;

/** Conversions between Java time objects and the storage of TIMESTAMP values (milliseconds since the epoch, as Double). */
public final class Cast {

  private Cast() {
  }

  /** The TIMESTAMP storage of a Java date/time (null stays null). */
  public static Double toKTimestamp(java.util.Date date) {
    return date == null ? null : (double) date.getTime();
  }

  /** The TIMESTAMP storage of milliseconds since the epoch (null stays null). */
  public static Double toKTimestamp(Long epochMillis) {
    return epochMillis == null ? null : epochMillis.doubleValue();
  }

  /** The Java timestamp of a TIMESTAMP storage (null stays null). */
  public static Timestamp toTimestamp(Double kTimestamp) {
    return kTimestamp == null ? null : new Timestamp(Math.round(kTimestamp));
  }
}
