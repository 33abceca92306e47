// Stand-in for the host platform's icon of a table in the platform's own database, written from the project's callers.
package com.torneno.record.sources.icons;

import com.torneno.rdbms.datasource.DatabaseType;

import java.util.Locale;

/** A database-table source in the platform's own database: it has its own icon and name. */
public class AppianDefaultDatabaseSourceIcon extends RecordDatabaseSourceIcon {

  public AppianDefaultDatabaseSourceIcon(DatabaseType databaseType, String sourceSystemKey) {
    super(databaseType, sourceSystemKey);
  }

  @Override
  public String getUri(boolean darkTheme) {
    return SourceIcon.iconUri("platform_database_source", darkTheme);
  }

  @Override
  public String getCaption(Locale locale) {
    return "Platform database (" + databaseTypeName() + ")";
  }

  @Override
  public String getDisplayName(Locale locale) {
    return "Platform database";
  }
}
