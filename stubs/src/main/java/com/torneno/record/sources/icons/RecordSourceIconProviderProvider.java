// Stand-in for the host platform's chooser of record source icon providers, written from the project's callers.
package com.torneno.record.sources.icons;

import com.torneno.record.sources.RecordSourceType;
import com.torneno.record.sources.urn.SourceTableUrn;
import com.torneno.record.sources.urn.SourceTableUrnParser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

/**
 * Picks the icon provider for a record type's source by its source type. Database tables get a
 * {@link RecordDatabaseSourceIcon} carrying the database's type (the platform's own database has its own
 * icon subclass, and a database reached through a connected system a {@link ConnectedSystemDatabaseIcon});
 * web services and connected systems get their fixed icons.
 */
public class RecordSourceIconProviderProvider {

  private final SourceTableUrnParser sourceTableUrnParser;
  private final Supplier<RecordSourceNameProvider> recordSourceNameProvider;

  /**
   * @param recordSourceNameProvider names the sources in {@link #getRecordSourceIconBatchForPhq} (looked up
   *     when first needed)
   */
  public RecordSourceIconProviderProvider(SourceTableUrnParser sourceTableUrnParser,
                                          Supplier<RecordSourceNameProvider> recordSourceNameProvider) {
    this.sourceTableUrnParser = sourceTableUrnParser;
    this.recordSourceNameProvider = recordSourceNameProvider;
  }

  /** The icon provider for a record type whose source has this type (and uuid). */
  public RecordSourceIconProvider getRecordSourceIconProvider(String recordTypeUuid, RecordSourceType sourceType,
                                                              String sourceUuid) {
    if (sourceType == null) {
      throw new IllegalArgumentException("Record type " + recordTypeUuid + " has no source type");
    }
    switch (sourceType) {
      case RDBMS_TABLE:
        return this::getDatabaseIcon;
      case EXPRESSION:
        return (uuid, unavailableIfUnreadable) -> BasicSourceIcon.EXPRESSION;
      case CONNECTED_SYSTEM:
        return (uuid, unavailableIfUnreadable) -> BasicSourceIcon.CONNECTED_SYSTEM;
      default:
        throw new IllegalArgumentException("No source icons for source type " + sourceType);
    }
  }

  /**
   * For each record type (the three lists run in parallel), its source's icon and name: record type uuid ->
   * {SourceIcon, source name}.
   */
  public Map<String, Object[]> getRecordSourceIconBatchForPhq(List<String> recordTypeUuids,
                                                              List<RecordSourceType> recordSourceTypes,
                                                              List<String> recordSourceUuids,
                                                              boolean unavailableIfUnreadable) {
    if (recordTypeUuids.size() != recordSourceTypes.size() || recordTypeUuids.size() != recordSourceUuids.size()) {
      throw new IllegalArgumentException("Record type uuids, source types and source uuids must be as many");
    }
    RecordSourceNameProvider nameProvider = recordSourceNameProvider.get();
    Map<String, Object[]> iconsAndNames = new HashMap<>();
    for (int i = 0; i < recordTypeUuids.size(); i++) {
      String recordTypeUuid = recordTypeUuids.get(i);
      SourceIcon icon = getRecordSourceIconProvider(recordTypeUuid, recordSourceTypes.get(i), recordSourceUuids.get(i))
          .get(recordSourceUuids.get(i), unavailableIfUnreadable);
      iconsAndNames.put(recordTypeUuid, new Object[] {icon, nameProvider.getSourceNameForIcon(icon)});
    }
    return iconsAndNames;
  }

  private SourceIcon getDatabaseIcon(String sourceUuid, boolean unavailableIfUnreadable) {
    SourceTableUrn urn;
    try {
      urn = sourceTableUrnParser.parse(RecordSourceType.RDBMS_TABLE, sourceUuid);
    } catch (IllegalArgumentException e) {
      if (unavailableIfUnreadable) {
        return UnavailableSourceIcon.getInstance();
      }
      throw e;
    }
    if (urn.isPlatformDatabase()) {
      return new AppianDefaultDatabaseSourceIcon(urn.getDatabaseType(), urn.getSourceSystemKey());
    }
    String connectedSystemName = urn.getConnectedSystemName();
    if (connectedSystemName != null) {
      return new ConnectedSystemDatabaseIcon(urn.getDatabaseType(), urn.getSourceSystemKey(), connectedSystemName);
    }
    return new RecordDatabaseSourceIcon(urn.getDatabaseType(), urn.getSourceSystemKey());
  }
}
