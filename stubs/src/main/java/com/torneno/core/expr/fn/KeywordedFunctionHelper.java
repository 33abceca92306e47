// Stand-in for the host platform's expression functions: only what this project (and the start) calls.
package com.torneno.core.expr.fn;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.exceptions.KeywordException;
import com.torneno.core.expr.exceptions.ParameterCountException;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;

/**
 * Declares a function's keyword arguments, in positional order, and maps positional arguments to them.
 * A {@code requiredNotNull} keyword must be given a non-null value; a {@code requiredNullable} or
 * {@code optional} keyword that is not given (or given no value) reads as the null value.
 */
public final class KeywordedFunctionHelper implements Serializable {
  private static final long serialVersionUID = 1L;

  private enum Requirement { REQUIRED_NOT_NULL, REQUIRED_NULLABLE, OPTIONAL }

  private final LinkedHashMap<String, Requirement> keywords;

  private KeywordedFunctionHelper(LinkedHashMap<String, Requirement> keywords) {
    this.keywords = keywords;
  }

  public static Builder builder() {
    return new Builder();
  }

  /** The keywords, in positional order. */
  public String[] getKeywords() {
    return keywords.keySet().toArray(new String[0]);
  }

  /**
   * Maps positional arguments to the keywords.
   *
   * @throws ParameterCountException when there are more arguments than keywords
   * @throws KeywordException when a requiredNotNull keyword is missing or null
   */
  public KeywordedParamMap toKeywordedMap(Value[] values) throws ScriptException {
    Value[] args = values == null ? new Value[0] : values;
    if (args.length > keywords.size()) {
      throw new ParameterCountException(
          "Expected at most " + keywords.size() + " parameter(s) " + keywords.keySet() + ", but found " + args.length);
    }
    LinkedHashMap<String, Value> map = new LinkedHashMap<>();
    int i = 0;
    for (Map.Entry<String, Requirement> keyword : keywords.entrySet()) {
      Value given = i < args.length ? args[i] : null;
      if (keyword.getValue() == Requirement.REQUIRED_NOT_NULL && (given == null || given.isNull())) {
        throw new KeywordException("The keyword " + keyword.getKey() + " requires a value that is not null");
      }
      map.put(keyword.getKey(), given != null ? given : Type.NULL.nullValue());
      i++;
    }
    return new KeywordedParamMap(map);
  }

  /** Declares keywords in positional order. */
  public static final class Builder {
    private final LinkedHashMap<String, Requirement> keywords = new LinkedHashMap<>();

    private Builder() {
    }

    /** A keyword that must have a non-null value. */
    public Builder requiredNotNull(String keyword) {
      return add(keyword, Requirement.REQUIRED_NOT_NULL);
    }

    /** A keyword whose value may be null. */
    public Builder requiredNullable(String keyword) {
      return add(keyword, Requirement.REQUIRED_NULLABLE);
    }

    /** A keyword that may be left out. */
    public Builder optional(String keyword) {
      return add(keyword, Requirement.OPTIONAL);
    }

    private Builder add(String keyword, Requirement requirement) {
      if (keywords.putIfAbsent(keyword, requirement) != null) {
        throw new IllegalArgumentException("Keyword declared twice: " + keyword);
      }
      return this;
    }

    /** The helper; the function's keywords become the declared ones. */
    public KeywordedFunctionHelper build(Function function) {
      KeywordedFunctionHelper helper = new KeywordedFunctionHelper(new LinkedHashMap<>(keywords));
      if (function != null) {
        function.setKeywords(helper.getKeywords());
      }
      return helper;
    }
  }

  /**
   * The arguments of one call, by keyword. Getters convert the value to the asked type; a null value
   * gives null, except for {@link #getString} (empty text) and {@link #getListOfStringCastStorage} (an
   * empty list).
   */
  public static final class KeywordedParamMap {
    private final LinkedHashMap<String, Value> values;

    private KeywordedParamMap(LinkedHashMap<String, Value> values) {
      this.values = values;
    }

    /** The value of the keyword as given (the null value when not given). */
    public Value getValue(String keyword) throws ScriptException {
      Value value = values.get(keyword);
      if (value == null && !values.containsKey(keyword)) {
        throw new KeywordException("Unknown keyword " + keyword + "; the keywords are " + values.keySet());
      }
      return value;
    }

    /** Same as {@link #getValue}. */
    public Value get(String keyword) throws ScriptException {
      return getValue(keyword);
    }

    /** The value as text; a null value reads as empty text, as in the expression language. */
    public String getString(String keyword) throws ScriptException {
      String text = Type.STRING.castStorage(getValue(keyword), null);
      return text == null ? "" : text;
    }

    public Integer getInt(String keyword) throws ScriptException {
      return Type.INTEGER.castStorage(getValue(keyword), null);
    }

    public Long getLong(String keyword) throws ScriptException {
      Value value = getValue(keyword).getRuntimeValue();
      if (value.getValue() instanceof Long) {
        return (Long) value.getValue();
      }
      Double number = Type.DECIMAL.castStorage(value, null);
      return number == null ? null : Math.round(number);
    }

    public Boolean getBoolean(String keyword) throws ScriptException {
      Integer bool = Type.BOOLEAN.castStorage(getValue(keyword), null);
      return bool == null ? null : bool != 0;
    }

    /** The value as a list of text (a single value becomes a one-item list; null an empty list). */
    public String[] getListOfStringCastStorage(String keyword, AppianScriptContext context) throws ScriptException {
      return Type.LIST_OF_STRING.castStorage(getValue(keyword), context);
    }

    @Override
    public String toString() {
      return values.toString();
    }
  }
}
