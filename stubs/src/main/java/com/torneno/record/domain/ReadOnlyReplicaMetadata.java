// Stand-in for the host platform's read-only replica metadata, written from the project's callers.
package com.torneno.record.domain;

import com.torneno.record.replicaloadevent.ReplicaLoadEventStatus;

/** What is known of a record type's replica: how its latest finished load ended. */
public interface ReadOnlyReplicaMetadata {
  String getRecordTypeUuid();

  /** COMPLETED or FAILED: the status of the latest finished load. */
  ReplicaLoadEventStatus getLatestLoadStatus();
}
