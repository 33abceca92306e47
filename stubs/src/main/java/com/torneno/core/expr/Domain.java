// Stand-in for the host platform's expression function ids: only what this project (and the start) calls.
package com.torneno.core.expr;

/** The namespace a function id lives in. */
public enum Domain {
  /** The platform's system functions. */
  SYS
}
