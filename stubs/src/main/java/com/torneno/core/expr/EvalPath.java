// Stand-in for the host platform's expression evaluation path: only what this project (and the start) calls.
package com.torneno.core.expr;

/** Where in an expression an evaluation happens (here only a description, for messages). */
public final class EvalPath {

  private final String description;

  /** The path of a top-level evaluation. */
  public EvalPath() {
    this("top level");
  }

  public EvalPath(String description) {
    this.description = description;
  }

  @Override
  public String toString() {
    return description;
  }
}
