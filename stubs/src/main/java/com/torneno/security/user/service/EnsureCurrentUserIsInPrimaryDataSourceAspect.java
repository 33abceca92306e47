// Stand-in for the host platform: only what the project calls.
package com.torneno.security.user.service;

import com.torneno.security.auth.SecurityContextProvider;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;

/**
 * Before a method annotated {@link RequiresCurrentUserInPrimaryDataSource}, reads the current user
 * from {@code usr} again (InvalidUserException when the row is gone). Active where Spring's
 * AspectJ auto-proxying is enabled.
 */
@Aspect
public class EnsureCurrentUserIsInPrimaryDataSourceAspect {
  private final SecurityContextProvider securityContextProvider;

  public EnsureCurrentUserIsInPrimaryDataSourceAspect(SecurityContextProvider securityContextProvider) {
    this.securityContextProvider = securityContextProvider;
  }

  @Before("@annotation(requirement)")
  public void ensureCurrentUser(RequiresCurrentUserInPrimaryDataSource requirement) {
    securityContextProvider.refresh();
  }

  /** The method needs the current user's row in the primary data source. */
  @Retention(RetentionPolicy.RUNTIME)
  @Target(ElementType.METHOD)
  public @interface RequiresCurrentUserInPrimaryDataSource {
  }
}
