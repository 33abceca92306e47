// Stand-in for the host platform's record source types: only what this project calls.
package com.torneno.type.refs;

import javax.xml.namespace.QName;

import com.torneno.core.expr.portable.Type;

/**
 * The data type of a record type whose data is replicated (synced). {@code QNAME.toString()} is the
 * text stored in {@code record_type.src_type} for such record types:
 * {@code {urn:torneno:types}RecordsReplicaDataType}.
 */
public final class RecordsReplicaDataType {

  public static final QName QNAME = new QName(Type.NAMESPACE, "RecordsReplicaDataType");

  private RecordsReplicaDataType() {
  }
}
