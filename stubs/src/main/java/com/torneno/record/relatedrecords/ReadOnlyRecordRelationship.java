// Stand-in for the host platform's read-only record relationship, written from the project's callers.
package com.torneno.record.relatedrecords;

/** A relationship from one record type to another (a row of {@code record_type_relationships}). */
public interface ReadOnlyRecordRelationship {
  String getTargetRecordTypeUuid();
}
