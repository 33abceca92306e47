// Stand-in for the host platform's process-insights security annotation data, written from the project's callers.
package com.torneno.processHq.security;

import com.torneno.security.acl.Role;
import com.torneno.security.securityCheckEnforcer.SecurityCheckAnnotationMetadata;
import com.torneno.security.securityCheckEnforcer.SecurityChecker;

/** A process-insights security annotation read off a method: the checker, what it checks, and the role needed. */
public record ProcessInsightsSecurityAnnotationMetadata(Class<? extends SecurityChecker> securityChecker,
                                                        int parameterIndex,
                                                        boolean enforceBeforeMethodExecution,
                                                        Role requiredRole)
    implements SecurityCheckAnnotationMetadata {
}
