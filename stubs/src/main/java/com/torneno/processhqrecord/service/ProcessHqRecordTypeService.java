// Stand-in for the host platform's process-insights record type service, written from the project's callers.
package com.torneno.processhqrecord.service;

import com.torneno.record.domain.RecordTypeUniqueIdentifier;
import com.torneno.record.domain.SupportsReadOnlyReplicatedRecordType;
import com.torneno.record.service.ReplicatedRecordTypeLookup;

import java.util.Set;
import java.util.stream.Collectors;

/** Which record types the analytics library may offer the current user. */
public class ProcessHqRecordTypeService {

  private final ReplicatedRecordTypeLookup recordTypeLookup;

  public ProcessHqRecordTypeService(ReplicatedRecordTypeLookup recordTypeLookup) {
    this.recordTypeLookup = recordTypeLookup;
  }

  /**
   * Those of the uuids naming a record type that the lookup gives the current user and that is visible in the
   * data fabric.
   */
  public Set<String> getAnalyticsLibraryAvailableObjects(Set<String> recordTypeUuids) {
    if (recordTypeUuids == null || recordTypeUuids.isEmpty()) {
      return Set.of();
    }
    return recordTypeLookup.getByUuids_readOnly(recordTypeUuids).stream()
        .filter(SupportsReadOnlyReplicatedRecordType::getIsVisibleInDataFabric)
        .map(RecordTypeUniqueIdentifier::getUuid)
        .collect(Collectors.toSet());
  }
}
