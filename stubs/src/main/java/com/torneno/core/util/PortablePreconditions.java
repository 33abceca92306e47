// Stand-in for the host platform's precondition checks: only what this project calls.
package com.torneno.core.util;

/** Argument checks. */
public final class PortablePreconditions {

  private PortablePreconditions() {
  }

  /** Returns the reference, or throws a NullPointerException when it is null. */
  public static <T> T checkNotNull(T reference) {
    if (reference == null) {
      throw new NullPointerException();
    }
    return reference;
  }

  /** Returns the reference, or throws a NullPointerException with the message when it is null. */
  public static <T> T checkNotNull(T reference, String message) {
    if (reference == null) {
      throw new NullPointerException(message);
    }
    return reference;
  }
}
