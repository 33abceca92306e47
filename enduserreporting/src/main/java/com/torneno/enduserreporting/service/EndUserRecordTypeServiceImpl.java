/*
 * Counts the self-service analytics record types for usage stats. Metadata rows from the lookup
 * become EndUserRecordSourceInfo objects. The HIDE override count is taken before the list is
 * filtered down to visible types. Icons are then resolved for RDBMS tables only, because the
 * database type comes from the icon. Every count is then grouped from that filtered list, and
 * every DatabaseType is first given 0 so that the builder's get calls never unbox a null.
 */
package com.torneno.enduserreporting.service;

import com.torneno.enduserreporting.metrics.EndUserRecordTypeStats;
import com.torneno.enduserreporting.records.SelfServiceAnalyticsRecordLookup;
import com.torneno.processhqrecord.model.ShowInDataFabricOverride;
import com.torneno.rdbms.datasource.DatabaseType;
import com.torneno.record.sources.RecordSourceType;
import com.torneno.record.sources.icons.AppianDefaultDatabaseSourceIcon;
import com.torneno.record.sources.icons.RecordDatabaseSourceIcon;
import com.torneno.record.sources.icons.RecordSourceIconProvider;
import com.torneno.record.sources.icons.RecordSourceIconProviderProvider;
import com.torneno.record.sources.icons.SourceIcon;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

public class EndUserRecordTypeServiceImpl implements EndUserRecordTypeService {

  private final SelfServiceAnalyticsRecordLookup selfServiceAnalyticsRecordLookup;
  private final RecordSourceIconProviderProvider recordSourceIconProviderProvider;

  public EndUserRecordTypeServiceImpl(SelfServiceAnalyticsRecordLookup selfServiceAnalyticsRecordLookup, RecordSourceIconProviderProvider recordSourceIconProviderProvider) {
    this.selfServiceAnalyticsRecordLookup = selfServiceAnalyticsRecordLookup;
    this.recordSourceIconProviderProvider = recordSourceIconProviderProvider;
  }

