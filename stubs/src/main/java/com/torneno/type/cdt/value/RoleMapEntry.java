// Stand-in for the host platform's generated CDT classes: only what this project (and the start) calls.
package com.torneno.type.cdt.value;

import javax.xml.namespace.QName;

import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.type.refs.UserOrGroup;

/**
 * One entry of a role map, as expressions see it (record type {@link #QNAME}): roleName (text),
 * userOrGroup (a variant holding a username or a group) and inherited (boolean).
 */
public class RoleMapEntry extends GeneratedCdt {

  public static final QName QNAME = new QName(Type.NAMESPACE, "RoleMapEntry");

  public RoleMapEntry() {
    super(QNAME);
  }

  /** From a RoleMapEntry record or a map with the same keys. */
  public RoleMapEntry(Value<?> value) {
    super(QNAME, value);
  }

  public void setRoleName(String roleName) {
    setField("roleName", roleName);
  }

  public void setUserOrGroup(UserOrGroup userOrGroup) {
    setField("userOrGroup", userOrGroup == null ? null : userOrGroup.toValue());
  }

  public void setInherited(Boolean inherited) {
    setField("inherited", inherited);
  }
}
