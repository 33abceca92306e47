// Stand-in for the host platform's JSON parsing function: only what this project calls.
package com.torneno.fromjson.json;

import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.portable.Value;
import com.torneno.fromjson.JsonValues;
import com.torneno.streamingjson.JsonParseException;

/**
 * Parses JSON text into a value: objects become maps, arrays lists typed by their items, numbers
 * integers or decimals, true/false booleans, null the null value (see {@link JsonValues}).
 */
public class FromJson19r3Function {

  public Value convertFromJsonToValue(String json, AppianScriptContext context) throws JsonParseException {
    return JsonValues.parse(json, false);
  }
}
