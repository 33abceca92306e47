package com.torneno.enduserreporting.records;

import com.torneno.suiteapi.common.paging.PagingInfo;

import java.util.List;
import java.util.Optional;

public interface SelfServiceAnalyticsRecordLookup {
  List<EndUserRecordType> getEndUserRecordTypesForRole(PagingInfo pagingInfo, String roleUuid, List<Byte> requestedRoles,
      List<String> accessibleUuids, Optional<Boolean> hasSources, Optional<Long> sourceId, boolean includeInactive);

  EndUserRecordType getEndUserRecordTypeByUuid(String uuid);

  /**
   * Takes the same filters as getEndUserRecordTypesForRole minus paging, so the two should change
   * together to keep the count matching the listed pages.
   */
  int getEndUserRecordTypeCountForRole(String roleUuid, List<Byte> requestedRoles, List<String> accessibleUuids,
      Optional<Boolean> hasSources, Optional<Long> sourceId, boolean includeInactive);

  List<Object[]> getEndUserSourceMetadataForRole(Optional<Long> sourceId, boolean includeInactive,
      boolean includeMetadata);
}
