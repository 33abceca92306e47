// Stand-in for the host platform's expression types: only what this project (and the start) calls.
package com.torneno.core.expr.portable;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.namespace.QName;

import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.data.Record;
import com.torneno.core.data.RecordField;
import com.torneno.core.data.Variant;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.type.CastException;
import com.torneno.fromjson.JsonValues;

/**
 * A type of the expression language. {@code T} is the Java storage of its values:
 * <ul>
 * <li>{@link #STRING}, {@link #USERNAME}: String; {@link #INTEGER}: Integer; {@link #DECIMAL}: Double;
 * {@link #BOOLEAN}: Integer 1/0; {@link #TIMESTAMP}: Double, milliseconds since the epoch (UTC);
 * {@link #DATE}: Integer, days since the epoch; {@link #GROUP}: Long (the group id);</li>
 * <li>{@link #MAP}: {@link ImmutableDictionary}; {@link #VARIANT}: {@link Variant}; record types: {@link Record};
 * enumeration types (text with a fixed set of values): String;</li>
 * <li>list types: a Java array of the item type's storage (e.g. String[], ImmutableDictionary[], Record[]).</li>
 * </ul>
 * There is one instance per type; types are looked up by qualified name with {@link #getType(QName)}.
 */
public final class Type<T> {

  /** Namespace of the platform's own types. */
  public static final String NAMESPACE = "urn:torneno:types";

  /** The kind of a type, which decides its storage and conversions. */
  public enum Kind { NULL, SCALAR, ENUMERATION, VARIANT, MAP, RECORD, LIST }

  private static final Map<QName, Type<?>> REGISTRY = new ConcurrentHashMap<>();
  private static final Map<String, Type<?>> BY_NAME = new ConcurrentHashMap<>();

  /** The type of the null value (raw, so that its null value fits wherever a value is expected). */
  @SuppressWarnings("rawtypes")
  public static final Type NULL = new Type<>(qn("Null"), Object.class, Kind.NULL, null);
  public static final Type<String> STRING = scalar("Text", String.class);
  public static final Type<Integer> INTEGER = scalar("Integer", Integer.class);
  public static final Type<Double> DECIMAL = scalar("Decimal", Double.class);
  public static final Type<Integer> BOOLEAN = scalar("Boolean", Integer.class);
  public static final Type<Double> TIMESTAMP = scalar("Timestamp", Double.class);
  public static final Type<Integer> DATE = scalar("Date", Integer.class);
  public static final Type<String> USERNAME = scalar("User", String.class);
  public static final Type<Long> GROUP = scalar("Group", Long.class);
  public static final Type<RecordField> RECORD_FIELD = scalar("RecordField", RecordField.class);
  public static final Type<Variant> VARIANT = new Type<>(qn("Variant"), Variant.class, Kind.VARIANT, null);
  public static final Type<ImmutableDictionary> MAP = new Type<>(qn("Map"), ImmutableDictionary.class, Kind.MAP, null);

  public static final Type<String[]> LIST_OF_STRING = listOf(STRING);
  public static final Type<Integer[]> LIST_OF_INTEGER = listOf(INTEGER);
  public static final Type<Double[]> LIST_OF_DECIMAL = listOf(DECIMAL);
  public static final Type<Integer[]> LIST_OF_BOOLEAN = listOf(BOOLEAN);
  public static final Type<Double[]> LIST_OF_TIMESTAMP = listOf(TIMESTAMP);
  public static final Type<Integer[]> LIST_OF_DATE = listOf(DATE);
  public static final Type<String[]> LIST_OF_USERNAME = listOf(USERNAME);
  public static final Type<Long[]> LIST_OF_GROUP = listOf(GROUP);
  public static final Type<RecordField[]> LIST_OF_RECORD_FIELD = listOf(RECORD_FIELD);
  public static final Type<Variant[]> LIST_OF_VARIANT = listOf(VARIANT);
  public static final Type<ImmutableDictionary[]> LIST_OF_MAP = listOf(MAP);

  static {
    HostTypes.registerAll();
  }

  private final QName qname;
  private final Class<T> storageClass;
  private final Kind kind;
  private final Type<?> itemType;
  private volatile Type<?> listType;
  private final Map<String, Type<?>> fields = new LinkedHashMap<>();
  private final List<String> enumValues = new ArrayList<>();

