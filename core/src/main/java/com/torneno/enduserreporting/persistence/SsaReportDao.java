/*
 * Declares persistence for report configurations keyed by their Long database id, on top of
 * SpringDao, with role rules given by annotations. The interface-level rule names no roles and
 * allows sysadmins; each method declared here carries its own rule adding REPORT_CREATORS and
 * APP_USER. getAllReports and getAllReportsTotalCount take the same ReportQueryCfg, so a caller
 * can fetch one page and the full match count for the same filters.
 */
package com.torneno.enduserreporting.persistence;

import com.torneno.analyticslibrary.AnalyticsLibraryObject;
import com.torneno.common.persistence.SpringDao;
import com.torneno.enduserreporting.metrics.SelfServiceAnalyticsStats;
import com.torneno.security.authz.SystemRole;
import com.torneno.security.authz.annotation.AuthzTargetInterface;
import com.torneno.security.authz.annotation.RequiresRole;

import java.util.List;
import java.util.Set;

@AuthzTargetInterface
@RequiresRole(value = {}, allowForSysAdmins = true)
public interface SsaReportDao extends SpringDao<SsaReportCfg, Long> {

  @RequiresRole(
          value = {SystemRole.REPORT_CREATORS, SystemRole.APP_USER},
          allowForSysAdmins = true)
  @Override
  SsaReportCfg get(final Long id);

  @RequiresRole(
          value = {SystemRole.REPORT_CREATORS, SystemRole.APP_USER},
          allowForSysAdmins = true)
  SsaReportCfg getByUuid(final String uuid);

  @RequiresRole(
          value = {SystemRole.REPORT_CREATORS, SystemRole.APP_USER},
          allowForSysAdmins = true)
  @Override
  SsaReportCfg createOrUpdate(SsaReportCfg report);

  // Returns the matches typed as the shared AnalyticsLibraryObject view rather than as
  // SsaReportCfg.
  @RequiresRole(
          value = {SystemRole.REPORT_CREATORS, SystemRole.APP_USER},
          allowForSysAdmins = true)
  List<AnalyticsLibraryObject> getAllReports(ReportQueryCfg reportQueryCfg);

  @RequiresRole(
          value = {SystemRole.REPORT_CREATORS, SystemRole.APP_USER},
          allowForSysAdmins = true)
  int getAllReportsTotalCount(ReportQueryCfg reportQueryCfg);

  @RequiresRole(
          value = {SystemRole.REPORT_CREATORS, SystemRole.APP_USER},
          allowForSysAdmins = true)
  @Override
  void delete(Long id);

  // Batch form of delete, taking several database ids at once.
  @RequiresRole(
          value = {SystemRole.REPORT_CREATORS, SystemRole.APP_USER},
          allowForSysAdmins = true)
  void delete(Set<Long> ids);

  @RequiresRole(
          value = {SystemRole.REPORT_CREATORS, SystemRole.APP_USER},
          allowForSysAdmins = true)
  SelfServiceAnalyticsStats getSsaStats();
}
