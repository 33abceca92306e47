/*
 * Builds the filter metadata that an expression function returns for the record types visible to
 * end users. eval reads the keyword arguments, times a single lookup that yields one row per
 * record type, and passes the rows to updateFilters. updateFilters walks the rows once to build
 * parallel lists and event counts, then fetches a batch of icons keyed by record type uuid. From
 * these it builds four results: a source-type filter, a source-name filter, an events filter and a
 * per-record-type map. The fetch time and the processing time are each logged to the metrics
 * object.
 */
package com.torneno.enduserreporting.fn;

import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.data.Variant;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.fn.KeywordedFunctionHelper;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.portable.environment.SettingsProvider;
import com.torneno.core.util.FluentImmutableDictionary;
import com.torneno.enduserreporting.metrics.DatasetCatalogPrometheusMetrics;
import com.torneno.enduserreporting.records.SelfServiceAnalyticsRecordLookup;
import com.torneno.processHq.branding.ProcessHqBrandingFacade;
import com.torneno.record.sources.RecordSourceType;
import com.torneno.record.sources.icons.RecordSourceIconProviderProvider;
import com.torneno.record.sources.icons.SourceIcon;
import com.google.common.base.Stopwatch;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.IntStream;

/**
 * Holds no per-call state: every eval works only on locals, so the collaborators set in the
 * constructor are the only fields shared between calls.
 */
public class GetEndUserRecordTypeSourceMetadataFunction extends Function {

  private static final String FN_NAME = "getEndUserRecordTypeSourceMetadata";
  private static final long serialVersionUID = 1L;
  /**
   * Public identifier under which the function is registered in the system domain.
   */
  public static final Id FN_ID = new Id(Domain.SYS, FN_NAME);

  // record source types
  private static final Set<RecordSourceType> SOURCE_TYPE_SET =
      new HashSet<>(
          Arrays.asList(
              RecordSourceType.EXPRESSION, RecordSourceType.CONNECTED_SYSTEM, RecordSourceType.RDBMS_TABLE));

  // attributes
  private static final String SOURCE_TYPE = "sourceType";
  private static final String SOURCE_NAME = "sourceName";
  private static final String SOURCE_VALUE = "sourceValue";
  private static final String SOURCE_COUNT = "sourceCount";
  private static final String SOURCE_ICON = "sourceIcon";
  private static final String SOURCE_UUIDS = "sourceUuids";
  private static final String RECORD_EVENTS_CONFIG_SETTING = "eventsConfiguredSetting";
  private static final String RECORD_EVENTS_INFO = "recordEventsInfo";
  private static final String RECORD_NAME = "recordName";
  private static final String RECORD_NAME_OVERRIDE = "recordNameOverride";
  private static final String RECORD_TYPE_UUIDS_TO_SOURCE_INFO = "recordTypeUuidsToSourceInfo";
  /**
   * Path segment placed between the suite base URI and an icon file name to build the source-type
   * filter icon URLs.
   */
  private static final String ICON_URI = "/records/icons/sources/";

  /**
   * Keyword argument names; the first must be passed but may be null, and the second may be left
   * out.
   */
  private static final String ONE_TO_MANY_PARENT_RTD_ID = "oneToManyParentRtdId";
  private static final String REQUIRE_DATA_STEWARD_ROLE = "requireDataStewardRole";

  // icons
  private static final String EXPRESSION_SOURCE_DARK_MODE_SVG = "expression_source_darkMode.svg";
  private static final String EXPRESSION_SOURCE_LIGHT_MODE_SVG = "expression_source.svg";
  private static final String DATABASE_SOURCE_DARK_MODE_SVG = "database_source_darkMode.svg";
  private static final String DATABASE_SOURCE_LIGHT_MODE_SVG = "database_source.svg";
  private static final String SALESFORCE_SOURCE_SVG = "salesforce_source.svg";

  /**
   * The collaborators are transient, so they are left out of the serialized form of the function;
   * baseUri is not transient.
   */
  private final transient SelfServiceAnalyticsRecordLookup selfServiceAnalyticsRecordLookup;
  private final transient RecordSourceIconProviderProvider recordSourceIconProviderProvider;
  /**
   * Built in a field initializer that receives this, so it runs before the constructor body and
   * must not depend on the fields the constructor sets.
   */
  private final transient KeywordedFunctionHelper functionHelper =
      KeywordedFunctionHelper.builder()
          .requiredNullable(ONE_TO_MANY_PARENT_RTD_ID)
          .optional(REQUIRE_DATA_STEWARD_ROLE)
          .build(this);
  private final String baseUri;
  private final transient DatasetCatalogPrometheusMetrics datasetCatalogPrometheusMetrics;
  private final transient ProcessHqBrandingFacade processHqBrandingFacade;

