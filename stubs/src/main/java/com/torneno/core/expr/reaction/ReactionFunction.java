// Stand-in for the host platform's reactions: only what this project (and the start) calls.
package com.torneno.core.expr.reaction;

import com.torneno.core.expr.portable.Value;

/** A reaction: an action with side effects, activated by key with positional arguments. */
public interface ReactionFunction {

  /** The key the reaction is activated by. */
  String getKey();

  /** Runs the reaction with the given arguments and returns its result. */
  Value activate(Value[] args);
}
