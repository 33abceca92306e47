/*
 * Runtime-retained method annotation naming a checker class. The aspect reads it by reflection as
 * a fallback and copies its values, including the defaults 0 and true, into the metadata record.
 */
package com.torneno.enduserreporting.miningprocess.security;

import com.torneno.security.securityCheckEnforcer.SecurityChecker;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface RequiresEditorAccessToSsaLibraryObject {
    Class<? extends SecurityChecker> securityChecker();

    int parameterIndex() default 0;

    boolean enforceBeforeMethodExecution() default true;
}
