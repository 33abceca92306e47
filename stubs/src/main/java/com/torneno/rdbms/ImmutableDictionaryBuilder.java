// Stand-in for the host platform's dictionary builder: only what this project calls.
package com.torneno.rdbms;

import java.util.LinkedHashMap;

import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.expr.portable.Value;

/** Collects keys and values in order and builds an {@link ImmutableDictionary}. */
public final class ImmutableDictionaryBuilder {

  private final LinkedHashMap<String, Value<?>> entries = new LinkedHashMap<>();

  private ImmutableDictionaryBuilder() {
  }

  public static ImmutableDictionaryBuilder builder() {
    return new ImmutableDictionaryBuilder();
  }

  /** Sets the key (a key put again keeps its place and takes the new value). */
  public ImmutableDictionaryBuilder put(String key, Value<?> value) {
    entries.put(key, value);
    return this;
  }

  public ImmutableDictionary build() {
    return ImmutableDictionary.of(entries);
  }
}
