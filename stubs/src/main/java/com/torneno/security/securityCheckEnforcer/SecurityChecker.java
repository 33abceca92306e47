// Stand-in for the host platform's annotation-driven security checker, written from the project's callers.
package com.torneno.security.securityCheckEnforcer;

import com.torneno.exceptions.InsufficientPrivilegesException;
import com.torneno.exceptions.ObjectNotFoundException;

/**
 * A check that {@link SecurityCheckEnforcerAspect} runs for a method whose annotation names this checker's
 * class. It gets the method argument the annotation points at (before the call) or the method's result
 * (after it), and throws when the current user may not go on.
 */
public interface SecurityChecker {

  void check(Object contextObject, SecurityCheckAnnotationMetadata annotationMetadata)
      throws InsufficientPrivilegesException, ObjectNotFoundException;
}