  private Type(QName qname, Class<T> storageClass, Kind kind, Type<?> itemType) {
    this.qname = qname;
    this.storageClass = storageClass;
    this.kind = kind;
    this.itemType = itemType;
    if (REGISTRY.putIfAbsent(qname, this) != null) {
      throw new IllegalStateException("Type already defined: " + qname);
    }
    if (kind != Kind.LIST) {
      BY_NAME.putIfAbsent(qname.getLocalPart(), this);
    }
  }

  private static QName qn(String localPart) {
    return new QName(NAMESPACE, localPart);
  }

  private static <S> Type<S> scalar(String name, Class<S> storage) {
    return new Type<>(qn(name), storage, Kind.SCALAR, null);
  }

  @SuppressWarnings("unchecked")
  private static <A> Type<A> listOf(Type<?> itemType) {
    return (Type<A>) itemType.getListType();
  }

  // ---------------------------------------------------------------- registry

  /**
   * The type with this qualified name (platform types, record types and CDTs).
   *
   * @throws IllegalArgumentException when no such type exists
   */
  @SuppressWarnings("unchecked")
  public static <X> Type<X> getType(QName qname) {
    Type<?> type = REGISTRY.get(Objects.requireNonNull(qname, "qname"));
    if (type == null) {
      throw new IllegalArgumentException("Unknown type: " + qname);
    }
    return (Type<X>) type;
  }

  /**
   * The type with this local name (e.g. "Text", "SortInfo", "RoleMapEntry"; a list type is its item
   * type's name followed by "?list", e.g. "SortInfo?list"), or null.
   */
  @SuppressWarnings("unchecked")
  public static <X> Type<X> getTypeByName(String name) {
    if (name != null && name.endsWith("?list")) {
      Type<?> item = BY_NAME.get(name.substring(0, name.length() - "?list".length()));
      return item == null ? null : (Type<X>) item.getListType();
    }
    return (Type<X>) BY_NAME.get(name);
  }

  /**
   * Defines a record type. {@code fieldNamesAndTypes} alternates field names and their types, e.g.
   * {@code "field", Type.STRING, "ascending", Type.BOOLEAN}; the order is the positional field order.
   */
  public static Type<Record> defineRecordType(QName qname, Object... fieldNamesAndTypes) {
    Type<Record> type = new Type<>(qname, Record.class, Kind.RECORD, null);
    for (int i = 0; i < fieldNamesAndTypes.length; i += 2) {
      type.fields.put((String) fieldNamesAndTypes[i], (Type<?>) fieldNamesAndTypes[i + 1]);
    }
    return type;
  }

  /** Defines an enumeration type: text restricted to the given values. */
  public static Type<String> defineEnumerationType(QName qname, String... values) {
    Type<String> type = new Type<>(qname, String.class, Kind.ENUMERATION, null);
    Collections.addAll(type.enumValues, values);
    return type;
  }

  // ---------------------------------------------------------------- description

  public QName getQName() {
    return qname;
  }

  /** The local part of the qualified name. */
  public String getName() {
    return qname.getLocalPart();
  }

  public Kind getKind() {
    return kind;
  }

  public Class<T> getStorageClass() {
    return storageClass;
  }

  public boolean isListType() {
    return kind == Kind.LIST;
  }

  public boolean isRecordType() {
    return kind == Kind.RECORD;
  }

  public boolean isVariantOrListOfVariant() {
    return this == VARIANT || this == LIST_OF_VARIANT;
  }

  /** The item type of a list type (null for other types). */
  public Type<?> getItemType() {
    return itemType;
  }

  /** The list type whose items are of this type. */
  public Type<?> getListType() {
    if (kind == Kind.LIST) {
      throw new IllegalStateException("No list of lists: " + qname);
    }
    Type<?> list = listType;
    if (list == null) {
      synchronized (this) {
        list = listType;
        if (list == null) {
          list = newListType(this);
          listType = list;
        }
      }
    }
    return list;
  }

  private static <I> Type<Object> newListType(Type<I> item) {
    Class<?> arrayClass = Array.newInstance(item.storageClass, 0).getClass();
    @SuppressWarnings("unchecked")
    Class<Object> storage = (Class<Object>) arrayClass;
    return new Type<>(new QName(item.qname.getNamespaceURI(), item.qname.getLocalPart() + "?list"), storage,
        Kind.LIST, item);
  }

