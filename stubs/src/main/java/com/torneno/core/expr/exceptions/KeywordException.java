// Stand-in for the host platform's expression errors: only what this project calls.
package com.torneno.core.expr.exceptions;

/** A keyword argument is unknown, missing or null where a value is required. */
public class KeywordException extends ScriptException {
  private static final long serialVersionUID = 1L;

  public KeywordException(String message) {
    super(message);
  }
}
