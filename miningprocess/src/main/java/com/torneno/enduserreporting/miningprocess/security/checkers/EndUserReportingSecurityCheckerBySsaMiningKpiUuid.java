/*
 * Checks role privileges for the mining process that owns a KPI identified by its uuid string. The
 * uuid is resolved to that process through the DAO.
 */
package com.torneno.enduserreporting.miningprocess.security.checkers;

import com.torneno.enduserreporting.miningprocess.persistence.SsaMiningKpiDao;
import com.torneno.exceptions.InsufficientPrivilegesException;
import com.torneno.exceptions.ObjectNotFoundException;
import com.torneno.miningdatasync.data.MiningProcess;
import com.torneno.miningdatasync.data.MiningProcessSecurityService;
import com.torneno.processHq.security.ProcessInsightsSecurityAnnotationMetadata;
import com.torneno.suiteapi.common.exceptions.ErrorCode;

public class EndUserReportingSecurityCheckerBySsaMiningKpiUuid
        extends EndUserReportingMiningProcessSecurityChecker<String> {

    private final SsaMiningKpiDao ssaMiningKpiDao;

    public EndUserReportingSecurityCheckerBySsaMiningKpiUuid(
            final MiningProcessSecurityService processSecurityService,
            final SsaMiningKpiDao ssaMiningKpiDao) {
        super(processSecurityService);
        this.ssaMiningKpiDao = ssaMiningKpiDao;
    }

    @Override
    public void enforceSecurity(Object contextObject, ProcessInsightsSecurityAnnotationMetadata annotationMetadata)
            throws InsufficientPrivilegesException, ObjectNotFoundException {
        try {
            // Privilege failures and lookup failures both become the same not-found error. A
            // caller without access therefore cannot tell a hidden KPI from a missing one.
            checkUserHasRolePrivilegesForProcess(contextObject, String.class, annotationMetadata);
        } catch (InsufficientPrivilegesException | ObjectNotFoundException e) {
            // A null context stays null in the error. A non-String context object throws
            // ClassCastException here instead.
            final String uuid = contextObject == null ? null : (String) contextObject;
            throw new ObjectNotFoundException(uuid, ErrorCode.SSA_MINING_KPI_NOT_FOUND);
        }
    }

    @Override
    public MiningProcess getMiningProcess(final String ssaMiningKpiUuid) throws InsufficientPrivilegesException {
        // Works in two steps: fetch the KPI record by uuid, then return the mining process it
        // belongs to.
        return ssaMiningKpiDao.getByUuid(ssaMiningKpiUuid).getMiningProcess();
    }
}
