/*
 * Checks view permission for a single KPI decorator, or for every decorator in a set, by handing
 * each one to the shared helper. It also returns the decorator's own mining process from
 * getMiningProcess.
 */
package com.torneno.enduserreporting.miningprocess.security.checkers;

import com.torneno.enduserreporting.miningprocess.persistence.SsaMiningKpiDecorator;
import com.torneno.enduserreporting.miningprocess.security.helpers.EndUserReportingSecurityCheckHelper;
import com.torneno.exceptions.InsufficientPrivilegesException;
import com.torneno.exceptions.ObjectNotFoundException;
import com.torneno.miningdatasync.data.MiningProcess;
import com.torneno.miningdatasync.data.MiningProcessSecurityService;
import com.torneno.processHq.security.ProcessInsightsSecurityAnnotationMetadata;

import java.util.Set;

/**
 * Checks that the user has permission to view a {@link SsaMiningKpiDecorator}, or each one in a set of them.
 */
public class EndUserReportingSecurityCheckerBySsaMiningKpiDecorator
        extends EndUserReportingMiningProcessSecurityChecker<SsaMiningKpiDecorator> {

    private final EndUserReportingSecurityCheckHelper endUserReportingSecurityCheckHelper;

    public EndUserReportingSecurityCheckerBySsaMiningKpiDecorator(
            final MiningProcessSecurityService processSecurityService,
            EndUserReportingSecurityCheckHelper endUserReportingSecurityCheckHelper) {
        super(processSecurityService);
        this.endUserReportingSecurityCheckHelper = endUserReportingSecurityCheckHelper;
    }

    @Override
    public void enforceSecurity(Object contextObject, ProcessInsightsSecurityAnnotationMetadata annotationMetadata)
            throws InsufficientPrivilegesException, ObjectNotFoundException {
        // Any other context type, including null, matches neither branch and returns without
        // calling the helper. The annotation metadata is never consulted.
        if (contextObject instanceof Set<?> ssaMiningKpis) {
            for (Object contextObjectItem : ssaMiningKpis) {
                // Each element is cast, so a set holding anything other than a decorator throws
                // ClassCastException at that element. An empty set performs no checks. If the
                // helper throws for one element, the later elements are not checked.
                endUserReportingSecurityCheckHelper.validateUserHasPermissionToViewMiningKpi(
                        (SsaMiningKpiDecorator) contextObjectItem
                );
            }
        } else if (contextObject instanceof SsaMiningKpiDecorator ssaMiningKpiDecorator) {
            endUserReportingSecurityCheckHelper.validateUserHasPermissionToViewMiningKpi(ssaMiningKpiDecorator);
        }
    }

    @Override
    public MiningProcess getMiningProcess(final SsaMiningKpiDecorator contextObject)
            throws InsufficientPrivilegesException {
        // Reads the process directly from the decorator with no lookup, unlike the uuid-based
        // checker, which goes through the DAO.
        return contextObject.getMiningProcess();
    }
}
