// Stand-in for the host platform's type naming: only what this project calls.
package com.torneno.config.xsd;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import javax.xml.namespace.QName;

import com.torneno.core.expr.portable.Type;

/** The qualified type name of a Java class that stands for an expression type. */
public final class TypeQNameUtil {

  private TypeQNameUtil() {
  }

  /**
   * The class's public static {@code QNAME} field when it has one, else the class's simple name in the
   * platform namespace.
   */
  public static QName getQName(Class<?> javaClass) {
    try {
      Field field = javaClass.getField("QNAME");
      if (Modifier.isStatic(field.getModifiers()) && field.getType() == QName.class) {
        return (QName) field.get(null);
      }
    } catch (NoSuchFieldException | IllegalAccessException e) {
      // no QNAME field: fall through
    }
    return new QName(Type.NAMESPACE, javaClass.getSimpleName());
  }
}
