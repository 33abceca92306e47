// Stand-in for the host platform's parsed source-table URN, written from the project's callers.
package com.torneno.record.sources.urn;

import com.torneno.rdbms.datasource.DatabaseType;
import com.torneno.record.sources.RecordSourceType;

/** A record source's uuid taken apart (see {@link SourceTableUrnParser} for the format). */
public final class SourceTableUrn {

  private final RecordSourceType sourceType;
  private final DatabaseType databaseType;
  private final String sourceSystemKey;
  private final String tableName;

  SourceTableUrn(RecordSourceType sourceType, DatabaseType databaseType, String sourceSystemKey, String tableName) {
    this.sourceType = sourceType;
    this.databaseType = databaseType;
    this.sourceSystemKey = sourceSystemKey;
    this.tableName = tableName;
  }

  public RecordSourceType getSourceType() {
    return sourceType;
  }

  /** The database's type; null for a source that is no database table. */
  public DatabaseType getDatabaseType() {
    return databaseType;
  }

  /** The system the data is read through: a data source key such as {@code jdbc/Sales}, or the whole uuid. */
  public String getSourceSystemKey() {
    return sourceSystemKey;
  }

  /** Whether the table lives in the platform's own database. */
  public boolean isPlatformDatabase() {
    return SourceTableUrnParser.PLATFORM_DATA_SOURCE_KEY.equals(sourceSystemKey);
  }

  /** For a table read through a connected system, that system's name; otherwise null. */
  public String getConnectedSystemName() {
    return sourceSystemKey != null && sourceSystemKey.startsWith(SourceTableUrnParser.CONNECTED_SYSTEM_KEY_PREFIX)
        ? sourceSystemKey.substring(SourceTableUrnParser.CONNECTED_SYSTEM_KEY_PREFIX.length())
        : null;
  }

  @Override
  public String toString() {
    return "SourceTableUrn[" + sourceType + ", " + databaseType + ", " + sourceSystemKey + ", " + tableName + "]";
  }
}
