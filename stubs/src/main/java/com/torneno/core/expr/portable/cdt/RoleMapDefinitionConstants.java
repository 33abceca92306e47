// Stand-in for the host platform's CDT constants: only what this project calls.
package com.torneno.core.expr.portable.cdt;

import javax.xml.namespace.QName;

import com.torneno.core.expr.portable.Type;

/** Names of the RoleMapDefinition CDT. */
public final class RoleMapDefinitionConstants {

  /** The record type of role map definitions: "entries" (list of RoleMapEntry), "inherit", "defaultForAllUsers". */
  public static final QName QNAME = new QName(Type.NAMESPACE, "RoleMapDefinition");

  private RoleMapDefinitionConstants() {
  }
}
