/*
 * Checks edit permission on a dashboard item whose uuid is the context object. The whole decision
 * goes to the shared helper rather than to the base class's process checks.
 */
package com.torneno.enduserreporting.miningprocess.security.checkers;

import com.torneno.enduserreporting.miningprocess.security.helpers.EndUserReportingSecurityCheckHelper;
import com.torneno.exceptions.InsufficientPrivilegesException;
import com.torneno.exceptions.ObjectNotFoundException;
import com.torneno.security.securityCheckEnforcer.SecurityCheckAnnotationMetadata;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

/**
 * Checks that the user has permission to edit the dashboard item identified by a uuid.
 */
@SuppressFBWarnings("EI_EXPOSE_REP2")
public class EndUserReportingSecurityCheckerEditorBySsaMiningKpiUuid
        extends EndUserReportingMiningProcessSecurityChecker<String> {

    private final EndUserReportingSecurityCheckHelper endUserReportingSecurityCheckHelper;

    public EndUserReportingSecurityCheckerEditorBySsaMiningKpiUuid(
            EndUserReportingSecurityCheckHelper endUserReportingSecurityCheckHelper) {
        // A null service is passed up, since the check override below never touches it.
        super(null);
        this.endUserReportingSecurityCheckHelper = endUserReportingSecurityCheckHelper;
    }

    /**
     * Overrides check itself, so this path calls neither of the base methods that throw
     * UnsupportedOperationException, and it ignores the metadata argument.
     */
    @Override
    public void check(Object contextObject, SecurityCheckAnnotationMetadata baseSecurityCheckAnnotationMetadata)
            throws InsufficientPrivilegesException, ObjectNotFoundException {
        // A null context reaches the helper as a null uuid. A non-String context throws
        // ClassCastException.
        String uuid = (String) contextObject; // the context object is the item's uuid
        endUserReportingSecurityCheckHelper.validateUserHasPermissionToEditDashboardItem(uuid);
    }
}