  public GetEndUserRecordTypeSourceMetadataFunction(
      SelfServiceAnalyticsRecordLookup selfServiceAnalyticsRecordLookup,
      SettingsProvider settingsProvider,
      RecordSourceIconProviderProvider recordSourceIconProviderProvider,
      DatasetCatalogPrometheusMetrics datasetCatalogPrometheusMetrics,
      ProcessHqBrandingFacade processHqBrandingFacade) {
    this.selfServiceAnalyticsRecordLookup = selfServiceAnalyticsRecordLookup;
    // The base URI is read once at construction, and every icon URL built later is prefixed with
    // it.
    this.baseUri = settingsProvider.getSuiteBaseUri();
    this.recordSourceIconProviderProvider = recordSourceIconProviderProvider;
    this.datasetCatalogPrometheusMetrics = datasetCatalogPrometheusMetrics;
    this.processHqBrandingFacade = processHqBrandingFacade;
  }

  @Override
  public Value eval(EvalPath evalPath, Value[] args, AppianScriptContext context)
      throws ScriptException {
    KeywordedFunctionHelper.KeywordedParamMap keywordedMap = functionHelper.toKeywordedMap(args);
    // A null or absent parent id becomes Optional.empty() rather than null for the lookup call.
    Optional<Long> oneToManyParentRtdId =
        Optional.ofNullable(keywordedMap.getLong(ONE_TO_MANY_PARENT_RTD_ID));
    // The role flag is true only when the argument is exactly Boolean.TRUE, so an omitted or null
    // argument gives false.
    boolean requireDataStewardRole =
        Boolean.TRUE.equals(keywordedMap.getBoolean(REQUIRE_DATA_STEWARD_ROLE));

    // Times only the lookup call; the stopwatch in updateFilters times the processing separately.
    Stopwatch recordSourceMetadataStopwatch = Stopwatch.createStarted();
    List<Object[]> recordSourceMetadata =
        selfServiceAnalyticsRecordLookup.getEndUserSourceMetadataForRole(
            oneToManyParentRtdId, requireDataStewardRole, false);
    long recordSourceMetadataElapsedMicros =  recordSourceMetadataStopwatch.elapsed(TimeUnit.MICROSECONDS);
    this.datasetCatalogPrometheusMetrics.logRecordSourceMetadataFetchTime(
        recordSourceMetadataElapsedMicros);

    // Returns null when the lookup found no rows.
    return updateFilters(recordSourceMetadata);
  }

  /**
   * Maps a source type to the string value used in the source-type filter; any type other than
   * these three maps to the empty string.
   */
  private String getSourceType(RecordSourceType sourceType) {
    switch (sourceType) {
      case EXPRESSION:
        return "webService";
      case CONNECTED_SYSTEM:
        return "salesforce";
      case RDBMS_TABLE:
        return "database";
      default:
        return "";
    }
  }

