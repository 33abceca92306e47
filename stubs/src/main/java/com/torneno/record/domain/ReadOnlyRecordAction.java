// Stand-in for the host platform's read-only record action, written from the project's callers.
package com.torneno.record.domain;

/** An action configured on a record type (a record list action or a related action). */
public interface ReadOnlyRecordAction {
  String getUuid();
}
