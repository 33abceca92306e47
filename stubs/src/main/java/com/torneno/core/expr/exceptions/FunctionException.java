// Stand-in for the host platform's expression errors: only what this project calls.
package com.torneno.core.expr.exceptions;

/** A function rejected its input. */
public class FunctionException extends ScriptException {
  private static final long serialVersionUID = 1L;

  public FunctionException(String message) {
    super(message);
  }

  public FunctionException(String message, Throwable cause) {
    super(message, cause);
  }
}
