// Stand-in for the host platform's replica metadata service, written from the project's callers.
package com.torneno.record.service;

import com.torneno.record.domain.ReadOnlyReplicaMetadata;
import com.torneno.record.replicaloadevent.ReplicaLoadEventStatus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;

/**
 * Replica metadata from the record types' load events ({@code replica_load_event}): per record type, the
 * latest load that finished (COMPLETED or FAILED, by {@code end_time_ms}).
 */
public class ReplicaMetadataService {

  private final EntityManager entityManager;

  public ReplicaMetadataService(EntityManager entityManager) {
    this.entityManager = entityManager;
  }

  /** Metadata of those record types (by uuid) that have a finished load; others are left out. */
  public List<ReadOnlyReplicaMetadata> getReplicaMetadata(Collection<String> recordTypeUuids) {
    if (recordTypeUuids == null || recordTypeUuids.isEmpty()) {
      return new ArrayList<>();
    }
    List<Byte> finished = List.of(ReplicaLoadEventStatus.COMPLETED.getCode(), ReplicaLoadEventStatus.FAILED.getCode());
    @SuppressWarnings("unchecked")
    List<Object[]> rows = entityManager.createNativeQuery(
            "SELECT rle.record_type_uuid, rle.status FROM replica_load_event rle"
                + " JOIN (SELECT record_type_uuid, MAX(end_time_ms) AS end_time_ms FROM replica_load_event"
                + "   WHERE status IN (:statuses) AND record_type_uuid IN (:uuids) GROUP BY record_type_uuid) latest"
                + " ON latest.record_type_uuid = rle.record_type_uuid AND latest.end_time_ms = rle.end_time_ms"
                + " WHERE rle.status IN (:statuses)")
        .setParameter("statuses", finished)
        .setParameter("uuids", new ArrayList<>(recordTypeUuids))
        .getResultList();
    // Two loads that ended at the same moment: a failed one wins.
    Map<String, ReplicaLoadEventStatus> latest = new LinkedHashMap<>();
    for (Object[] row : rows) {
      ReplicaLoadEventStatus status = ReplicaLoadEventStatus.getByCode(((Number) row[1]).byteValue());
      latest.merge((String) row[0], status,
          (a, b) -> a == ReplicaLoadEventStatus.FAILED ? a : b);
    }
    List<ReadOnlyReplicaMetadata> metadata = new ArrayList<>();
    latest.forEach((uuid, status) -> metadata.add(new ReplicaMetadata(uuid, status)));
    return metadata;
  }

  /** Those of the given replicas whose latest load failed (their data in the analytics store is not valid). */
  public List<ReadOnlyReplicaMetadata> getInvalidReplicasFromAds(List<ReadOnlyReplicaMetadata> replicaMetadata) {
    List<ReadOnlyReplicaMetadata> invalid = new ArrayList<>();
    for (ReadOnlyReplicaMetadata metadata : replicaMetadata) {
      if (metadata.getLatestLoadStatus() == ReplicaLoadEventStatus.FAILED) {
        invalid.add(metadata);
      }
    }
    return invalid;
  }

  private record ReplicaMetadata(String recordTypeUuid, ReplicaLoadEventStatus latestLoadStatus)
      implements ReadOnlyReplicaMetadata {
    @Override
    public String getRecordTypeUuid() {
      return recordTypeUuid;
    }

    @Override
    public ReplicaLoadEventStatus getLatestLoadStatus() {
      return latestLoadStatus;
    }
  }
}
