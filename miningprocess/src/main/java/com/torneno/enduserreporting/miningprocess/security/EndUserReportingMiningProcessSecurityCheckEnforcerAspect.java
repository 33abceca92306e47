/*
 * Aspect that gives the inherited enforcer its checker list and its annotation lookup for methods
 * in the mining process service package. Metadata is read first through the shared process
 * insights lookup. Only when that lookup throws UnsupportedOperationException does the aspect read
 * this module's editor-access annotation instead.
 */
package com.torneno.enduserreporting.miningprocess.security;

import com.torneno.enduserreporting.miningprocess.security.checkers.EndUserReportingMiningProcessSecurityChecker;
import com.torneno.processHq.security.ProcessInsightsSecurityChecker;
import com.torneno.security.securityCheckEnforcer.SecurityCheckAnnotationMetadata;
import com.torneno.security.securityCheckEnforcer.SecurityCheckEnforcerAspect;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.List;

import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;

@Aspect
public class EndUserReportingMiningProcessSecurityCheckEnforcerAspect
        extends SecurityCheckEnforcerAspect<EndUserReportingMiningProcessSecurityChecker<?>> {

    protected final List<EndUserReportingMiningProcessSecurityChecker<?>> checkers;

    public EndUserReportingMiningProcessSecurityCheckEnforcerAspect(
            final List<EndUserReportingMiningProcessSecurityChecker<?>> checkers) {
        // Wrapped read-only so callers of getSecurityCheckers cannot add or remove checkers. The
        // wrapper is a view, so changes to the list passed in would still show through.
        this.checkers = Collections.unmodifiableList(checkers);
    }

    @Override
    public List<EndUserReportingMiningProcessSecurityChecker<?>> getSecurityCheckers() {
        return checkers;
    }

    /**
     * Matches execution of any method, with any arguments, on any type in the service package or
     * its subpackages.
     */
    @Pointcut("execution(* com.torneno.enduserreporting.miningprocess.service..*.*(..))")
    public void packagePointCut() {
    }

    @Override
    public SecurityCheckAnnotationMetadata getAnnotationData(Method method) {
        try {
            return ProcessInsightsSecurityChecker.getAnnotationData(method);
        } catch (UnsupportedOperationException e) {
            return getSsaLibraryObjectAnnotationMetadata(method);
        }
    }

    private SecurityCheckAnnotationMetadata getSsaLibraryObjectAnnotationMetadata(Method method) {
        if (method.isAnnotationPresent(RequiresEditorAccessToSsaLibraryObject.class)) {
            final RequiresEditorAccessToSsaLibraryObject editorAccessToSsaLibraryObject =
                    method.getAnnotation(RequiresEditorAccessToSsaLibraryObject.class);
            return new EndUserReportingMiningProcessSecurityCheckAnnotationMetadata(
                    editorAccessToSsaLibraryObject.securityChecker(),
                    editorAccessToSsaLibraryObject.parameterIndex(),
                    editorAccessToSsaLibraryObject.enforceBeforeMethodExecution());
        }
        throw noSecurityCheckException(method);
    }
}
