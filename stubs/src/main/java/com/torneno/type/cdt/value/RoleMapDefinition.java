// Stand-in for the host platform's generated CDT classes: only what this project (and the start) calls.
package com.torneno.type.cdt.value;

import java.util.List;

import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.portable.cdt.RoleMapDefinitionConstants;

/**
 * A role map, as expressions see it (record type {@link RoleMapDefinitionConstants#QNAME}): entries
 * (list of RoleMapEntry), inherit (boolean) and defaultForAllUsers (text).
 */
public class RoleMapDefinition extends GeneratedCdt {

  public RoleMapDefinition() {
    super(RoleMapDefinitionConstants.QNAME);
  }

  /** From a RoleMapDefinition record or a map with the same keys. */
  public RoleMapDefinition(Value<?> value) {
    super(RoleMapDefinitionConstants.QNAME, value);
  }

  public void setEntries(List<RoleMapEntry> entries) {
    setCdtListField("entries", entries);
  }

  public void setInherit(Boolean inherit) {
    setField("inherit", inherit);
  }

  public void setDefaultForAllUsers(String defaultForAllUsers) {
    setField("defaultForAllUsers", defaultForAllUsers);
  }
}
