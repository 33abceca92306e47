// Stand-in for the host platform's expression constants: only what this project calls.
package com.torneno.core;

public final class Constants {
  /** Storage of a true BOOLEAN value. */
  public static final Integer BOOLEAN_TRUE = 1;
  /** Storage of a false BOOLEAN value. */
  public static final Integer BOOLEAN_FALSE = 0;

  private Constants() {
  }
}
