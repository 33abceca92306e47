// Stand-in for the host platform's opt-out marker for annotation-based security checks, written from the project's callers.
package com.torneno.security.securityCheckEnforcer;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * On a method, or on a class for all its methods: {@link SecurityCheckEnforcerAspect} lets the call pass
 * without a check (the method does its own).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.TYPE})
public @interface SkipAnnotationBasedSecurityCheck {
}
