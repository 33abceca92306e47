/*
 * Immutable record holding the checker class to run, the parameter index to check, and whether
 * enforcement happens before the method executes.
 */
package com.torneno.enduserreporting.miningprocess.security;

import com.torneno.security.securityCheckEnforcer.SecurityCheckAnnotationMetadata;
import com.torneno.security.securityCheckEnforcer.SecurityChecker;

public record EndUserReportingMiningProcessSecurityCheckAnnotationMetadata(Class<? extends SecurityChecker> securityChecker,
                                                                           int parameterIndex, boolean enforceBeforeMethodExecution)
        implements SecurityCheckAnnotationMetadata {
}
