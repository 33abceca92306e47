// Stand-in for the host platform's record field references: only what this project (and the start) calls.
package com.torneno.core.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import com.torneno.core.expr.portable.reference.PortableRecordFieldDataSupplier;
import com.torneno.core.expr.portable.reference.RecordFieldData;

/**
 * The storage of a RECORD_FIELD value: a reference to a field of a record type, reached from the base
 * record type through a path of relationship uuids (none for a field of the base type itself).
 */
public final class RecordField {

  private final String fieldUuid;
  private final String recordTypeUuid;
  private final PortableRecordFieldDataSupplier dataSupplier;
  private final List<String> relationshipPath;

  /**
   * @param relationshipPath relationship uuids from the base record type, or null for none
   * @param dataSupplier supplies the field's data; null gives the data the reference itself holds
   */
  public RecordField(String fieldUuid, String recordTypeUuid, PortableRecordFieldDataSupplier dataSupplier,
      List<String> relationshipPath) {
    this.fieldUuid = Objects.requireNonNull(fieldUuid, "fieldUuid");
    this.recordTypeUuid = Objects.requireNonNull(recordTypeUuid, "recordTypeUuid");
    this.dataSupplier = dataSupplier;
    this.relationshipPath = relationshipPath == null ? Collections.emptyList()
        : Collections.unmodifiableList(new ArrayList<>(relationshipPath));
  }

  public String getFieldUuid() {
    return fieldUuid;
  }

  public String getRecordTypeUuid() {
    return recordTypeUuid;
  }

  /** The relationship uuids from the base record type (empty for a field of the base type). */
  public List<String> getRelationshipPath() {
    return relationshipPath;
  }

  /** The field's data (its query info among it). */
  public RecordFieldData getRecordFieldData() {
    PortableRecordFieldDataSupplier supplier =
        dataSupplier != null ? dataSupplier : PortableRecordFieldDataSupplier.PLAIN;
    return supplier.getRecordFieldData(this);
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof RecordField)) {
      return false;
    }
    RecordField other = (RecordField) o;
    return fieldUuid.equals(other.fieldUuid) && recordTypeUuid.equals(other.recordTypeUuid)
        && relationshipPath.equals(other.relationshipPath);
  }

  @Override
  public int hashCode() {
    return Objects.hash(fieldUuid, recordTypeUuid, relationshipPath);
  }

  /** "recordTypeUuid/queryInfo". */
  @Override
  public String toString() {
    return recordTypeUuid + "/" + RecordFieldData.queryInfoOf(relationshipPath, fieldUuid);
  }
}
