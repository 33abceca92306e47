/*
 * Service-level operations on reports: create or update, look up, copy, publish, list and count
 * with a ReportQueryCfg, delete, and fetch usage stats. Every method that takes a UUID declares
 * ObjectNotFoundException.
 */
package com.torneno.enduserreporting.service;

import com.torneno.analyticslibrary.AnalyticsLibraryObject;
import com.torneno.enduserreporting.metrics.SelfServiceAnalyticsStats;
import com.torneno.enduserreporting.persistence.ReportQueryCfg;
import com.torneno.enduserreporting.persistence.SsaReportCfg;
import com.torneno.exceptions.ObjectNotFoundException;

import java.util.List;
import java.util.Set;

public interface SsaReportService {

  SsaReportCfg createOrUpdate(SsaReportCfg report) throws ObjectNotFoundException;

  SsaReportCfg getByUuid(final String uuid) throws ObjectNotFoundException;

  List<AnalyticsLibraryObject> getAll(ReportQueryCfg reportQueryCfg);

  /**
   * The copy's new name and description are passed in along with the UUID of the report being
   * copied.
   */
  void duplicate(String uuid, String name, String description) throws ObjectNotFoundException;

  void publish(String uuid, Boolean isPublished) throws ObjectNotFoundException;

  /**
   * Takes the same ReportQueryCfg as getAll.
   */
  int getTotalCount(ReportQueryCfg reportQueryCfg);

  /**
   * Deletes by database ids, while the overload below deletes a single report by UUID.
   */
  void delete(Set<Long> ids);

  void delete(String uuid) throws ObjectNotFoundException;

  void deleteAll();

  SelfServiceAnalyticsStats getSsaStats();
}
