/*
 * Abstract base for this module's checkers, typed by the context object each one inspects. Both
 * overrides throw UnsupportedOperationException. A subclass must therefore override whichever of
 * them its checking path reaches, or the call fails at runtime.
 */
package com.torneno.enduserreporting.miningprocess.security.checkers;

import com.torneno.exceptions.InsufficientPrivilegesException;
import com.torneno.exceptions.ObjectNotFoundException;
import com.torneno.miningdatasync.data.MiningProcess;
import com.torneno.miningdatasync.data.MiningProcessSecurityService;
import com.torneno.processHq.security.ProcessInsightsSecurityAnnotationMetadata;
import com.torneno.processHq.security.ProcessInsightsSecurityChecker;

public abstract class EndUserReportingMiningProcessSecurityChecker<T> extends ProcessInsightsSecurityChecker<T> {
    public EndUserReportingMiningProcessSecurityChecker(MiningProcessSecurityService miningProcessSecurityService) {
        super(miningProcessSecurityService);
    }

    @Override
    public void enforceSecurity(Object contextObject, ProcessInsightsSecurityAnnotationMetadata annotationMetadata)
            throws InsufficientPrivilegesException, ObjectNotFoundException {
        // Throwing here means a missing override surfaces as a runtime error instead of passing as
        // a check that did nothing.
        throw new UnsupportedOperationException("Subclasses must override enforceSecurity.");
    }

    @Override
    public MiningProcess getMiningProcess(T contextObject) throws InsufficientPrivilegesException {
        throw new UnsupportedOperationException("Subclasses must override getMiningProcess.");
    }
}
