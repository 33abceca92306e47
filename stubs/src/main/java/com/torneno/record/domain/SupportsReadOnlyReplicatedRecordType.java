// Stand-in for the host platform's read-only view of a replicated record type, written from the project's callers.
package com.torneno.record.domain;

import com.torneno.record.sources.ReadOnlyRecordSource;

import java.util.List;

/** A record type whose data is replicated, as its readers see it. */
public interface SupportsReadOnlyReplicatedRecordType extends RecordTypeUniqueIdentifier {

  /** Whether the record type is offered in the data fabric (reports, dashboards, the catalog). */
  boolean getIsVisibleInDataFabric();

  /** The actions shown on the record list. */
  List<? extends ReadOnlyRecordAction> getRecordListActionCfgsReadOnly();

  /** The actions shown on a related record. */
  List<? extends ReadOnlyRecordAction> getRelatedActionCfgsReadOnly();

  /** Where the record type's data comes from. */
  ReadOnlyRecordSource getSourceConfiguration();
}
