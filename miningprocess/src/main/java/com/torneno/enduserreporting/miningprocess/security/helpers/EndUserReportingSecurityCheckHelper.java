/*
 * Decides whether the current user may view or edit a mining KPI decorator. Viewing needs the
 * viewer role on the KPI's mining process, and editing needs editor access to the dashboard that
 * holds the KPI. The boolean methods only answer yes or no. The validate methods wrap them and
 * throw ObjectNotFoundException on refusal, so a denied KPI is reported exactly like a missing
 * one. Edit validation first loads the KPI by uuid from the DAO, while view validation takes an
 * already loaded decorator.
 */
package com.torneno.enduserreporting.miningprocess.security.helpers;

import com.torneno.enduserreporting.miningprocess.persistence.SsaMiningKpiDao;
import com.torneno.enduserreporting.miningprocess.persistence.SsaMiningKpiDecorator;
import com.torneno.enduserreporting.service.SsaLibraryObjectService;
import com.torneno.exceptions.InsufficientPrivilegesException;
import com.torneno.exceptions.ObjectNotFoundException;
import com.torneno.miningdatasync.data.MiningProcess;
import com.torneno.miningdatasync.data.MiningProcessService;
import com.torneno.security.acl.Roles;
import com.torneno.suiteapi.common.exceptions.ErrorCode;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

@SuppressFBWarnings(value = "EI_EXPOSE_REP2")
public class EndUserReportingSecurityCheckHelper {

  private final MiningProcessService miningProcessService;
  private final SsaLibraryObjectService ssaLibraryObjectService;
  private final SsaMiningKpiDao ssaMiningKpiDao;

  public EndUserReportingSecurityCheckHelper(
    MiningProcessService miningProcessService,
    SsaLibraryObjectService ssaLibraryObjectService,
    SsaMiningKpiDao ssaMiningKpiDao
  ) {
    this.miningProcessService = miningProcessService;
    this.ssaLibraryObjectService = ssaLibraryObjectService;
    this.ssaMiningKpiDao = ssaMiningKpiDao;
  }

  public void validateUserHasPermissionToViewMiningKpi(SsaMiningKpiDecorator ssaMiningKpi) throws ObjectNotFoundException {
    // Null is tested first so the permission check is never reached without a KPI; the exception
    // then carries a null uuid.
    if (ssaMiningKpi == null || !hasPermissionToViewMiningKpi(ssaMiningKpi)) {
      throw new ObjectNotFoundException((ssaMiningKpi == null ? null : ssaMiningKpi.getUuid()), ErrorCode.SSA_MINING_KPI_NOT_FOUND);
    }
  }

  public boolean hasPermissionToViewMiningKpi(SsaMiningKpiDecorator ssaMiningKpi) {
    MiningProcess miningProcess = ssaMiningKpi.getMiningProcess();
    // A KPI with no mining process is never viewable.
    if (miningProcess == null) {
      return false;
    }
    try {
      // Refusal arrives only as InsufficientPrivilegesException and becomes false here; any other
      // exception from the service passes to the caller.
      miningProcessService.checkUserHasRolePrivilegesForProcess(miningProcess, Roles.MINING_PROCESS_VIEWER);
    } catch (InsufficientPrivilegesException e) {
      return false;
    }
    return true;
  }

  public void validateUserHasPermissionToEditDashboardItem(String uuid) throws ObjectNotFoundException {
    SsaMiningKpiDecorator ssaMiningKpi = ssaMiningKpiDao.getByUuid(uuid);
    if (ssaMiningKpi == null || !hasPermissionToEditDashboardItem(ssaMiningKpi)) {
      throw new ObjectNotFoundException(uuid, ErrorCode.SSA_MINING_KPI_NOT_FOUND);
    }
  }

  public boolean hasPermissionToEditDashboardItem(SsaMiningKpiDecorator ssaMiningKpi) {
    return ssaLibraryObjectService.hasEditorAccessToSsaLibraryObject(ssaMiningKpi.getDashboard());
  }
}