  // Builds the filter metadata: source types, source names, events info and the
  // map of record type uuids to their source name and icon. Returns null when there is no metadata.
  private Value updateFilters(List<Object[]> recordSourceMetadata) {
    // An empty result gives null instead of a map with empty lists and zero counts.
    if (recordSourceMetadata.isEmpty()) {
      return null;
    }

    // The three lists below are parallel, so index i in each refers to row i; getSourceIcons and
    // the source-name loop rely on that alignment.
    List<RecordSourceType> sourceTypes = new ArrayList<>();
    Map<String, Value> recordTypeUuidsToSourceInfo = new HashMap<>();
    List<String> sourceUuidList = new ArrayList<>();
    List<String> recordTypeUuids = new ArrayList<>();

    // counter for number of Record Types with events configured vs not
    long countOfRecordTypesWithEventsCfg = 0L;
    long countOfRecordTypesWithNoEventsCfg = 0L;
    Stopwatch recordSourceMetadataLoopStopwatch = Stopwatch.createStarted();
    for (Object[] recordSourceResult : recordSourceMetadata) {
      // Row layout used here: 0 is the record type uuid, 1 the record name, 2 a Byte source type
      // code, 3 the source uuid, 4 an optional name override and 5 an optional events uuid.
      String recordTypeUuid = recordSourceResult[0].toString();
      recordTypeUuids.add(recordTypeUuid);
      RecordSourceType sourceType = RecordSourceType.getByCode((Byte) recordSourceResult[2]);
      sourceTypes.add(sourceType);
      String sourceUuid = recordSourceResult[3].toString();
      sourceUuidList.add(sourceUuid);
      // process Events Configured info next
      Object eventedUuid = recordSourceResult[5];
      // A non-null value in column 5 counts the record type as having events configured; a null
      // counts it as not configured.
      if (eventedUuid != null) {
        countOfRecordTypesWithEventsCfg += 1;
      } else {
        countOfRecordTypesWithNoEventsCfg += 1;
      }
    }

    // The dark-theme flag is read once and then used for every icon URL in this call.
    boolean isDarkThemeEnabled = this.processHqBrandingFacade.shouldUseDarkThemeForPhq();

    // update Record Source Types filter values
    List<Variant> sourceTypeInfo = new ArrayList<>();
    // Adds one entry for each of the three types in SOURCE_TYPE_SET, even when none of the rows
    // has that type; for example, rows of types RDBMS_TABLE, RDBMS_TABLE and EXPRESSION give
    // counts of 2, 1 and 0. Rows of any other type are left out of this filter.
    for (RecordSourceType sourceType : SOURCE_TYPE_SET) {
      Variant infoVariant =
          new Variant(
              FluentImmutableDictionary.create()
                  .put(SOURCE_VALUE, Type.STRING.valueOf(getSourceType(sourceType)))
                  .put(
                      SOURCE_COUNT,
                      Type.INTEGER.valueOf(Collections.frequency(sourceTypes, sourceType)))
                  .put(SOURCE_ICON, Type.STRING.valueOf(getSourceTypeIcon(sourceType, isDarkThemeEnabled)))
                  .toValue());
      sourceTypeInfo.add(infoVariant);
    }
    // The set is iterated in HashSet order, which is unspecified, so the sort gives a stable order
    // from call to call.
    Collections.sort(sourceTypeInfo); // keep order of filters same

    // update the Events Configured filter options counts
    List<Variant> recordEventInfos = getRecordEventsInfoMetadata(countOfRecordTypesWithEventsCfg,
        countOfRecordTypesWithNoEventsCfg);

    // The batch result is keyed by record type uuid; in each value, element 0 is the SourceIcon
    // and element 1 is the source name.
    Map<String, Object[]> sourceIcons = getSourceIcons(recordTypeUuids, sourceTypes, sourceUuidList);
    List<String> sourceNames = new ArrayList<>();

    // iterate recordSourceMetadata to create recordTypeUuidsToSourceInfo which has all the info retrieved
    for (Object[] recordSourceResult : recordSourceMetadata) {

      String recordTypeUuid = recordSourceResult[0].toString();
      // Each row's uuid must be present in the icon batch result, or this lookup fails.
      String sourceName = sourceIcons.get(recordTypeUuid)[1].toString();

      // update records map using recordTypeUuid as key
      Variant infoVariant =
          new Variant(
              FluentImmutableDictionary.create()
                  .put(RECORD_NAME, Type.STRING.valueOf(recordSourceResult[1].toString()))
                  .put(RECORD_NAME_OVERRIDE, Type.STRING.valueOf(recordSourceResult[4] == null ? "" : recordSourceResult[4].toString()))
                  .put(SOURCE_VALUE, Type.STRING.valueOf(sourceName))
                  .put(SOURCE_ICON, Type.STRING.valueOf(baseUri + ((SourceIcon) sourceIcons.get(recordTypeUuid)[0]).getUri(isDarkThemeEnabled)))
                  .toValue());

      // If two rows share a record type uuid, the later row replaces the earlier entry in the map.
      recordTypeUuidsToSourceInfo.put(recordTypeUuid, infoVariant);

      // store source name for SOURCE_NAME filter values processing
      sourceNames.add(sourceName);
    }

    // update Record Source Names filter values
    List<Variant> sourceNameInfo = new ArrayList<>();
    // Iterates the distinct source names, while sourceNames keeps one entry per row in row order.
    for (String sourceName : new HashSet<>(sourceNames)) {
      if (sourceName != null) {
        // The icon comes from the first row with this name, found with indexOf, which the parallel
        // lists turn into a record type uuid.
        SourceIcon sourceNameIcon = (SourceIcon) sourceIcons.get(recordTypeUuids.get(sourceNames.indexOf(sourceName)))[0];

        // Create a list of the source UUIDs with value 'sourceName'
        final int[] sourceNameIndices = IntStream.range(0, sourceNames.size())
            .filter(i -> sourceName.equals(sourceNames.get(i)))
            .toArray();

        // Gathers the source uuid of every row whose name matches; for example, names X, Y, X with
        // source uuids s1, s2, s1 give X the uuids s1 and s1.
        List<String> sourceUuids = new ArrayList<>();

        // Add the UUIDs in the same order to this new list
        Arrays.stream(sourceNameIndices)
            .mapToObj(sourceUuidList::get)
            .forEach(sourceUuids::add);

        // The count is the number of rows with this name, but the uuid list passes through a
        // HashSet first. In the example X gets a count of 2 and a single uuid, s1, and the set
        // drops any order.
        Variant infoVariant =
            new Variant(
                FluentImmutableDictionary.create()
                    .put(SOURCE_VALUE, Type.STRING.valueOf(sourceName))
                    .put(SOURCE_COUNT, Type.INTEGER.valueOf(Collections.frequency(sourceNames, sourceName)))
                    .put(SOURCE_ICON, Type.STRING.valueOf(baseUri + sourceNameIcon.getUri(isDarkThemeEnabled)))
                    .put(SOURCE_UUIDS,
                        Type.LIST_OF_STRING.valueOf(new HashSet<>(sourceUuids).toArray(new String[0])))
                    .toValue());

        sourceNameInfo.add(infoVariant);
      }
    }
    // The entries were built in HashSet order, so this sort fixes their order.
    Collections.sort(sourceNameInfo); // keep order of filters same

    // The elapsed time also covers the icon batch call, since this stopwatch started before the
    // first loop.
    long recordSourceMetadataLoopElapsedMicros = recordSourceMetadataLoopStopwatch.elapsed(TimeUnit.MICROSECONDS);
    this.datasetCatalogPrometheusMetrics.logRecordSourceMetadataLoopTime(
        recordSourceMetadataLoopElapsedMicros);

    // The four keys of the returned map are sourceType, sourceName, recordEventsInfo and
    // recordTypeUuidsToSourceInfo.
    Map<String, Value> sourceMetadata = new HashMap<>();
    sourceMetadata.put(SOURCE_TYPE, Type.LIST_OF_VARIANT.valueOf(sourceTypeInfo.toArray(new Variant[0])));
    sourceMetadata.put(SOURCE_NAME, Type.LIST_OF_VARIANT.valueOf(sourceNameInfo.toArray(new Variant[0])));
    sourceMetadata.put(RECORD_EVENTS_INFO, Type.LIST_OF_VARIANT.valueOf(recordEventInfos.toArray(new Variant[0])));
    sourceMetadata.put(RECORD_TYPE_UUIDS_TO_SOURCE_INFO, Type.MAP.valueOf(ImmutableDictionary.of(recordTypeUuidsToSourceInfo)));

    return Type.MAP.valueOf(ImmutableDictionary.of(sourceMetadata));
  }

