// Stand-in for the host platform's expression evaluation context: only what this project (and the start) calls.
package com.torneno.core.expr;

/** The context an expression is evaluated in: here, the user it is evaluated for. */
public class AppianScriptContext {

  private final String effectiveUsername;

  /** A context evaluating for the given user (null for none). */
  public AppianScriptContext(String effectiveUsername) {
    this.effectiveUsername = effectiveUsername;
  }

  /** The username of the user the expression is evaluated for (null when there is none). */
  public String getEffectiveUsername() {
    return effectiveUsername;
  }
}
