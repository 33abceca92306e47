// Stand-in for the host platform's expression values: only what this project (and the start) calls.
package com.torneno.core.data;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import com.torneno.core.expr.portable.Value;

/**
 * The storage of a MAP value: text keys in insertion order, each with a value. A value put in is kept as
 * its runtime value (a variant is unwrapped). Immutable: {@link #set} and {@link #deleteAll} return new
 * dictionaries.
 */
public final class ImmutableDictionary {

  private static final ImmutableDictionary EMPTY = new ImmutableDictionary(new LinkedHashMap<>());

  private final LinkedHashMap<String, Value<?>> entries;

  private ImmutableDictionary(LinkedHashMap<String, Value<?>> entries) {
    this.entries = entries;
  }

  public static ImmutableDictionary empty() {
    return EMPTY;
  }

  /**
   * A dictionary of the map's entries, in its iteration order. Values that are not {@link Value}s are
   * made values with {@link Value#valueOf(Object)}.
   */
  public static ImmutableDictionary of(Map<String, ?> map) {
    LinkedHashMap<String, Value<?>> copy = new LinkedHashMap<>();
    map.forEach((key, value) -> copy.put(key, toValue(value)));
    return new ImmutableDictionary(copy);
  }

  /** A dictionary of alternating keys and values, e.g. {@code of("a", va, "b", vb)}. */
  public static ImmutableDictionary of(Object... keysAndValues) {
    if (keysAndValues.length % 2 != 0) {
      throw new IllegalArgumentException("Keys and values must come in pairs");
    }
    LinkedHashMap<String, Value<?>> entries = new LinkedHashMap<>();
    for (int i = 0; i < keysAndValues.length; i += 2) {
      entries.put((String) keysAndValues[i], toValue(keysAndValues[i + 1]));
    }
    return new ImmutableDictionary(entries);
  }

  private static Value<?> toValue(Object value) {
    return Value.valueOf(value).getRuntimeValue();
  }

  /** The value of the key, or null when the dictionary has no such key. */
  public Value get(String key) {
    return entries.get(key);
  }

  public boolean containsKey(String key) {
    return entries.containsKey(key);
  }

  /** The keys, in order. */
  public String[] getKeys() {
    return entries.keySet().toArray(new String[0]);
  }

  public int size() {
    return entries.size();
  }

  public boolean isEmpty() {
    return entries.isEmpty();
  }

  /** The entries, in order (read-only). */
  public Set<Map.Entry<String, Value>> entrySet() {
    return Collections.unmodifiableSet(asMap().entrySet());
  }

  /** A read-only ordered view of the entries. */
  @SuppressWarnings({ "unchecked", "rawtypes" })
  public Map<String, Value> asMap() {
    return (Map) Collections.unmodifiableMap(entries);
  }

  /** A new dictionary with the key set to the value (kept in place when present, else added last). */
  public ImmutableDictionary set(String key, Value<?> value) {
    LinkedHashMap<String, Value<?>> copy = new LinkedHashMap<>(entries);
    copy.put(key, toValue(value));
    return new ImmutableDictionary(copy);
  }

  /** A new dictionary without the given keys (keys it doesn't have are ignored). */
  public ImmutableDictionary deleteAll(String... keys) {
    Set<String> toDelete = new HashSet<>(Arrays.asList(keys));
    LinkedHashMap<String, Value<?>> copy = new LinkedHashMap<>(entries);
    copy.keySet().removeAll(toDelete);
    return new ImmutableDictionary(copy);
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof ImmutableDictionary && entries.equals(((ImmutableDictionary) o).entries);
  }

  @Override
  public int hashCode() {
    return entries.hashCode();
  }

  /** "{key: value, ...}" with each value as text. */
  @Override
  public String toString() {
    return entries.entrySet().stream().map(e -> e.getKey() + ": " + e.getValue())
        .collect(Collectors.joining(", ", "{", "}"));
  }
}
