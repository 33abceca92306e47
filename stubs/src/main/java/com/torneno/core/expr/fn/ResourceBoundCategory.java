// Stand-in for the host platform's expression functions: only what this project calls.
package com.torneno.core.expr.fn;

/** What resource a function's evaluation is bound by (informational). */
public enum ResourceBoundCategory {
  /** Bound by nothing in particular (the default). */
  NONE,
  /** Bound by relational database access. */
  RDBMS
}
