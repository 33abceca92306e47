// Stand-in for the host platform: only what the project calls.
package com.torneno.rdbms.datasource;

/** The kinds of relational databases the platform talks to. The primary data source is PostgreSQL. */
public enum DatabaseType {
  POSTGRESQL,
  ORACLE,
  SQLSERVER,
  DB2,
  MYSQL,
  AURORA_MYSQL,
  MARIADB
}
