// Stand-in for the host platform's expression values: only what this project (and the start) calls.
package com.torneno.core.expr.portable;

import java.math.BigDecimal;
import java.time.Instant;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.Collection;
import java.util.Objects;
import java.util.stream.Collectors;

import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.data.Record;
import com.torneno.core.data.RecordField;
import com.torneno.core.data.Variant;

/**
 * A typed value of the expression language: a {@link Type} and its Java storage (see {@link Type}). A
 * {@link Variant} is the value of type VARIANT: it holds another value.
 */
public class Value<T> {

  public static final Value<Integer> TRUE = Type.BOOLEAN.valueOf(1);
  public static final Value<Integer> FALSE = Type.BOOLEAN.valueOf(0);

  private final Type<T> type;
  private final T value;

  protected Value(Type<T> type, T value) {
    this.type = Objects.requireNonNull(type, "type");
    if (type == Type.VARIANT && !(this instanceof Variant)) {
      throw new IllegalArgumentException("A variant value is a Variant");
    }
    if (value != null && !type.getStorageClass().isInstance(value)) {
      throw new IllegalArgumentException(
          "A value of type " + type + " can't hold a " + value.getClass().getSimpleName());
    }
    if (value != null && type == Type.BOOLEAN && !value.equals(1) && !value.equals(0)) {
      throw new IllegalArgumentException("A Boolean value holds 1 or 0, not " + value);
    }
    this.value = value;
  }

  public Type<T> getType() {
    return type;
  }

  /** The Java storage of this value (may be null). */
  public T getValue() {
    return value;
  }

  /** Whether the value is null: null storage, empty text or an empty list (as in the expression language). */
  public boolean isNull() {
    return value == null || (type == Type.STRING && "".equals(value)) || (type.isListType() && getLength() == 0);
  }

  /** The value a variant holds (through nested variants); any other value is returned as it is. */
  public Value<?> getRuntimeValue() {
    return this;
  }

  /** A value of the given type from storage that is checked at run time against the type's storage. */
  @SuppressWarnings("unchecked")
  public static <X> Value<X> of(Type<X> type, Object storage) {
    return type.valueOf((X) storage);
  }

  /** The storage as a long (numbers, booleans, groups, timestamps); null storage gives 0. */
  public long longValue() {
    Object runtime = getRuntimeValue().getValue();
    return runtime == null ? 0L : ((Number) runtime).longValue();
  }

  /** The number of items: a list's length, 0 for a null value, 1 for any other value. */
  public int getLength() {
    Value<?> runtime = getRuntimeValue();
    Object storage = runtime.getValue();
    if (storage == null) {
      return 0;
    }
    return runtime.getType().isListType() ? ((Object[]) storage).length : 1;
  }

  /**
   * Orders values: null first, then numbers (integers, decimals, booleans, timestamps, dates, groups) by
   * magnitude, text (and usernames, enumerations) lexicographically, maps and records entry by entry
   * (key, then value), lists item by item; values of different kinds by kind.
   */
  public static int compare(Value<?> a, Value<?> b) {
    Object x = a == null ? null : a.getRuntimeValue().getValue();
    Object y = b == null ? null : b.getRuntimeValue().getValue();
    if (x == null || y == null) {
      return x == null ? (y == null ? 0 : -1) : 1;
    }
    int kindX = kindOrder(x);
    int kindY = kindOrder(y);
    if (kindX != kindY) {
      return Integer.compare(kindX, kindY);
    }
    if (x instanceof Number) {
      return Double.compare(((Number) x).doubleValue(), ((Number) y).doubleValue());
    }
    if (x instanceof String) {
      return ((String) x).compareTo((String) y);
    }
    if (kindX == 4) {
      return a.getRuntimeValue().toString().compareTo(b.getRuntimeValue().toString());
    }
    if (x instanceof Object[]) {
      Type<?> itemX = a.getRuntimeValue().getType().getItemType();
      Type<?> itemY = b.getRuntimeValue().getType().getItemType();
      Object[] ax = (Object[]) x;
      Object[] ay = (Object[]) y;
      for (int i = 0; i < Math.min(ax.length, ay.length); i++) {
        int c = compare(of(itemX, ax[i]), of(itemY, ay[i]));
        if (c != 0) {
          return c;
        }
      }
      return Integer.compare(ax.length, ay.length);
    }
    java.util.Map<String, Value> mx = x instanceof Record ? ((Record) x).getFields() : ((ImmutableDictionary) x).asMap();
    java.util.Map<String, Value> my = y instanceof Record ? ((Record) y).getFields() : ((ImmutableDictionary) y).asMap();
    java.util.Iterator<java.util.Map.Entry<String, Value>> ix = mx.entrySet().iterator();
    java.util.Iterator<java.util.Map.Entry<String, Value>> iy = my.entrySet().iterator();
    while (ix.hasNext() && iy.hasNext()) {
      java.util.Map.Entry<String, Value> ex = ix.next();
      java.util.Map.Entry<String, Value> ey = iy.next();
      int c = ex.getKey().compareTo(ey.getKey());
      if (c == 0) {
        c = compare(ex.getValue(), ey.getValue());
      }
      if (c != 0) {
        return c;
      }
    }
    return Integer.compare(mx.size(), my.size());
  }

  private static int kindOrder(Object storage) {
    if (storage instanceof Number) {
      return 0;
    }
    if (storage instanceof String) {
      return 1;
    }
    if (storage instanceof Object[]) {
      return 3;
    }
    if (storage instanceof ImmutableDictionary || storage instanceof Record) {
      return 2;
    }
    return 4;
  }

