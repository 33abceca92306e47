/*
 * Stores and serves self-service analytics report configurations on top of SsaReportDao, adding
 * visibility and ownership checks based on the current user from securityContextProvider. Reads by
 * uuid return a report only when it is published or created by the caller. Updates, publishing and
 * deletion by uuid require the caller to be the creator. A failed check throws the same
 * ObjectNotFoundException as a missing report, so callers cannot tell the two cases apart.
 * Listing, counting, bulk deletes and stats pass straight to the DAO without these checks.
 */
package com.torneno.enduserreporting.service;

import com.torneno.analyticslibrary.AnalyticsLibraryObject;
import com.torneno.enduserreporting.entities.SsaReportCfgImpl;
import com.torneno.enduserreporting.metrics.SelfServiceAnalyticsStats;
import com.torneno.enduserreporting.persistence.ReportQueryCfg;
import com.torneno.enduserreporting.persistence.SsaReportCfg;
import com.torneno.enduserreporting.persistence.SsaReportDao;
import com.torneno.exceptions.ObjectNotFoundException;
import com.torneno.security.audit.AuditInfo;
import com.torneno.security.auth.SecurityContextProvider;
import com.torneno.security.user.service.EnsureCurrentUserIsInPrimaryDataSourceAspect;
import com.torneno.suiteapi.common.exceptions.ErrorCode;

import java.util.List;
import java.util.Set;

import javax.transaction.Transactional;

public class SsaReportServiceImpl implements SsaReportService {
    private final SsaReportDao ssaReportDao;
    private final SecurityContextProvider securityContextProvider;

    public SsaReportServiceImpl(SsaReportDao ssaReportDao, SecurityContextProvider securityContextProvider){
        this.ssaReportDao = ssaReportDao;
        this.securityContextProvider = securityContextProvider;
    }

    @Transactional
    @EnsureCurrentUserIsInPrimaryDataSourceAspect.RequiresCurrentUserInPrimaryDataSource
    @Override
    public SsaReportCfg createOrUpdate(SsaReportCfg ssaReportCfg) throws ObjectNotFoundException {
        // A non-null id marks an update, so the stored copy is fetched through the ownership check
        // first. A non-creator therefore gets ObjectNotFoundException. A new report with a null id
        // keeps whatever published flag it arrives with.
        if (ssaReportCfg.getId() != null) {
// We discriminate for the published flag
// if we're updating a report that already exists
            SsaReportCfg savedReportCfg = getOwnReportByUuid(ssaReportCfg.getUuid());
            // The stored flag overwrites the incoming one, so an update cannot change publication
            // state; only publish does that.
            ssaReportCfg.setIsPublished(savedReportCfg.getIsPublished());
        }
        return ssaReportDao.createOrUpdate(ssaReportCfg);
    }

    @Transactional
    @EnsureCurrentUserIsInPrimaryDataSourceAspect.RequiresCurrentUserInPrimaryDataSource
    @Override
    public SsaReportCfg getByUuid(String uuid) throws ObjectNotFoundException {
        SsaReportCfg report = ssaReportDao.getByUuid(uuid);
        // Both a null lookup and a report the caller may not see end in the same not-found error.
        if (report == null || !hasPermissionToReport(report)){
            throw new ObjectNotFoundException(uuid, ErrorCode.SSA_REPORT_NOT_FOUND, uuid);
        }
        return report;
    }

    @Transactional
    @Override
    public List<AnalyticsLibraryObject> getAll(ReportQueryCfg reportQueryCfg) {
        return ssaReportDao.getAllReports(reportQueryCfg);
    }

    @Transactional
    @EnsureCurrentUserIsInPrimaryDataSourceAspect.RequiresCurrentUserInPrimaryDataSource
    @Override
    public void duplicate(String uuid, String name, String description) throws ObjectNotFoundException {
        // Going through getByUuid means any published report can be copied, not only the caller's
        // own.
        SsaReportCfg copyFromSsaReportCfg = getByUuid(uuid);
        // The copy gets the given name and description and a fresh AuditInfo.
        SsaReportCfg ssaReportCfg = new SsaReportCfgImpl(copyFromSsaReportCfg, name, description, new AuditInfo());
        ssaReportDao.createOrUpdate(ssaReportCfg);
    }

    @Transactional
    @EnsureCurrentUserIsInPrimaryDataSourceAspect.RequiresCurrentUserInPrimaryDataSource
    @Override
    public void publish(String uuid, Boolean publish) throws ObjectNotFoundException {
        SsaReportCfg ssaReportCfg = getOwnReportByUuid(uuid);
        ssaReportCfg.setIsPublished(publish);
        ssaReportDao.createOrUpdate(ssaReportCfg);
    }

    @Transactional
    @Override
    public int getTotalCount(ReportQueryCfg reportQueryCfg) {
        return ssaReportDao.getAllReportsTotalCount(reportQueryCfg);
    }

    @Transactional
    public void delete(Set<Long> ids) {
        ssaReportDao.delete(ids);
    }

    @Transactional
    @EnsureCurrentUserIsInPrimaryDataSourceAspect.RequiresCurrentUserInPrimaryDataSource
    @Override
    public void delete(String uuid) throws ObjectNotFoundException {
        SsaReportCfg ssaReportCfg = getOwnReportByUuid(uuid);
        // The uuid is resolved to the stored report so the DAO deletes by its database id.
        ssaReportDao.delete(ssaReportCfg.getId());
    }

    @Transactional
    @Override
    public void deleteAll() {
        ssaReportDao.deleteAll();
    }

    @Transactional
    @EnsureCurrentUserIsInPrimaryDataSourceAspect.RequiresCurrentUserInPrimaryDataSource
    public SelfServiceAnalyticsStats getSsaStats() {
        return ssaReportDao.getSsaStats();
    }

    /** Only the creator may change a report; another user's report reads as missing, as in getByUuid. */
    private SsaReportCfg getOwnReportByUuid(String uuid) throws ObjectNotFoundException {
        SsaReportCfg report = ssaReportDao.getByUuid(uuid);
        if (report == null || !isReportCreator(report)) {
            throw new ObjectNotFoundException(uuid, ErrorCode.SSA_REPORT_NOT_FOUND, uuid);
        }
        return report;
    }

    private boolean hasPermissionToReport(SsaReportCfg reportCfg) {
        // A published report passes at once, and the creator comparison is skipped.
        return reportCfg.getIsPublished() || isReportCreator(reportCfg);
    }

    private boolean isReportCreator(SsaReportCfg reportCfg) {
        // Compares the stored creator username with the current user's username using
        // case-sensitive String.equals.
        return reportCfg.getCreatedByUsername().equals(securityContextProvider.get().getUserRef().getUsername());
    }
}
