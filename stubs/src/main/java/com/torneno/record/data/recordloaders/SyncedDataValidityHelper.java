// Stand-in for the host platform's synced-data validity check, written from the project's callers.
package com.torneno.record.data.recordloaders;

import com.torneno.record.domain.ReadOnlyReplicaMetadata;
import com.torneno.record.service.ReplicaMetadataService;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/** A record type's synced data is invalid when its latest finished replica load FAILED; otherwise it is valid. */
public class SyncedDataValidityHelper {

  private final ReplicaMetadataService replicaMetadataService;

  public SyncedDataValidityHelper(ReplicaMetadataService replicaMetadataService) {
    this.replicaMetadataService = replicaMetadataService;
  }

  public boolean isValid(String recordTypeUuid) {
    return recordTypeUuid == null || findInvalid(Set.of(recordTypeUuid)).isEmpty();
  }

  /** The uuids among these whose synced data is invalid. */
  public Set<String> findInvalid(Set<String> recordTypeUuids) {
    List<ReadOnlyReplicaMetadata> metadata = replicaMetadataService.getReplicaMetadata(recordTypeUuids);
    return replicaMetadataService.getInvalidReplicasFromAds(metadata).stream()
        .map(ReadOnlyReplicaMetadata::getRecordTypeUuid)
        .collect(Collectors.toSet());
  }
}