  /** Field names of a record type, in positional order (empty for other types). */
  public List<String> getFieldNames() {
    return Collections.unmodifiableList(new ArrayList<>(fields.keySet()));
  }

  /** The declared type of a record type's field, or null when there is no such field. */
  public Type<?> getFieldType(String fieldName) {
    return fields.get(fieldName);
  }

  // ---------------------------------------------------------------- values

  @SuppressWarnings("unchecked")
  public Value<T> valueOf(T storage) {
    if (kind == Kind.VARIANT) {
      return (Value<T>) (storage == null ? new Variant(NULL.nullValue()) : storage);
    }
    return new Value<>(this, storage);
  }

  public Value<T> nullValue() {
    return valueOf(null);
  }

  /** Converts a value to this type and returns its storage (see {@link #cast}). */
  public T castStorage(Value<?> value, AppianScriptContext context) {
    return cast(value, context).getValue();
  }

  /**
   * Converts a value to this type: variants are unwrapped; maps, records and CDT records convert into
   * each other by field name; lists convert item by item and a single value becomes a one-item list;
   * numbers, text, booleans, dates and timestamps convert into each other where that makes sense.
   *
   * @throws CastException when the value can't be converted
   */
  @SuppressWarnings("unchecked")
  public Value<T> cast(Value<?> value, AppianScriptContext context) {
    if (value == null) {
      return nullValue();
    }
    if (value.getType() == this) {
      return (Value<T>) value;
    }
    if (kind == Kind.VARIANT) {
      return (Value<T>) VARIANT.valueOf(new Variant(value));
    }
    Value<?> runtime = value.getRuntimeValue();
    if (runtime.getType() == this) {
      return (Value<T>) runtime;
    }
    Object storage = runtime.getValue();
    if (kind == Kind.NULL) {
      if (storage == null) {
        return nullValue();
      }
      throw new CastException(runtime, this);
    }
    if (storage == null && kind != Kind.LIST) {
      return nullValue();
    }
    return valueOf((T) convert(runtime, context));
  }

  private Object convert(Value<?> from, AppianScriptContext context) {
    Object storage = from.getValue();
    Type<?> fromType = from.getType();
    switch (kind) {
      case LIST:
        return toList(from, context);
      case MAP:
        if (storage instanceof ImmutableDictionary) {
          return storage;
        }
        if (storage instanceof Record) {
          return ((Record) storage).toDictionary();
        }
        throw new CastException(from, this);
      case RECORD:
        if (storage instanceof ImmutableDictionary) {
          return Record.fromFields(this.asRecordType(), ((ImmutableDictionary) storage).asMap(), context);
        }
        if (storage instanceof Record) {
          return Record.fromFields(this.asRecordType(), ((Record) storage).getFields(), context);
        }
        throw new CastException(from, this);
      case ENUMERATION:
        if ("".equals(storage)) {
          return null;
        }
        String name = String.valueOf(storage);
        if (!(storage instanceof String) || !enumValues.contains(name)) {
          throw new CastException(from, this);
        }
        return name;
      default:
        break;
    }
    if (fromType.isListType()) {
      Object[] items = (Object[]) storage;
      if (items != null && items.length == 1) {
        return convert(Value.of(fromType.itemType, items[0]).getRuntimeValue(), context);
      }
      throw new CastException(from, this);
    }
    if (this == STRING) {
      return from.toString();
    }
    if (this == USERNAME) {
      if (fromType == STRING) {
        return storage;
      }
    } else if (this == INTEGER) {
      if (fromType == BOOLEAN || fromType == DATE) {
        return storage;
      }
      if (storage instanceof Number) {
        return toInteger(BigDecimal.valueOf(((Number) storage).doubleValue()), from);
      }
      if (fromType == STRING) {
        BigDecimal number = parseNumber((String) storage, from);
        return number == null ? null : toInteger(number, from);
      }
    } else if (this == DECIMAL) {
      if (storage instanceof Number && fromType != BOOLEAN) {
        return ((Number) storage).doubleValue();
      }
      if (fromType == STRING) {
        BigDecimal number = parseNumber((String) storage, from);
        return number == null ? null : number.doubleValue();
      }
    } else if (this == BOOLEAN) {
      if (storage instanceof Number && fromType != TIMESTAMP && fromType != DATE) {
        return ((Number) storage).doubleValue() != 0 ? 1 : 0;
      }
      if (fromType == STRING) {
        String text = ((String) storage).trim().toLowerCase(Locale.ROOT);
        if (text.isEmpty()) {
          return null;
        }
        if (text.equals("true")) {
          return 1;
        }
        if (text.equals("false")) {
          return 0;
        }
      }
    } else if (this == TIMESTAMP) {
      if (fromType == DATE) {
        return ((Integer) storage) * 86_400_000d;
      }
      if (fromType == DECIMAL || fromType == INTEGER) {
        return ((Number) storage).doubleValue();
      }
      if (fromType == STRING) {
        return parseTimestamp((String) storage, from);
      }
    } else if (this == DATE) {
      if (fromType == TIMESTAMP) {
        return (int) Math.floorDiv(((Double) storage).longValue(), 86_400_000L);
      }
      if (fromType == STRING) {
        String text = ((String) storage).trim();
        try {
          return text.isEmpty() ? null : (int) LocalDate.parse(text).toEpochDay();
        } catch (RuntimeException e) {
          throw new CastException(from, this);
        }
      }
    } else if (this == GROUP) {
      if (fromType == INTEGER || fromType == DECIMAL) {
        return ((Number) storage).longValue();
      }
      if (fromType == STRING) {
        BigDecimal number = parseNumber((String) storage, from);
        return number == null ? null : number.longValueExact();
      }
    }
    throw new CastException(from, this);
  }

