// Stand-in for the host platform's expression errors: only what this project calls.
package com.torneno.core.expr.exceptions;

/** A function or reaction got fewer or more arguments than it takes. */
public class ParameterCountException extends ScriptException {
  private static final long serialVersionUID = 1L;

  public ParameterCountException(String message) {
    super(message);
  }

  /** Throws unless {@code min <= values.length <= max} (a null array counts as no arguments). */
  public static void check(Object[] values, int min, int max) {
    int count = values == null ? 0 : values.length;
    if (count < min || count > max) {
      String expected = min == max ? String.valueOf(min) : min + " to " + max;
      throw new ParameterCountException("Expected " + expected + " parameter(s), but found " + count);
    }
  }
}
