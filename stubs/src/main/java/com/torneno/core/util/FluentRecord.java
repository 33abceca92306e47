// Stand-in for the host platform's record builder: only what this project calls.
package com.torneno.core.util;

import java.util.LinkedHashMap;

import com.torneno.core.data.Record;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;

/** Builds a {@link Record} of a record type field by field from Java storage or values. */
public final class FluentRecord {

  private final Type<Record> type;
  private final LinkedHashMap<String, Value<?>> fields = new LinkedHashMap<>();

  private FluentRecord(Type<Record> type) {
    this.type = type;
  }

  @SuppressWarnings("unchecked")
  public static FluentRecord create(Type<?> recordType) {
    if (recordType == null || !recordType.isRecordType()) {
      throw new IllegalArgumentException("Not a record type: " + recordType);
    }
    return new FluentRecord((Type<Record>) recordType);
  }

  /**
   * Sets a declared field from Java storage (e.g. Integer, String, Record[], Object[] of variants) or a
   * value; it is converted to the field's type.
   */
  public FluentRecord put(String fieldName, Object storage) {
    Type<?> fieldType = type.getFieldType(fieldName);
    if (fieldType == null) {
      throw new IllegalArgumentException("Type " + type + " has no field " + fieldName);
    }
    fields.put(fieldName, fieldType.cast(Value.valueOf(storage), null));
    return this;
  }

  /** The record; fields not set are null. */
  public Record toRecord() {
    return Record.fromFields(type, fields, null);
  }
}
