// Stand-in for the host platform's generated CDT classes: only what this project (and the start) calls.
package com.torneno.type.cdt.value;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.namespace.QName;

import com.torneno.core.data.Record;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;

/**
 * Base of the CDT classes: a thin wrapper over the fields of a record of the CDT's type, in order. Built
 * from a map or record value (fields are converted to their declared types; fields the type does not
 * declare are kept), changed with the setters, and turned back into a record value with {@link #toValue()}.
 */
public abstract class GeneratedCdt {

  private final Type<Record> type;
  private final LinkedHashMap<String, Value<?>> fields = new LinkedHashMap<>();

  /** An empty CDT of the type: every field null. */
  protected GeneratedCdt(QName qname) {
    this.type = Type.getType(qname);
    for (String name : type.getFieldNames()) {
      fields.put(name, type.getFieldType(name).nullValue());
    }
  }

  /**
   * A CDT of the type from a value: a record (of this or another type) or a map, converted by field
   * name; a null value gives an empty CDT.
   */
  protected GeneratedCdt(QName qname, Value<?> value) {
    this(qname);
    if (value != null && !value.isNull()) {
      Record record = type.castStorage(value, null);
      record.getFields().forEach(fields::put);
    }
  }

  public QName getQName() {
    return type.getQName();
  }

  /** The CDT as a record value of its type. */
  public Value<Record> toValue() {
    return Record.fromFields(type, fields, null).toValue();
  }

  /** The field's value (null when the CDT has no such field). */
  protected Value<?> getField(String name) {
    return fields.get(name);
  }

  /** The field's storage (null when the field is null or absent). */
  protected Object getFieldStorage(String name) {
    Value<?> value = fields.get(name);
    return value == null ? null : value.getRuntimeValue().getValue();
  }

  /** Sets a field from Java storage, converted to the field's declared type. */
  protected void setField(String name, Object storage) {
    Type<?> declared = type.getFieldType(name);
    Value<?> value = Value.valueOf(storage);
    fields.put(name, declared != null ? declared.cast(value, null) : value);
  }

  /** The field as text; null reads as empty text, as in the expression language. */
  protected String getText(String name) {
    Object storage = getFieldStorage(name);
    return storage == null ? "" : storage.toString();
  }

  protected Long getLongField(String name) {
    Object storage = getFieldStorage(name);
    return storage == null ? null : ((Number) storage).longValue();
  }

  protected Integer getIntegerField(String name) {
    Object storage = getFieldStorage(name);
    return storage == null ? null : ((Number) storage).intValue();
  }

  protected Boolean getBooleanField(String name) {
    Object storage = getFieldStorage(name);
    return storage == null ? null : ((Number) storage).intValue() != 0;
  }

  protected java.sql.Timestamp getTimestampField(String name) {
    Object storage = getFieldStorage(name);
    return storage == null ? null : new java.sql.Timestamp(Math.round(((Number) storage).doubleValue()));
  }

  /** The field's record (a nested CDT), or null. */
  protected Record getRecordField(String name) {
    return (Record) getFieldStorage(name);
  }

  /** Sets a field to a nested CDT (null for none). */
  protected void setCdtField(String name, GeneratedCdt cdt) {
    setField(name, cdt == null ? null : cdt.toValue());
  }

  /** The records of a list field (empty when null). */
  protected Record[] getRecordListField(String name) {
    Object storage = getFieldStorage(name);
    return storage == null ? new Record[0] : (Record[]) storage;
  }

  /** Sets a list field to the records of the CDTs (null items stay null). */
  protected void setCdtListField(String name, java.util.List<? extends GeneratedCdt> cdts) {
    if (cdts == null) {
      setField(name, null);
      return;
    }
    Record[] records = new Record[cdts.size()];
    for (int i = 0; i < records.length; i++) {
      GeneratedCdt cdt = cdts.get(i);
      records[i] = cdt == null ? null : (Record) cdt.toValue().getValue();
    }
    Type<?> declared = type.getFieldType(name);
    fields.put(name, declared.cast(Value.of(declared, records), null));
  }

  /** The fields in order (read-only copy). */
  protected Map<String, Value<?>> fields() {
    return new LinkedHashMap<>(fields);
  }

  @Override
  public boolean equals(Object o) {
    return o != null && o.getClass() == getClass() && fields.equals(((GeneratedCdt) o).fields);
  }

  @Override
  public int hashCode() {
    return fields.hashCode();
  }

  @Override
  public String toString() {
    return toValue().toString();
  }
}
