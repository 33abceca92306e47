/*
 * Looks up end-user record types, either one by UUID or as a filtered, paged list. The count
 * method takes the same filters, so a page and its total can be computed alike.
 */
package com.torneno.enduserreporting.records;

import com.torneno.suiteapi.common.paging.PagingInfo;

import java.util.List;
import java.util.Optional;

public interface SelfServiceAnalyticsRecordLookup {
  List<EndUserRecordType> getEndUserRecordTypesForRole(PagingInfo pagingInfo, String searchTerm, List<Byte> sourceTypes,
      List<String> sourceNames, Optional<Boolean> hasRecordEventsConfig, Optional<Long> oneToManyParentRtdId, boolean requireDataStewardRole);

  EndUserRecordType getEndUserRecordTypeByUuid(String uuid);

  /**
   * Has the same filter parameters as getEndUserRecordTypesForRole minus paging, so pass identical
   * values to get a matching total.
   */
  int getEndUserRecordTypeCountForRole(String searchTerm, List<Byte> sourceTypes, List<String> sourceNames,
      Optional<Boolean> hasRecordEventsConfig, Optional<Long> oneToManyParentRtdId, boolean requireDataStewardRole);

  /**
   * Returns untyped rows whose column layout is set by the implementation.
   */
  List<Object[]> getEndUserSourceMetadataForRole(Optional<Long> oneToManyParentRtdId, boolean requireDataStewardRole,
      boolean isMetricsRequest);
}
