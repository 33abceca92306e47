// Stand-in for the host platform's record field references: only what this project (and the start) calls.
package com.torneno.core.expr.portable.reference;

import com.torneno.core.data.RecordField;

/**
 * Resolves record field references to their data. This stand-in resolves a reference from what it
 * holds (the record type and the query info built from its relationship path and field uuid); a
 * subclass may add more.
 */
public class PortableRecordFieldDataSupplier {

  /** The supplier used for references made without one. */
  public static final PortableRecordFieldDataSupplier PLAIN = new PortableRecordFieldDataSupplier();

  public RecordFieldData getRecordFieldData(RecordField recordField) {
    return new RecordFieldData(recordField.getRecordTypeUuid(),
        RecordFieldData.queryInfoOf(recordField.getRelationshipPath(), recordField.getFieldUuid()));
  }
}
