// Stand-in for the host platform's process-viewer security annotation, written from the project's callers.
package com.torneno.processHq.security;

import com.torneno.security.securityCheckEnforcer.SecurityChecker;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The current user needs at least the viewer role on the mining process of the checked object. The named
 * checker finds that process; by default it checks the method's result after the call, or, with
 * {@code enforceBeforeMethodExecution = true}, the argument at {@code parameterIndex} before it.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface RequiresViewerPrivilegesForProcess {
  Class<? extends SecurityChecker> securityChecker();

  int parameterIndex() default 0;

  boolean enforceBeforeMethodExecution() default false;
}
