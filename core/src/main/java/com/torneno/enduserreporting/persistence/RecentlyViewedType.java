package com.torneno.enduserreporting.persistence;

/**
 * The kinds of objects a user's recently viewed entries point at, each stored as its byte code.
 */
public enum RecentlyViewedType {
  REPORT((byte) 1),
  DASHBOARD((byte) 2);

  private final Byte type;

  RecentlyViewedType(Byte type) {
    this.type = type;
  }

  public Byte getType() {
    return type;
  }
}
