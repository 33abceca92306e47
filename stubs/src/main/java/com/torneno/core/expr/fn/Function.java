// Stand-in for the host platform's expression functions: only what this project (and the start) calls.
package com.torneno.core.expr.fn;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Map;

import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.exceptions.KeywordException;
import com.torneno.core.expr.exceptions.ParameterCountException;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;

/**
 * An expression function: evaluated with positional arguments. A function's keywords (set with
 * {@link #setKeywords}, or by the {@link KeywordedFunctionHelper} it builds) name its arguments in order,
 * so a call by keyword can be turned into positional arguments ({@link #toPositionalArguments}).
 */
public abstract class Function implements Serializable {
  private static final long serialVersionUID = 1L;

  private String[] keywords = new String[0];

  public abstract Value eval(EvalPath evalPath, Value[] values, AppianScriptContext context) throws ScriptException;

  /** Names the arguments, in positional order. */
  protected void setKeywords(String... keywords) {
    this.keywords = keywords == null ? new String[0] : keywords.clone();
  }

  /** The argument names, in positional order (empty when the function takes no keywords). */
  public String[] getKeywords() {
    return keywords.clone();
  }

  /** Throws a {@link ParameterCountException} unless {@code min <= values.length <= max}. */
  protected void check(Value[] values, int min, int max) throws ScriptException {
    ParameterCountException.check(values, min, max);
  }

  public ResourceBoundCategory getResourceBoundCategory() {
    return ResourceBoundCategory.NONE;
  }

  /**
   * Positional arguments for a call by keyword: each keyword argument at its keyword's position, up to
   * the last one given; positions before it that were not given hold the null value.
   *
   * @throws KeywordException for a name that is not one of the function's keywords
   */
  public Value[] toPositionalArguments(Map<String, ? extends Value> keywordArguments) throws ScriptException {
    Value[] byPosition = new Value[keywords.length];
    int last = -1;
    for (Map.Entry<String, ? extends Value> argument : keywordArguments.entrySet()) {
      int index = indexOfKeyword(argument.getKey());
      if (index < 0) {
        throw new KeywordException(
            "Unknown keyword " + argument.getKey() + "; the keywords are " + Arrays.toString(keywords));
      }
      byPosition[index] = argument.getValue();
      last = Math.max(last, index);
    }
    Value[] values = new Value[last + 1];
    for (int i = 0; i < values.length; i++) {
      values[i] = byPosition[i] != null ? byPosition[i] : Type.NULL.nullValue();
    }
    return values;
  }

  private int indexOfKeyword(String name) {
    for (int i = 0; i < keywords.length; i++) {
      if (keywords[i].equalsIgnoreCase(name)) {
        return i;
      }
    }
    return -1;
  }

  /** Evaluates with keyword arguments (see {@link #toPositionalArguments}). */
  public Value evalWithKeywords(Map<String, ? extends Value> keywordArguments, AppianScriptContext context)
      throws ScriptException {
    return eval(new EvalPath(), toPositionalArguments(keywordArguments), context);
  }
}
