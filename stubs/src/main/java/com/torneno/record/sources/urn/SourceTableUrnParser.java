// Stand-in for the host platform's source-table URN parser, written from the project's callers.
package com.torneno.record.sources.urn;

import com.torneno.rdbms.datasource.DatabaseType;
import com.torneno.record.sources.RecordSourceType;

import java.util.Locale;

/**
 * Takes a record source's uuid apart. A database table ({@link RecordSourceType#RDBMS_TABLE}) has the uuid
 * {@code rdbms:<DATABASE_TYPE>:<source system key>:<table>}, e.g. {@code rdbms:POSTGRESQL:jdbc/Sales:public.orders}.
 * The key {@value #PLATFORM_DATA_SOURCE_KEY} is the platform's own database; a key starting with
 * {@value #CONNECTED_SYSTEM_KEY_PREFIX} names a connected system ({@code cs/Warehouse}). Other source types'
 * uuids are opaque: the whole uuid is their source system key.
 */
public class SourceTableUrnParser {

  public static final String RDBMS_URN_PREFIX = "rdbms";
  public static final String PLATFORM_DATA_SOURCE_KEY = "jdbc/Platform";
  public static final String CONNECTED_SYSTEM_KEY_PREFIX = "cs/";

  /** IllegalArgumentException for a database-table uuid that does not have the format above. */
  public SourceTableUrn parse(RecordSourceType sourceType, String sourceUuid) {
    if (sourceType == null || sourceUuid == null) {
      throw new IllegalArgumentException("A source type and a source uuid are needed, got " + sourceType + ", " + sourceUuid);
    }
    if (sourceType != RecordSourceType.RDBMS_TABLE) {
      return new SourceTableUrn(sourceType, null, sourceUuid, null);
    }
    String[] parts = sourceUuid.split(":", 4);
    if (parts.length != 4 || !RDBMS_URN_PREFIX.equals(parts[0]) || parts[2].isEmpty() || parts[3].isEmpty()) {
      throw new IllegalArgumentException("Not a database table source uuid (" + RDBMS_URN_PREFIX
          + ":<DATABASE_TYPE>:<source system key>:<table>): " + sourceUuid);
    }
    DatabaseType databaseType;
    try {
      databaseType = DatabaseType.valueOf(parts[1].toUpperCase(Locale.ROOT));
    } catch (IllegalArgumentException e) {
      throw new IllegalArgumentException("Unknown database type in source uuid " + sourceUuid, e);
    }
    return new SourceTableUrn(sourceType, databaseType, parts[2], parts[3]);
  }
}
