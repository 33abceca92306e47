// Stand-in for the host platform's process-insights security checker base, written from the project's callers.
package com.torneno.processHq.security;

import com.torneno.exceptions.InsufficientPrivilegesException;
import com.torneno.exceptions.ObjectNotFoundException;
import com.torneno.miningdatasync.data.MiningProcess;
import com.torneno.miningdatasync.data.MiningProcessSecurityService;
import com.torneno.security.acl.Roles;
import com.torneno.security.securityCheckEnforcer.SecurityCheckAnnotationMetadata;
import com.torneno.security.securityCheckEnforcer.SecurityChecker;

import java.lang.reflect.Method;

/**
 * Base of the checkers that guard objects belonging to a mining process. {@link #check} hands the object and
 * the annotation's data to {@link #enforceSecurity}; a subclass either checks there itself or calls
 * {@link #checkUserHasRolePrivilegesForProcess}, which finds the object's process through
 * {@link #getMiningProcess} and requires the annotation's role on it.
 *
 * @param <T> the type of object the checker finds a process for
 */
public abstract class ProcessInsightsSecurityChecker<T> implements SecurityChecker {

  protected final MiningProcessSecurityService miningProcessSecurityService;

  protected ProcessInsightsSecurityChecker(MiningProcessSecurityService miningProcessSecurityService) {
    this.miningProcessSecurityService = miningProcessSecurityService;
  }

  @Override
  public void check(Object contextObject, SecurityCheckAnnotationMetadata annotationMetadata)
      throws InsufficientPrivilegesException, ObjectNotFoundException {
    if (!(annotationMetadata instanceof ProcessInsightsSecurityAnnotationMetadata processMetadata)) {
      throw new IllegalArgumentException(getClass().getSimpleName() + " needs process-insights annotation data, got "
          + annotationMetadata);
    }
    enforceSecurity(contextObject, processMetadata);
  }

  public abstract void enforceSecurity(Object contextObject, ProcessInsightsSecurityAnnotationMetadata annotationMetadata)
      throws InsufficientPrivilegesException, ObjectNotFoundException;

  /** The mining process the object belongs to. */
  public abstract MiningProcess getMiningProcess(T contextObject) throws InsufficientPrivilegesException;

  /**
   * Requires the annotation's role on the process of {@code contextObject} (cast to {@code contextType}).
   * An object without a process is refused.
   */
  protected void checkUserHasRolePrivilegesForProcess(Object contextObject, Class<T> contextType,
                                                      ProcessInsightsSecurityAnnotationMetadata annotationMetadata)
      throws InsufficientPrivilegesException, ObjectNotFoundException {
    MiningProcess miningProcess = getMiningProcess(contextType.cast(contextObject));
    if (miningProcess == null) {
      throw new InsufficientPrivilegesException("No mining process found for " + contextObject);
    }
    if (miningProcessSecurityService == null) {
      throw new IllegalStateException(getClass().getSimpleName() + " has no mining process security service");
    }
    miningProcessSecurityService.checkUserHasRolePrivilegesForProcess(miningProcess, annotationMetadata.requiredRole());
  }

  /**
   * The process-insights security annotation on the method; UnsupportedOperationException when it has none
   * (so an aspect may try other annotations).
   */
  public static ProcessInsightsSecurityAnnotationMetadata getAnnotationData(Method method) {
    RequiresViewerPrivilegesForProcess viewer = method.getAnnotation(RequiresViewerPrivilegesForProcess.class);
    if (viewer != null) {
      return new ProcessInsightsSecurityAnnotationMetadata(viewer.securityChecker(), viewer.parameterIndex(),
          viewer.enforceBeforeMethodExecution(), Roles.MINING_PROCESS_VIEWER);
    }
    throw new UnsupportedOperationException("No process-insights security annotation on "
        + method.getDeclaringClass().getName() + "#" + method.getName());
  }
}
