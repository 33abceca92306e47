// Stand-in for the host platform's record relationship types, written from the project's callers.
package com.torneno.record.relatedrecords;

/** The code is the value of {@code record_type_relationships.relationship_type}. */
public enum RelationshipType {
  ONE_TO_ONE((byte) 1),
  MANY_TO_ONE((byte) 2),
  ONE_TO_MANY((byte) 3);

  private final byte code;

  RelationshipType(byte code) {
    this.code = code;
  }

  public byte getCode() {
    return code;
  }
}
