// Stand-in for the host platform's generated CDT classes: only what this project (and the start) calls.
package com.torneno.type.cdt.value;

import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.portable.cdt.DesignerDtoRecordRelationshipCfgConstants;

/**
 * A relationship of a record type, as expressions see it (record type
 * {@link DesignerDtoRecordRelationshipCfgConstants#QNAME}): uuid, relationshipName, targetRecordTypeUuid.
 */
public class DesignerDtoRecordRelationshipCfg extends GeneratedCdt {

  /** From a DesignerDtoRecordRelationshipCfg record or a map with the same keys. */
  public DesignerDtoRecordRelationshipCfg(Value<?> value) {
    super(DesignerDtoRecordRelationshipCfgConstants.QNAME, value);
  }

  public String getUuid() {
    return getText("uuid");
  }

  public String getTargetRecordTypeUuid() {
    return getText("targetRecordTypeUuid");
  }
}
