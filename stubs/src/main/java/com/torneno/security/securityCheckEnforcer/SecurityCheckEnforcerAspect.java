// Stand-in for the host platform's security-check enforcer aspect base, written from the project's callers.
package com.torneno.security.securityCheckEnforcer;

import java.lang.reflect.Method;
import java.util.List;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.reflect.MethodSignature;
import org.springframework.aop.support.AopUtils;
import org.springframework.core.annotation.AnnotatedElementUtils;

/**
 * Base of the security-check aspects. A subclass is an {@code @Aspect} bean that declares the pointcut
 * {@code packagePointCut()}, the checker beans ({@link #getSecurityCheckers()}) and how a method's
 * annotation reads ({@link #getAnnotationData(Method)}). Spring AOP (auto-proxying must be on, e.g.
 * {@code @EnableAspectJAutoProxy}) then runs {@link #enforce} around every method the pointcut matches:
 * <ul>
 *   <li>a method, or its class, marked {@link SkipAnnotationBasedSecurityCheck} runs unchecked;</li>
 *   <li>otherwise the annotation's checker runs on the argument at the annotation's index before the
 *   call, or on the result after it; what it throws reaches the caller;</li>
 *   <li>a method with no security annotation at all is refused ({@link #noSecurityCheckException}).</li>
 * </ul>
 *
 * @param <C> the checker type the subclass collects
 */
public abstract class SecurityCheckEnforcerAspect<C extends SecurityChecker> {

  /** The checker beans; the one an annotation names is found by its class. */
  public abstract List<C> getSecurityCheckers();

  /** Reads the method's security annotation; throws {@link #noSecurityCheckException} when it has none. */
  public abstract SecurityCheckAnnotationMetadata getAnnotationData(Method method);

  /** Named pointcut the subclass declares with {@code @Pointcut}; it selects the methods checked. */
  public abstract void packagePointCut();

  @Around("packagePointCut()")
  public Object enforce(ProceedingJoinPoint joinPoint) throws Throwable {
    Method method = ((MethodSignature) joinPoint.getSignature()).getMethod();
    Object target = joinPoint.getTarget();
    Class<?> targetClass = target == null ? method.getDeclaringClass() : AopUtils.getTargetClass(target);
    // Through an interface proxy the signature names the interface method: the annotations sit on the
    // implementing class's method.
    method = AopUtils.getMostSpecificMethod(method, targetClass);
    if (isSkipped(method, targetClass)) {
      return joinPoint.proceed();
    }
    SecurityCheckAnnotationMetadata metadata = getAnnotationData(method);
    if (metadata == null) {
      throw noSecurityCheckException(method);
    }
    SecurityChecker checker = findChecker(metadata.securityChecker(), method);
    if (metadata.enforceBeforeMethodExecution()) {
      Object[] args = joinPoint.getArgs();
      int index = metadata.parameterIndex();
      if (index < 0 || index >= args.length) {
        throw new IllegalStateException("Security check on " + describe(method) + " names argument " + index
            + " but the method takes " + args.length);
      }
      checker.check(args[index], metadata);
      return joinPoint.proceed();
    }
    Object result = joinPoint.proceed();
    checker.check(result, metadata);
    return result;
  }

  /** The error for a method that carries no security annotation and is not marked to skip the check. */
  protected RuntimeException noSecurityCheckException(Method method) {
    return new SecurityException("No security check is declared for " + describe(method)
        + "; annotate it with a security-check annotation or with @"
        + SkipAnnotationBasedSecurityCheck.class.getSimpleName());
  }

  private static boolean isSkipped(Method method, Class<?> targetClass) {
    return AnnotatedElementUtils.hasAnnotation(method, SkipAnnotationBasedSecurityCheck.class)
        || AnnotatedElementUtils.hasAnnotation(targetClass, SkipAnnotationBasedSecurityCheck.class)
        || AnnotatedElementUtils.hasAnnotation(method.getDeclaringClass(), SkipAnnotationBasedSecurityCheck.class);
  }

  private SecurityChecker findChecker(Class<? extends SecurityChecker> checkerClass, Method method) {
    if (checkerClass == null) {
      throw new IllegalStateException("The security annotation on " + describe(method) + " names no checker");
    }
    for (C checker : getSecurityCheckers()) {
      if (checkerClass.isInstance(checker)) {
        return checker;
      }
    }
    throw new IllegalStateException("No " + checkerClass.getName() + " bean is among the checkers of "
        + getClass().getSimpleName() + " (needed by " + describe(method) + ")");
  }

  private static String describe(Method method) {
    return method.getDeclaringClass().getName() + "#" + method.getName();
  }
}
