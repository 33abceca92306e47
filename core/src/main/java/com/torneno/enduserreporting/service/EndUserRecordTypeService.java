package com.torneno.enduserreporting.service;

import com.torneno.enduserreporting.metrics.EndUserRecordTypeStats;

/**
 * Exposes only stats, and the metrics-request flag is their sole input.
 */
public interface EndUserRecordTypeService {
  EndUserRecordTypeStats getEndUserRecordTypeStats(boolean isMetricsRequest);
}
