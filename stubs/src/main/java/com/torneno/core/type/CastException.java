// Stand-in for the host platform's type conversions: only what this project (and the start) calls.
package com.torneno.core.type;

import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;

/** A value can't be converted to the requested type. */
public class CastException extends ScriptException {
  private static final long serialVersionUID = 1L;

  public CastException(Value<?> value, Type<?> target) {
    super("Can't cast a value of type " + value.getType() + " (" + abbreviate(value) + ") to type " + target);
  }

  private static String abbreviate(Value<?> value) {
    String text = value.toString();
    return text.length() > 60 ? text.substring(0, 57) + "..." : text;
  }
}
