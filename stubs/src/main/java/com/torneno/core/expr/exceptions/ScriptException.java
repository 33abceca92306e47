// Stand-in for the host platform's expression errors: only what this project calls.
package com.torneno.core.expr.exceptions;

/** An error raised while evaluating an expression; the caller of the function sees it. */
public class ScriptException extends RuntimeException {
  private static final long serialVersionUID = 1L;

  public ScriptException(String message) {
    super(message);
  }

  public ScriptException(String message, Throwable cause) {
    super(message, cause);
  }
}
