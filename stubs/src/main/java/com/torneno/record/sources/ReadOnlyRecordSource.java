// Stand-in for the host platform's read-only record source, written from the project's callers.
package com.torneno.record.sources;

/** The source of a record type (a row of {@code record_type_sources}). */
public interface ReadOnlyRecordSource {
  RecordSourceType getSourceType();

  /** The source's uuid; for a database table its URN, see {@code SourceTableUrnParser}. */
  String getSourceUuid();
}