  /** The storage as an int (numbers, booleans, groups); null storage gives 0. */
  public int intValue() {
    Object runtime = getRuntimeValue().getValue();
    return runtime == null ? 0 : ((Number) runtime).intValue();
  }

  /**
   * Makes a value from plain Java storage, choosing its type from the object: String - Text, Integer -
   * Integer, Long/Double/BigDecimal - Decimal (a Long that fits an int - Integer), Boolean - Boolean,
   * ImmutableDictionary - Map, Record - its record type, Variant - Variant, java.util.Date - Timestamp,
   * arrays and collections - a list typed by their items (a list of variants when the items differ).
   */
  public static Value<?> valueOf(Object storage) {
    if (storage == null) {
      return Type.NULL.nullValue();
    }
    if (storage instanceof Value) {
      return (Value<?>) storage;
    }
    if (storage instanceof String) {
      return Type.STRING.valueOf((String) storage);
    }
    if (storage instanceof Boolean) {
      return Type.BOOLEAN.valueOf((Boolean) storage ? 1 : 0);
    }
    if (storage instanceof Integer || storage instanceof Short || storage instanceof Byte) {
      return Type.INTEGER.valueOf(((Number) storage).intValue());
    }
    if (storage instanceof Long) {
      long l = (Long) storage;
      return l == (int) l ? Type.INTEGER.valueOf((int) l) : Type.DECIMAL.valueOf((double) l);
    }
    if (storage instanceof Number) {
      return Type.DECIMAL.valueOf(((Number) storage).doubleValue());
    }
    if (storage instanceof ImmutableDictionary) {
      return Type.MAP.valueOf((ImmutableDictionary) storage);
    }
    if (storage instanceof Record) {
      return ((Record) storage).toValue();
    }
    if (storage instanceof RecordField) {
      return Type.RECORD_FIELD.valueOf((RecordField) storage);
    }
    if (storage instanceof java.util.Date) {
      return Type.TIMESTAMP.valueOf((double) ((java.util.Date) storage).getTime());
    }
    if (storage instanceof Collection) {
      return listOf(((Collection<?>) storage).toArray());
    }
    if (storage instanceof Object[]) {
      return listOf((Object[]) storage);
    }
    throw new IllegalArgumentException("No expression type holds a " + storage.getClass().getName());
  }

  /** A list value of the given items' values: typed by their common type, or a list of variants. */
  public static Value<?> listOf(Object[] items) {
    Value<?>[] values = new Value<?>[items.length];
    Type<?> common = null;
    boolean same = true;
    for (int i = 0; i < items.length; i++) {
      values[i] = valueOf(items[i]);
      Type<?> itemType = values[i].getType();
      if (itemType == Type.NULL) {
        continue;
      }
      if (itemType.isListType()) {
        same = false;
      } else if (common == null) {
        common = itemType;
      } else if (common != itemType) {
        same = false;
      }
    }
    if (!same || common == null) {
      if (items.length == 0 && items.getClass() != Object[].class) {
        Value<?> typedEmpty = emptyListFor(items.getClass().getComponentType());
        if (typedEmpty != null) {
          return typedEmpty;
        }
      }
      Variant[] variants = new Variant[values.length];
      for (int i = 0; i < values.length; i++) {
        variants[i] = new Variant(values[i]);
      }
      return Type.LIST_OF_VARIANT.valueOf(variants);
    }
    return listOfType(common, values);
  }

  private static Value<?> emptyListFor(Class<?> componentType) {
    for (Type<?> t : new Type<?>[] { Type.STRING, Type.INTEGER, Type.DECIMAL, Type.MAP, Type.VARIANT,
        Type.RECORD_FIELD }) {
      if (t.getStorageClass() == componentType) {
        return listOfType(t, new Value<?>[0]);
      }
    }
    return null;
  }

  private static <I> Value<?> listOfType(Type<I> itemType, Value<?>[] values) {
    Object[] array = (Object[]) java.lang.reflect.Array.newInstance(itemType.getStorageClass(), values.length);
    for (int i = 0; i < values.length; i++) {
      array[i] = values[i].getType() == Type.NULL ? null : values[i].getValue();
    }
    return rawList(itemType.getListType(), array);
  }

  @SuppressWarnings("unchecked")
  private static <L> Value<L> rawList(Type<L> listType, Object array) {
    return listType.valueOf((L) array);
  }

  /**
   * The value as text: null is empty text, booleans "true"/"false", timestamps ISO-8601 (UTC), dates
   * ISO dates, lists their items joined by "; ", maps and records "{key: value, ...}".
   */
  @Override
  public String toString() {
    T value = getValue();
    if (value == null) {
      return "";
    }
    if (type == Type.BOOLEAN) {
      return ((Integer) value) != 0 ? "true" : "false";
    }
    if (type == Type.DECIMAL) {
      double d = (Double) value;
      if (Double.isNaN(d) || Double.isInfinite(d)) {
        return String.valueOf(d);
      }
      return BigDecimal.valueOf(d).stripTrailingZeros().toPlainString();
    }
    if (type == Type.TIMESTAMP) {
      return Instant.ofEpochMilli(((Double) value).longValue()).toString();
    }
    if (type == Type.DATE) {
      return LocalDate.ofEpochDay((Integer) value).toString();
    }
    if (type.isListType()) {
      Type<?> itemType = type.getItemType();
      return Arrays.stream((Object[]) value).map(item -> of(itemType, item).toString())
          .collect(Collectors.joining("; "));
    }
    return value.toString();
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof Value)) {
      return false;
    }
    Value<?> other = (Value<?>) o;
    return type == other.type && Objects.deepEquals(getValue(), other.getValue());
  }

  @Override
  public int hashCode() {
    return 31 * type.hashCode() + Arrays.deepHashCode(new Object[] { getValue() });
  }
}
