// Stand-in for the host platform's security-check annotation data, written from the project's callers.
package com.torneno.security.securityCheckEnforcer;

/** What a security-check annotation on a method says: which checker to run, on what, and when. */
public interface SecurityCheckAnnotationMetadata {

  /** The class of the checker bean to run. */
  Class<? extends SecurityChecker> securityChecker();

  /** Index of the method argument checked before the call. */
  int parameterIndex();

  /** True: check the argument before the call; false: check the result after it. */
  boolean enforceBeforeMethodExecution();
}
