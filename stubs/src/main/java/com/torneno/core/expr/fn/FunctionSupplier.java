// Stand-in for the host platform's expression functions: only what this project (and the start) calls.
package com.torneno.core.expr.fn;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import com.torneno.core.expr.Id;

/** A set of functions, each under its id, that a module hands to the expression engine. */
public class FunctionSupplier {

  private final Map<Id, Function> functions;

  public FunctionSupplier(Map<Id, ? extends Function> functions) {
    this.functions = Collections.unmodifiableMap(new LinkedHashMap<>(functions));
  }

  /** The function with the id, or null. */
  public Function get(Id id) {
    return functions.get(id);
  }

  /** All functions by id (read-only). */
  public Map<Id, Function> getFunctions() {
    return functions;
  }
}
