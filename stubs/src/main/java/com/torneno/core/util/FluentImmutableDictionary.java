// Stand-in for the host platform's dictionary builder: only what this project calls.
package com.torneno.core.util;

import java.util.LinkedHashMap;

import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;

/** A changeable, ordered key-value collection that builds {@link ImmutableDictionary}s and MAP values. */
public final class FluentImmutableDictionary {

  private final LinkedHashMap<String, Value<?>> entries;

  private FluentImmutableDictionary(LinkedHashMap<String, Value<?>> entries) {
    this.entries = entries;
  }

  public static FluentImmutableDictionary create() {
    return new FluentImmutableDictionary(new LinkedHashMap<>());
  }

  /** Starts with the dictionary's entries, in order. */
  public static FluentImmutableDictionary fromExistingImmutableDictionary(ImmutableDictionary dictionary) {
    LinkedHashMap<String, Value<?>> entries = new LinkedHashMap<>();
    if (dictionary != null) {
      dictionary.asMap().forEach(entries::put);
    }
    return new FluentImmutableDictionary(entries);
  }

  /** Sets the key (a key already present keeps its place) and returns this. */
  public FluentImmutableDictionary put(String key, Value<?> value) {
    entries.put(key, value);
    return this;
  }

  public ImmutableDictionary toImmutableDictionary() {
    return ImmutableDictionary.of(entries);
  }

  public Value<ImmutableDictionary> toValue() {
    return Type.MAP.valueOf(toImmutableDictionary());
  }
}
