// Stand-in for the host platform's icon of a database-table source, written from the project's callers.
package com.torneno.record.sources.icons;

import com.torneno.rdbms.datasource.DatabaseType;

import java.util.Locale;
import java.util.Objects;

/** The icon of a record type whose source is a table in a database of a known type. */
public class RecordDatabaseSourceIcon implements SourceIcon {

  private final DatabaseType databaseType;
  private final String sourceSystemKey;

  /**
   * @param databaseType the database's type
   * @param sourceSystemKey the data source the table is read through (e.g. {@code jdbc/Sales})
   */
  public RecordDatabaseSourceIcon(DatabaseType databaseType, String sourceSystemKey) {
    this.databaseType = Objects.requireNonNull(databaseType, "databaseType");
    this.sourceSystemKey = sourceSystemKey;
  }

  public DatabaseType getDatabaseType() {
    return databaseType;
  }

  /** The data source the table is read through. */
  public String getSourceSystemKey() {
    return sourceSystemKey;
  }

  @Override
  public String getUri(boolean darkTheme) {
    return SourceIcon.iconUri("database_source_" + databaseType.name().toLowerCase(Locale.ROOT), darkTheme);
  }

  @Override
  public String getCaption(Locale locale) {
    return databaseTypeName() + " database" + (sourceSystemKey == null ? "" : " (" + sourceSystemKey + ")");
  }

  @Override
  public String getDisplayName(Locale locale) {
    return databaseTypeName();
  }

  /** The usual written name of the database type, e.g. "PostgreSQL". */
  protected String databaseTypeName() {
    switch (databaseType.name()) {
      case "POSTGRESQL": return "PostgreSQL";
      case "MYSQL": return "MySQL";
      case "AURORA_MYSQL": return "Aurora MySQL";
      case "MARIADB": return "MariaDB";
      case "ORACLE": return "Oracle";
      case "SQLSERVER": return "SQL Server";
      case "DB2": return "Db2";
      default: return databaseType.name();
    }
  }

  @Override
  public boolean equals(Object o) {
    return o != null && o.getClass() == getClass() && ((RecordDatabaseSourceIcon) o).databaseType == databaseType
        && Objects.equals(((RecordDatabaseSourceIcon) o).sourceSystemKey, sourceSystemKey);
  }

  @Override
  public int hashCode() {
    return Objects.hash(getClass(), databaseType, sourceSystemKey);
  }
}
