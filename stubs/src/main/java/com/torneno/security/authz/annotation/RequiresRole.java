// Stand-in for the host platform: only what the project calls. Not enforced by the stand-ins.
package com.torneno.security.authz.annotation;

import com.torneno.security.authz.SystemRole;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Declares the system roles a caller needs; a method's annotation replaces its interface's. */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.METHOD})
public @interface RequiresRole {
  SystemRole[] value();

  boolean allowForSysAdmins() default false;
}
