/*
 * Serves mining KPI decorators attached to dashboards: it looks them up by uuid or dashboard,
 * creates or updates them, renames and deletes them, and fetches the underlying mining KPI. All
 * storage goes through the KPI DAO, and the mining KPI service is used only by getMiningKpiById.
 * Single-item methods leave access control to method annotations with dedicated checkers. Bulk
 * methods skip annotation checks and instead filter through the security check helper, dropping or
 * masking KPIs the user may not see or edit. A bulk call handles refusal by returning or deleting
 * fewer items rather than by throwing.
 */
package com.torneno.enduserreporting.miningprocess.service;

import com.torneno.enduserreporting.entities.SsaDashboardItemDecoratorType;
import com.torneno.enduserreporting.entities.SsaLightweightObject;
import com.torneno.enduserreporting.entities.SsaObjectType;
import com.torneno.enduserreporting.miningprocess.persistence.SsaMiningKpiDao;
import com.torneno.enduserreporting.miningprocess.persistence.SsaMiningKpiDashboardItemDecoratorType;
import com.torneno.enduserreporting.miningprocess.persistence.SsaMiningKpiDecorator;
import com.torneno.enduserreporting.miningprocess.persistence.SsaMiningKpiDecoratorImpl;
import com.torneno.enduserreporting.miningprocess.security.RequiresEditorAccessToSsaLibraryObject;
import com.torneno.enduserreporting.miningprocess.security.checkers.EndUserReportingSecurityCheckerBySsaMiningKpiDecorator;
import com.torneno.enduserreporting.miningprocess.security.checkers.EndUserReportingSecurityCheckerEditorBySsaMiningKpiUuid;
import com.torneno.enduserreporting.miningprocess.security.helpers.EndUserReportingSecurityCheckHelper;
import com.torneno.processHq.persistence.entities.customKpi.MiningKpi;
import com.torneno.processHq.persistence.service.MiningKpiService;
import com.torneno.processHq.security.RequiresViewerPrivilegesForProcess;
import com.torneno.security.securityCheckEnforcer.SkipAnnotationBasedSecurityCheck;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.transaction.Transactional;

