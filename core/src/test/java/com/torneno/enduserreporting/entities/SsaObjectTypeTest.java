/*
 * Checks the byte registry of SsaObjectType with two test subclasses: one class may build several
 * instances on the same byte, another class is refused that byte, and the byte is free again once
 * deregistered.
 */
package com.torneno.enduserreporting.entities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class SsaObjectTypeTest {
  static class FirstType extends SsaObjectType {
    FirstType(String name, byte b) { super(name, b); }
    /**
     * Exposes the protected deregistration so the test can free byte 101.
     */
    void release() { deregisterObjectTypeByte(); }
  }

  static class SecondType extends SsaObjectType {
    SecondType(String name, byte b) { super(name, b); }
  }

  @Test
  void aByteBelongsToOneTypeClassUntilReleased() {
    FirstType first = new FirstType("first", (byte) 101);
    FirstType again = new FirstType("again", (byte) 101);
    // Equality takes the name into account as well as the byte.
    assertNotEquals(first, again);
    assertEquals(first, new FirstType("first", (byte) 101));

    IllegalArgumentException e = assertThrows(IllegalArgumentException.class, () -> new SecondType("second", (byte) 101));
    assertEquals("Attempted to construct second with objectTypeByte [101], but [101] is already in use for "
        + FirstType.class, e.getMessage());

    // Without this the next construction would throw as above.
    first.release();
    assertEquals(101, new SecondType("second", (byte) 101).getObjectTypeByte());
  }
}
