// Stand-in for the host platform's record type identifier, written from the project's callers.
package com.torneno.record.domain;

/** Anything that names a record type by its uuid. */
public interface RecordTypeUniqueIdentifier {
  String getUuid();
}