@SuppressFBWarnings(value = "EI_EXPOSE_REP2")
public class SsaMiningKpiDecoratorProviderImpl
        implements SsaMiningKpiDecoratorProvider {

    private final SsaMiningKpiDao ssaMiningKpiDao;
    private final MiningKpiService miningKpiService;
    private final EndUserReportingSecurityCheckHelper endUserReportingSecurityCheckHelper;

    public SsaMiningKpiDecoratorProviderImpl(
            SsaMiningKpiDao ssaMiningKpiDao,
            MiningKpiService miningKpiService,
            EndUserReportingSecurityCheckHelper endUserReportingSecurityCheckHelper
    ) {
        this.ssaMiningKpiDao = ssaMiningKpiDao;
        this.miningKpiService = miningKpiService;
        this.endUserReportingSecurityCheckHelper = endUserReportingSecurityCheckHelper;
    }

    @SkipAnnotationBasedSecurityCheck
    public boolean supports(SsaObjectType type) {
        return type.equals(SsaMiningKpiDashboardItemDecoratorType.MINING_KPI_DECORATOR_TYPE);
    }

    @SkipAnnotationBasedSecurityCheck
    public boolean supportsDashboardItem(SsaDashboardItemDecoratorType itemType) {
        // With the constant as receiver, a null itemType yields false instead of an exception.
        return SsaMiningKpiDashboardItemDecoratorType.MINING_KPI_DECORATOR_TYPE.equals(itemType);
    }

    @SkipAnnotationBasedSecurityCheck
    public Set<SsaMiningKpiDecorator> getDashboardItems(Long dashboardId) {
        // Returns every KPI of the dashboard with no permission filtering: annotation checks are
        // skipped and none are applied here.
        return ssaMiningKpiDao.getByDashboardId(dashboardId);
    }

    @Override
    @Transactional
    @RequiresViewerPrivilegesForProcess(securityChecker = EndUserReportingSecurityCheckerBySsaMiningKpiDecorator.class)
    public SsaMiningKpiDecorator getByUuid(String uuid) {
        // Unlike getByUuids, nothing is filtered inside the method; access rests on the
        // annotation's decorator-based checker.
        return ssaMiningKpiDao.getByUuid(uuid);
    }

    @Transactional
    @SkipAnnotationBasedSecurityCheck
    public List<SsaMiningKpiDecorator> getByUuids(Set<String> uuids) {
        List<SsaMiningKpiDecorator> ssaMiningKpis = ssaMiningKpiDao.getByUuids(uuids);
        // An empty result skips the stream and is returned as the DAO gave it.
        if (!ssaMiningKpis.isEmpty()) {
            // KPIs on a process the user cannot view, or with no process, are left out without
            // error; for example, three KPIs found with one on an unviewable process gives a list
            // of two.
            ssaMiningKpis = ssaMiningKpis.stream().filter(endUserReportingSecurityCheckHelper::hasPermissionToViewMiningKpi).toList();
        }
        return ssaMiningKpis;
    }

    @Override
    @Transactional
    @SkipAnnotationBasedSecurityCheck
    public List<SsaMiningKpiWithMiningProcessId> getKpisWithMiningProcessIdsByUuids(Set<String> uuids) {
        // Every KPI found under a mining process gives one entry that carries its process id, even
        // when the user cannot view that KPI. A KPI without a process gives none, as if not found.
        List<SsaMiningKpiDecorator> ssaMiningKpis = ssaMiningKpiDao.getByUuids(uuids);
        List<SsaMiningKpiWithMiningProcessId> ssaMiningKpiWithMiningProcessIds = new ArrayList<>();
        ssaMiningKpis.forEach(
                ssaMiningKpi -> {
                    if (endUserReportingSecurityCheckHelper.hasPermissionToViewMiningKpi(ssaMiningKpi)) {
                        // getMiningProcess() is non-null here because the permission check returns
                        // false when the process is missing.
                        ssaMiningKpiWithMiningProcessIds.add(new SsaMiningKpiWithMiningProcessId(
                                ssaMiningKpi,
                                ssaMiningKpi.getMiningProcess().getId())
                        );
                    } else if (ssaMiningKpi.getMiningProcess() != null) {
                        // Without view permission only the uuid of the KPI is exposed
                        SsaMiningKpiDecorator ssaMiningKpiWithOnlyUuid = new SsaMiningKpiDecoratorImpl();
                        ssaMiningKpiWithOnlyUuid.setUuid(ssaMiningKpi.getUuid());
                        ssaMiningKpiWithMiningProcessIds.add(new SsaMiningKpiWithMiningProcessId(
                                ssaMiningKpiWithOnlyUuid,
                                ssaMiningKpi.getMiningProcess().getId())
                        );
                    }
                }
        );
        return ssaMiningKpiWithMiningProcessIds;
    }

    @Override
    @Transactional
    @RequiresViewerPrivilegesForProcess(
            securityChecker = EndUserReportingSecurityCheckerBySsaMiningKpiDecorator.class,
            enforceBeforeMethodExecution = true
    )
    public SsaMiningKpiDecorator createOrUpdate(SsaMiningKpiDecorator ssaMiningKpi) {
        // Here the viewer check is asked to run before the DAO write, through
        // enforceBeforeMethodExecution.
        return ssaMiningKpiDao.createOrUpdate(ssaMiningKpi);
    }

    @Transactional
    @RequiresEditorAccessToSsaLibraryObject(securityChecker = EndUserReportingSecurityCheckerEditorBySsaMiningKpiUuid.class)
    public void editProperties(String uuid, String name, String description) {
        // The annotation checks editor access by this uuid, and the KPI is then loaded here to
        // apply the new name and description before update.
        SsaMiningKpiDecorator ssaMiningKpi = ssaMiningKpiDao.getByUuid(uuid);
        ssaMiningKpi.setName(name);
        ssaMiningKpi.setDescription(description);
        ssaMiningKpiDao.update(ssaMiningKpi);
    }

    @Transactional
    @SkipAnnotationBasedSecurityCheck
    public void delete(Set<Long> ids) {
        List<SsaMiningKpiDecorator> ssaMiningKpis = ssaMiningKpiDao.get(ids);
        if (!ssaMiningKpis.isEmpty()) {
            ssaMiningKpis = ssaMiningKpis.stream().filter(endUserReportingSecurityCheckHelper::hasPermissionToEditDashboardItem).toList();
        }
        // Only KPIs on dashboards the user can edit remain; for example, ids {1, 2, 3} where only
        // KPI 2's dashboard is not editable gives idsToDelete {1, 3}, and KPI 2 is kept without
        // error.
        Set<Long> idsToDelete = ssaMiningKpis.stream().map(SsaLightweightObject::getId).collect(Collectors.toSet());
        // The DAO is called even when the set is empty.
        ssaMiningKpiDao.delete(idsToDelete);
    }

    @Transactional
    @RequiresEditorAccessToSsaLibraryObject(securityChecker = EndUserReportingSecurityCheckerEditorBySsaMiningKpiUuid.class)
    public void delete(String uuid) {
        SsaMiningKpiDecorator ssaMiningKpi = ssaMiningKpiDao.getByUuid(uuid);
        // The uuid is resolved to the numeric id because the DAO deletes by id.
        ssaMiningKpiDao.delete(ssaMiningKpi.getId());
    }

    @Transactional
    @SkipAnnotationBasedSecurityCheck
    public void deleteAll() {
        // Removes all KPIs without any permission check.
        ssaMiningKpiDao.deleteAll();
    }

    @SkipAnnotationBasedSecurityCheck
    public MiningKpi getMiningKpiById(Long miningKpiId) {
        // Reads the mining KPI from the mining KPI service rather than the decorator DAO, with
        // annotation checks skipped.
        return miningKpiService.get(miningKpiId);
    }

}
