// Stand-in for the host platform's CDT constants: only what this project calls.
package com.torneno.core.expr.portable.cdt;

import javax.xml.namespace.QName;

import com.torneno.core.expr.portable.Type;

/** Names of the DesignerDtoRecordRelationshipCfg CDT (a relationship of a record type). */
public final class DesignerDtoRecordRelationshipCfgConstants {

  /** The record type of relationship configs: "uuid", "relationshipName", "targetRecordTypeUuid". */
  public static final QName QNAME = new QName(Type.NAMESPACE, "DesignerDtoRecordRelationshipCfg");

  private DesignerDtoRecordRelationshipCfgConstants() {
  }
}
