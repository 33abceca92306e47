/*
 * Turns a string into a form where regex metacharacters are matched literally, by putting a
 * backslash in front of each character from a fixed list. The single keyworded argument is read
 * and rewritten by one replace pass per listed character.
 */
package com.torneno.enduserreporting.fn;

import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.fn.KeywordedFunctionHelper;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;

public class EscapeRegexCharacters extends Function {
  private static final String FN_NAME = "escapeRegexCharacters";
  public static final Id FN_ID = new Id(Domain.SYS, FN_NAME);

  private static final String STRING_KEYWORD = "string";

  private final transient KeywordedFunctionHelper functionHelper = KeywordedFunctionHelper.builder().requiredNullable(STRING_KEYWORD).build(this);

  private static final String ESCAPE_CHAR = "\\";

  /**
   * The backslash must stay first: later passes add backslashes that would otherwise be doubled
   * again. For input a.b, the backslash pass changes nothing and the dot pass gives a\.b.
   */
  private static final String[] CHARS_TO_ESCAPE = {"\\", "*", "(", ")", "[", "]", "{", "}", "<", ">", "+", "-", "=", "!", "?", "^", "$", "|", "."};

  @Override
  public Value eval(EvalPath evalPath, Value[] values, AppianScriptContext scriptContext) throws ScriptException {
    KeywordedFunctionHelper.KeywordedParamMap keywordedParamMap = functionHelper.toKeywordedMap(values);
    String string = keywordedParamMap.getString(STRING_KEYWORD);

    // Each pass runs over the output of the previous one, so the array order decides the result.
    for (String c: CHARS_TO_ESCAPE) {
      string = string.replace(c, ESCAPE_CHAR + c);
    }
    return Type.STRING.valueOf(string);
  }
}