  private Object toList(Value<?> from, AppianScriptContext context) {
    Type<?> fromType = from.getType();
    Object storage = from.getValue();
    Object[] source;
    Type<?> sourceItemType;
    if (fromType.isListType()) {
      source = storage == null ? new Object[0] : (Object[]) storage;
      sourceItemType = fromType.itemType;
    } else if (storage == null) {
      source = new Object[0];
      sourceItemType = fromType;
    } else {
      source = new Object[] { storage };
      sourceItemType = fromType;
    }
    Object[] result = (Object[]) Array.newInstance(itemType.storageClass, source.length);
    for (int i = 0; i < source.length; i++) {
      result[i] = itemType.castStorage(Value.of(sourceItemType, source[i]), context);
    }
    return result;
  }

  private static BigDecimal parseNumber(String text, Value<?> from) {
    String trimmed = text.trim();
    if (trimmed.isEmpty()) {
      return null;
    }
    try {
      return new BigDecimal(trimmed);
    } catch (NumberFormatException e) {
      throw new CastException(from, INTEGER);
    }
  }

  private static Integer toInteger(BigDecimal number, Value<?> from) {
    try {
      return number.setScale(0, RoundingMode.HALF_UP).intValueExact();
    } catch (ArithmeticException e) {
      throw new CastException(from, INTEGER);
    }
  }

  private static Double parseTimestamp(String text, Value<?> from) {
    String trimmed = text.trim();
    if (trimmed.isEmpty()) {
      return null;
    }
    try {
      return (double) OffsetDateTime.parse(trimmed).toInstant().toEpochMilli();
    } catch (RuntimeException e) {
      try {
        return (double) LocalDateTime.parse(trimmed).toInstant(ZoneOffset.UTC).toEpochMilli();
      } catch (RuntimeException e2) {
        try {
          return (double) Instant.parse(trimmed).toEpochMilli();
        } catch (RuntimeException e3) {
          throw new CastException(from, TIMESTAMP);
        }
      }
    }
  }

  @SuppressWarnings("unchecked")
  private Type<Record> asRecordType() {
    return (Type<Record>) this;
  }

  /**
   * Parses JSON text into this type's storage: objects become maps, arrays lists typed by their items,
   * numbers integers or decimals, booleans BOOLEAN, null the null value; the result is then converted to
   * this type as {@link #cast} does.
   *
   * @throws IllegalArgumentException when the text is not JSON or does not convert to this type
   */
  public T fromJson(String json) {
    Value<?> parsed;
    try {
      parsed = JsonValues.parse(json, false);
    } catch (com.torneno.streamingjson.JsonParseException e) {
      throw new IllegalArgumentException(e.getMessage(), e);
    }
    return castStorage(parsed, null);
  }

  @Override
  public String toString() {
    return qname.getLocalPart();
  }
}