  @Override
  public EndUserRecordTypeStats getEndUserRecordTypeStats(boolean isMetricsRequest) {
    // Each row is an Object[] that the EndUserRecordSourceInfo constructor reads by position.
    List<EndUserRecordSourceInfo> sourceInfos = selfServiceAnalyticsRecordLookup.getEndUserSourceMetadataForRole(Optional.empty(), false, isMetricsRequest)
            .stream()
            .map(EndUserRecordSourceInfo::new)
            .collect(Collectors.toList());

    //The visibility override takes precedence when computing definitive visibility. Apply the HIDE override first.
    long numHiddenInDataFabricOverrideRecordTypes = sourceInfos.stream().filter(sourceInfo -> sourceInfo.showInDataFabricOverride == ShowInDataFabricOverride.HIDE_IN_DATA_FABRIC).count();
    // Keeps SHOW overrides, and NO_OVERRIDE entries only when their visibility flag is set. For
    // example, rows (HIDE), (SHOW, false), (NO_OVERRIDE, true) and (NO_OVERRIDE, false) give a
    // hidden count of 1 and leave 2 entries. The hidden count must be taken before this step
    // because it removes every HIDE entry.
    sourceInfos = sourceInfos.stream().filter(sourceInfo ->
                    sourceInfo.showInDataFabricOverride == ShowInDataFabricOverride.SHOW_IN_DATA_FABRIC ||
                            (sourceInfo.showInDataFabricOverride == ShowInDataFabricOverride.NO_OVERRIDE && sourceInfo.isVisibleInDataFabric)
    ).toList();

    // Only RDBMS tables get an icon; other source types keep a null sourceIcon. The grouping below
    // casts every RDBMS icon that is not the default database icon to RecordDatabaseSourceIcon, so
    // the provider must return that type for such tables.
    sourceInfos.stream()
            .filter(sourceInfo -> sourceInfo.sourceType == RecordSourceType.RDBMS_TABLE)
            .forEach(sourceInfo -> {
              // getIcon stores the icon in the entry as well as returning it.
              sourceInfo.sourceIcon = sourceInfo.getIcon(recordSourceIconProviderProvider);
            });

    //RDBMS Type mapping to number of record types of that type
    Map<DatabaseType, Long> countByDatabaseType = sourceInfos.stream()
            .filter(sourceInfo -> sourceInfo.sourceType == RecordSourceType.RDBMS_TABLE && !(sourceInfo.sourceIcon instanceof AppianDefaultDatabaseSourceIcon))
            .map(sourceInfo -> (RecordDatabaseSourceIcon) sourceInfo.sourceIcon)
            .collect(Collectors.groupingBy(RecordDatabaseSourceIcon::getDatabaseType, Collectors.counting()));

    //Ensure that all database types are present, even if they have a count of 0.
    Arrays.stream(DatabaseType.values()).forEach(dbType -> countByDatabaseType.putIfAbsent(dbType, 0L));

    //Appian default database record types are counted as a single total, not per database type.
    long numAppianDb = sourceInfos.stream()
            .filter(sourceInfo -> sourceInfo.sourceType == RecordSourceType.RDBMS_TABLE && sourceInfo.sourceIcon instanceof AppianDefaultDatabaseSourceIcon)
            .collect(Collectors.counting());

    //RecordSource Type mapping to number of record types of that type
    Map<RecordSourceType, Long> numRecordsBySourceType = sourceInfos.stream()
            .collect(Collectors.groupingBy(sourceInfo -> sourceInfo.sourceType, Collectors.counting()));

    // Source types missing from the grouping default to 0. EXPRESSION feeds the xbr count and
    // CONNECTED_SYSTEM feeds the Salesforce count.
    long numXbrRecordTypes = numRecordsBySourceType.getOrDefault(RecordSourceType.EXPRESSION, 0L);
    long numSalesforceRecordTypes = numRecordsBySourceType.getOrDefault(RecordSourceType.CONNECTED_SYSTEM, 0L);

    // After filtering, every kept NO_OVERRIDE entry already has its flag set. Entries forced
    // visible by a SHOW override are counted separately below.
    long numVisibleInDataFabricRecordTypes = sourceInfos.stream().filter(sourceInfo -> sourceInfo.isVisibleInDataFabric && sourceInfo.showInDataFabricOverride == ShowInDataFabricOverride.NO_OVERRIDE).count();
    // Counted from the filtered list; SHOW entries always survive the filter.
    long numShowInDataFabricOverrideRecordTypes = sourceInfos.stream().filter(sourceInfo -> sourceInfo.showInDataFabricOverride == ShowInDataFabricOverride.SHOW_IN_DATA_FABRIC).count();

    // MYSQL includes AURORA_MYSQL
    return EndUserRecordTypeStats.builder()
            .numSsaRecordTypes(sourceInfos.size())
            .numMariaDbRecordTypes(countByDatabaseType.get(DatabaseType.MARIADB))
            .numMysqlRecordTypes(countByDatabaseType.get(DatabaseType.MYSQL) + countByDatabaseType.get(DatabaseType.AURORA_MYSQL))
            .numOracleRecordTypes(countByDatabaseType.get(DatabaseType.ORACLE))
            .numPostgresqlRecordTypes(countByDatabaseType.get(DatabaseType.POSTGRESQL))
            .numSqlServerRecordTypes(countByDatabaseType.get(DatabaseType.SQLSERVER))
            .numDb2RecordTypes(countByDatabaseType.get(DatabaseType.DB2))
            .numAppianDbRecordTypes(numAppianDb)
            .numSfRecordTypes(numSalesforceRecordTypes)
            .numXbrRecordTypes(numXbrRecordTypes)
            .numVisibleInDataFabricRecordTypes(numVisibleInDataFabricRecordTypes)
            .numShowInDataFabricOverrideRecordTypes(numShowInDataFabricOverrideRecordTypes)
            .numHideInDataFabricOverrideRecordTypes(numHiddenInDataFabricOverrideRecordTypes)
            .build();
  }

  /**
   * One metadata row in typed form. The fields are read directly by the outer class, and
   * sourceIcon stays null until getIcon fills it.
   */
  private static class EndUserRecordSourceInfo {
    String uuid;
    String name;
    RecordSourceType sourceType;
    String sourceUuid;
    SourceIcon sourceIcon;
    boolean hasEventsCfg;
    boolean isVisibleInDataFabric;
    ShowInDataFabricOverride showInDataFabricOverride;

    /**
     * The row needs at least eight elements. Elements 2 and 7 must be boxed Byte values and
     * element 6 a Boolean, or the casts throw ClassCastException. Element 4 is not read, and any
     * non-null element 5 sets hasEventsCfg.
     */
    EndUserRecordSourceInfo(Object[] metadata) {
      uuid                        = (String) metadata[0];
      name                        = (String) metadata[1];
      sourceType                  = RecordSourceType.getByCode((byte) metadata[2]);
      sourceUuid                  = (String) metadata[3];
      hasEventsCfg                = metadata[5] != null;
      isVisibleInDataFabric       = (boolean) metadata[6];
      showInDataFabricOverride    = ShowInDataFabricOverride.getOverrideByByte((byte) metadata[7]);
    }

    /**
     * Lazily resolves and caches the icon: a second call returns the stored icon without asking
     * the provider again. A null from the provider is not cached, so the next call looks it up
     * again.
     */
    SourceIcon getIcon(RecordSourceIconProviderProvider sourceIconProviderProvider) {
      if (sourceIcon != null) {
        return sourceIcon;
      }
      RecordSourceIconProvider recordSourceIconProvider = sourceIconProviderProvider.getRecordSourceIconProvider(uuid, sourceType, sourceUuid);
      sourceIcon = recordSourceIconProvider.get(sourceUuid, true);
      return sourceIcon;
    }
  }
}
