// Stand-in for the host platform's record source types, written from the project's callers.
package com.torneno.record.sources;

import java.util.Locale;

/**
 * Where a record type's data comes from. The code is the value of {@code record_type_sources.source_type};
 * the text is the value the catalog filters send and show.
 */
public enum RecordSourceType {
  RDBMS_TABLE((byte) 1, "database"),
  EXPRESSION((byte) 2, "webService"),
  CONNECTED_SYSTEM((byte) 3, "salesforce");

  private final byte code;
  private final String text;

  RecordSourceType(byte code, String text) {
    this.code = code;
    this.text = text;
  }

  public byte getCode() {
    return code;
  }

  public String getText() {
    return text;
  }

  public static RecordSourceType getByCode(Byte code) {
    if (code != null) {
      for (RecordSourceType type : values()) {
        if (type.code == code) {
          return type;
        }
      }
    }
    throw new IllegalArgumentException("Unknown record source type code: " + code);
  }

  /** Accepts the display text (as {@link #getText()} gives it) or the constant's name, in any case. */
  public static RecordSourceType getSourceTypeForDisplay(String display) {
    if (display != null) {
      String wanted = display.trim().toLowerCase(Locale.ROOT);
      for (RecordSourceType type : values()) {
        if (type.text.toLowerCase(Locale.ROOT).equals(wanted) || type.name().toLowerCase(Locale.ROOT).equals(wanted)) {
          return type;
        }
      }
    }
    throw new IllegalArgumentException("Unknown record source type: " + display);
  }
}
