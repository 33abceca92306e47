/*
 * Read-only view of a record type as shown to end users, covering identity, naming, source
 * details, counts and replica load status, with one setter that attaches relationship metadata.
 */
package com.torneno.enduserreporting.records;

import com.torneno.record.relatedrecords.ReadOnlyRecordRelationship;
import com.torneno.record.replicaloadevent.ReplicaLoadEventStatus;
import com.torneno.record.sources.RecordSourceType;

import java.util.List;

public interface EndUserRecordType {
  long getId();

  String getUuid();

  String getPluralName();

  String getDescription();

  String getSourceUuid();

  RecordSourceType getSourceType();

  String getSourceFriendlyName();

  String[] getRelatedRecordTypeUuids();

  /**
   * Boxed Integer, so a caller must allow for a null count here and in getReplicaRowCount.
   */
  Integer getRelatedRecordCount();

  Integer getReplicaRowCount();

  String getDisplayName();

  ReplicaLoadEventStatus getReplicaLoadEventStatus();

  /**
   * The only mutator in this interface.
   */
  void setRelationshipMetadata(List<ReadOnlyRecordRelationship> metaRelationships);
}