  /**
   * Builds the icon URL for the source-type filter from fixed file names. Expression and database
   * sources have dark and light variants, connected systems use one file for both, and any other
   * type gets the empty string.
   */
  private String getSourceTypeIcon(RecordSourceType sourceType, boolean isDarkThemeEnabled) {
    switch (sourceType) {
      case EXPRESSION:
        String expressionSvg = isDarkThemeEnabled
            ? EXPRESSION_SOURCE_DARK_MODE_SVG
            : EXPRESSION_SOURCE_LIGHT_MODE_SVG;
        return baseUri + ICON_URI + expressionSvg;
      case CONNECTED_SYSTEM:
        return baseUri + ICON_URI + SALESFORCE_SOURCE_SVG;
      case RDBMS_TABLE:
        String databaseSvg = isDarkThemeEnabled
            ? DATABASE_SOURCE_DARK_MODE_SVG
            : DATABASE_SOURCE_LIGHT_MODE_SVG;
        return baseUri + ICON_URI + databaseSvg;
      default:
        return "";
    }
  }

  /**
   * Forwards the three parallel lists to the icon provider in one batch call, passing true as the
   * final argument.
   */
  private Map<String, Object[]> getSourceIcons(
      List<String> recordTypeUuids,
      List<RecordSourceType> recordSourceTypes,
      List<String> recordSourceUuids) {
    return recordSourceIconProviderProvider.getRecordSourceIconBatchForPhq(
        recordTypeUuids, recordSourceTypes, recordSourceUuids, true);
  }

  // update the Events Configured filter options counts
  private List<Variant> getRecordEventsInfoMetadata(final long countOfRecordTypesWithEventsCfg,
      final long countOfRecordTypesWithNoEventsCfg) {
    // Always returns two entries, configured first and not configured second, whose counts
    // together equal the number of rows.
    List<Variant> recordEventInfos = new ArrayList<>();

    Variant eventsConfiguredVariant =
        new Variant(
            FluentImmutableDictionary.create()
                .put(RECORD_EVENTS_CONFIG_SETTING, Type.STRING.valueOf("eventsConfigured"))
                .put(SOURCE_COUNT, Type.INTEGER.valueOf((int) countOfRecordTypesWithEventsCfg))
                .toValue());
    // Each count is cast from long to int to fit the integer value type.
    recordEventInfos.add(eventsConfiguredVariant);

    Variant eventsNotConfiguredVariant =
        new Variant(
            FluentImmutableDictionary.create()
                .put(RECORD_EVENTS_CONFIG_SETTING, Type.STRING.valueOf("eventsNotConfigured"))
                .put(SOURCE_COUNT, Type.INTEGER.valueOf((int) countOfRecordTypesWithNoEventsCfg))
                .toValue());

    recordEventInfos.add(eventsNotConfiguredVariant);

    return recordEventInfos;
  }
}
