// Stand-in for the host platform's data-fabric visibility override, written from the project's callers.
package com.torneno.processhqrecord.model;

/**
 * An override of whether a record type shows in the data fabric; it takes precedence over the record
 * type's own visibility flag. The byte is what the {@code record_type} row stores.
 */
public enum ShowInDataFabricOverride {
  NO_OVERRIDE((byte) 0),
  SHOW_IN_DATA_FABRIC((byte) 1),
  HIDE_IN_DATA_FABRIC((byte) 2);

  private final byte code;

  ShowInDataFabricOverride(byte code) {
    this.code = code;
  }

  public byte getCode() {
    return code;
  }

  /** IllegalArgumentException for an unknown code. */
  public static ShowInDataFabricOverride getOverrideByByte(byte code) {
    for (ShowInDataFabricOverride override : values()) {
      if (override.code == code) {
        return override;
      }
    }
    throw new IllegalArgumentException("Unknown data fabric override: " + code);
  }
}
