// Stand-in for the host platform's icon of a database reached through a connected system, written from the project's callers.
package com.torneno.record.sources.icons;

import com.torneno.rdbms.datasource.DatabaseType;

import java.util.Locale;

/** A database-table source read through a connected system; it is shown under the connected system's name. */
public class ConnectedSystemDatabaseIcon extends RecordDatabaseSourceIcon {

  private final String connectedSystemName;

  public ConnectedSystemDatabaseIcon(DatabaseType databaseType, String sourceSystemKey, String connectedSystemName) {
    super(databaseType, sourceSystemKey);
    this.connectedSystemName = connectedSystemName;
  }

  @Override
  public String getUri(boolean darkTheme) {
    return SourceIcon.iconUri("connected_system_database_source", darkTheme);
  }

  @Override
  public String getCaption(Locale locale) {
    return connectedSystemName + " (" + databaseTypeName() + " connected system)";
  }

  @Override
  public String getDisplayName(Locale locale) {
    return connectedSystemName;
  }
}
