// Stand-in for the host platform's expression values: only what this project (and the start) calls.
package com.torneno.core.data;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;

/**
 * The storage of a record-type value: the type's declared fields, in order, each a value of its declared
 * type. Fields given beyond the declared ones (e.g. from a newer CDT version) are kept after them.
 * Immutable.
 */
public final class Record {

  private final Type<Record> type;
  private final LinkedHashMap<String, Value<?>> fields;

  /**
   * A record from positional field storage (Java objects such as String, Integer, Record[], Object[] of
   * variants), each converted to its declared field type; missing trailing fields are null.
   */
  @SuppressWarnings({ "unchecked", "rawtypes" })
  public Record(Type type, Object[] fieldStorage) {
    this.type = checkRecordType(type);
    this.fields = new LinkedHashMap<>();
    int i = 0;
    for (String name : this.type.getFieldNames()) {
      Object storage = fieldStorage != null && i < fieldStorage.length ? fieldStorage[i] : null;
      fields.put(name, this.type.getFieldType(name).cast(Value.valueOf(storage), null));
      i++;
    }
    if (fieldStorage != null && fieldStorage.length > i) {
      throw new IllegalArgumentException("Type " + type + " has " + i + " fields, not " + fieldStorage.length);
    }
  }

  private Record(Type<Record> type, LinkedHashMap<String, Value<?>> fields) {
    this.type = type;
    this.fields = fields;
  }

  @SuppressWarnings("unchecked")
  private static Type<Record> checkRecordType(Type<?> type) {
    if (type == null || !type.isRecordType()) {
      throw new IllegalArgumentException("Not a record type: " + type);
    }
    return (Type<Record>) type;
  }

  /**
   * A record of the type from named field values: declared fields are converted to their types (absent
   * ones are null), other names are kept as given.
   */
  public static Record fromFields(Type<Record> type, Map<String, ? extends Value> values,
      AppianScriptContext context) {
    checkRecordType(type);
    LinkedHashMap<String, Value<?>> fields = new LinkedHashMap<>();
    for (String name : type.getFieldNames()) {
      Value<?> given = values.get(name);
      fields.put(name, type.getFieldType(name).cast(given, context));
    }
    values.forEach((name, value) -> {
      if (!fields.containsKey(name)) {
        fields.put(name, value == null ? Type.NULL.nullValue() : value);
      }
    });
    return new Record(type, fields);
  }

  public Type<Record> getType() {
    return type;
  }

  /** The value of the field, or null when the record has no such field. */
  public Value getValue(String fieldName) {
    return fields.get(fieldName);
  }

  /** A copy with the field set (converted to its declared type when declared). */
  public Record with(String fieldName, Value<?> value) {
    LinkedHashMap<String, Value<?>> copy = new LinkedHashMap<>(fields);
    Type<?> declared = type.getFieldType(fieldName);
    copy.put(fieldName, declared != null ? declared.cast(value, null) : value);
    return new Record(type, copy);
  }

  /** The fields in order (read-only). */
  @SuppressWarnings({ "unchecked", "rawtypes" })
  public Map<String, Value> getFields() {
    return (Map) Collections.unmodifiableMap(fields);
  }

  /** The fields as a dictionary, in order. */
  public ImmutableDictionary toDictionary() {
    return ImmutableDictionary.of(fields);
  }

  public Value<Record> toValue() {
    return type.valueOf(this);
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof Record && type == ((Record) o).type && fields.equals(((Record) o).fields);
  }

  @Override
  public int hashCode() {
    return 31 * type.hashCode() + fields.hashCode();
  }

  /** "TypeName{field: value, ...}". */
  @Override
  public String toString() {
    return type.getName() + fields.entrySet().stream().map(e -> e.getKey() + ": " + e.getValue())
        .collect(Collectors.joining(", ", "{", "}"));
  }
}
