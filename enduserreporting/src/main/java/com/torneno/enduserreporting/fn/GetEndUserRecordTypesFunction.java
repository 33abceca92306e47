/*
 * Builds one page of record-type summaries for end-user reporting and returns it as a DataSubset
 * value. eval turns the keyword arguments into filters and asks the lookup for matching record
 * types, timing only that fetch. It then sorts by display name when no sort is given or the sort
 * is on plural name. It checks in a single batch which record types have invalid synced data, then
 * builds one dictionary per record type. Each dictionary merges source fields (type, name, icon
 * URI, caption) with the record type's own fields. The identifiers list is filled in the same pass
 * and order as the data list.
 */
package com.torneno.enduserreporting.fn;

import com.torneno.core.Constants;
import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.data.Record;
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
import com.torneno.core.util.FluentRecord;
import com.torneno.enduserreporting.metrics.DatasetCatalogPrometheusMetrics;
import com.torneno.enduserreporting.records.EndUserRecordType;
import com.torneno.enduserreporting.records.SelfServiceAnalyticsRecordLookup;
import com.torneno.processHq.branding.ProcessHqBrandingFacade;
import com.torneno.record.data.recordloaders.SyncedDataValidityHelper;
import com.torneno.record.sources.RecordSourceType;
import com.torneno.record.sources.icons.RecordSourceIconProvider;
import com.torneno.record.sources.icons.RecordSourceIconProviderProvider;
import com.torneno.record.sources.icons.RecordSourceNameProvider;
import com.torneno.record.sources.icons.SourceIcon;
import com.torneno.record.sources.icons.UnavailableSourceIcon;
import com.torneno.services.spring.ServiceContextProvider;
import com.torneno.suiteapi.common.paging.DataSubset;
import com.torneno.suiteapi.common.paging.PagingInfo;
import com.torneno.suiteapi.common.paging.PagingInfoConverter;
import com.torneno.suiteapi.common.paging.SortInfo;
import com.google.common.base.Stopwatch;
import com.google.common.collect.ImmutableSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

public class GetEndUserRecordTypesFunction extends Function {
  private static final String FN_NAME = "getEndUserRecordTypes";
  private static final long serialVersionUID = 1L;
  public static final Id FN_ID = new Id(Domain.SYS, FN_NAME);
  /**
   * The DataSubset type is resolved once and used both to build the result record and to wrap it
   * as the returned Value.
   */
  private static final Type DATASUBSET_TYPE = Type.getType(DataSubset.QNAME);

  private static final String SEARCH_TERM = "searchTerm";
  private static final String SOURCE_TYPES = "sourceTypes";
  private static final String SOURCE_NAMES = "sourceNames";
  private static final String PAGING_INFO = "pagingInfo";
  private static final String RECORD_EVENTS_FILTERS = "recordEventsFilters";
  private static final String ONE_TO_MANY_PARENT_RTD_ID = "oneToManyParentRtdId";
  private static final String REQUIRE_DATA_STEWARD_ROLE = "requireDataStewardRole";

  /**
   * These package-visible constants are the keys of each returned row dictionary, split between
   * createSourceInfo and createRecordTypeInfo.
   */
  static final String SOURCE_TYPE = "sourceType";
  static final String SOURCE_NAME = "sourceName";
  static final String SOURCE_ICON = "sourceIconImage";
  static final String SOURCE_ICON_CAPTION = "sourceIconCaption";
  static final String UUID = "uuid";
  static final String DESCRIPTION = "description";
  static final String PLURAL_NAME = "pluralName";
  static final String RELATED_RECORD_TYPE_UUIDS = "relatedRecordTypeUuids";
  static final String RELATED_RECORD_COUNT = "relatedRecordCount";
  static final String ROW_COUNT = "replicaRowCount";
  static final String DISPLAY_NAME = "displayName";
  static final String IS_VALID = "isReplicaValid";

  private final transient SelfServiceAnalyticsRecordLookup ssaRecordTypeLookup;
  private final transient PagingInfoConverter pagingInfoConverter;
  private final transient DatasetCatalogPrometheusMetrics datasetCatalogPrometheusMetrics;

  /**
   * Only pagingInfo must be non-null. The other required keywords must be supplied but may be
   * null, and requireDataStewardRole may be left out entirely.
   */
  private final transient KeywordedFunctionHelper functionHelper =
      KeywordedFunctionHelper.builder()
          .requiredNotNull(PAGING_INFO)
          .requiredNullable(SEARCH_TERM)
          .requiredNullable(SOURCE_TYPES)
          .requiredNullable(SOURCE_NAMES)
          .requiredNullable(RECORD_EVENTS_FILTERS)
          .requiredNullable(ONE_TO_MANY_PARENT_RTD_ID)
          .optional(REQUIRE_DATA_STEWARD_ROLE)
          .build(this);

  private final transient RecordSourceIconProviderProvider recordSourceIconProviderProvider;
  private final transient RecordSourceNameProvider recordSourceNameProvider;

  private final transient SyncedDataValidityHelper syncedDataValidityHelper;

  private final transient ProcessHqBrandingFacade processHqBrandingFacade;

  /**
   * The suite base URI is read once at construction and prefixed to every icon path in
   * createSourceInfo.
   */
  private String baseUri;
  private final transient ServiceContextProvider serviceContextProvider;

  public GetEndUserRecordTypesFunction(
      SelfServiceAnalyticsRecordLookup ssaRecordTypeLookup,
      PagingInfoConverter pagingInfoConverter,
      DatasetCatalogPrometheusMetrics datasetCatalogPrometheusMetrics,
      RecordSourceIconProviderProvider recordSourceIconProviderProvider,
      SettingsProvider settingsProvider,
      ServiceContextProvider serviceContextProvider,
      RecordSourceNameProvider recordSourceNameProvider,
      SyncedDataValidityHelper syncedDataValidityHelper,
      ProcessHqBrandingFacade processHqBrandingFacade) {
    this.ssaRecordTypeLookup = ssaRecordTypeLookup;
    this.pagingInfoConverter = pagingInfoConverter;
    this.datasetCatalogPrometheusMetrics = datasetCatalogPrometheusMetrics;
    this.recordSourceIconProviderProvider = recordSourceIconProviderProvider;
    this.baseUri = settingsProvider.getSuiteBaseUri();
    this.serviceContextProvider = serviceContextProvider;
    this.recordSourceNameProvider = recordSourceNameProvider;
    this.syncedDataValidityHelper = syncedDataValidityHelper;
    this.processHqBrandingFacade = processHqBrandingFacade;
  }

  @Override
  public Value eval(EvalPath evalPath, Value[] args, AppianScriptContext context)
      throws ScriptException {
    KeywordedFunctionHelper.KeywordedParamMap keywordedMap = functionHelper.toKeywordedMap(args);
    String searchTerm = keywordedMap.getString(SEARCH_TERM);

    // A null list means no source type filter, and it becomes an empty list rather than null.
    String[] sourceTypes = (String[]) keywordedMap.getValue(SOURCE_TYPES).getValue();
    List<Byte> sourceTypeFilter =
        sourceTypes != null ? getSourceTypeFilter(sourceTypes) : new ArrayList<>(0);

    String[] sourceNames = (String[]) keywordedMap.getValue(SOURCE_NAMES).getValue();
    List<String> sourceNameFilter =
        sourceNames != null
            ? recordSourceNameProvider.parseSourceNameFilters(sourceNames)
            : Collections.emptyList();

    String[] recordEventsConfig =
        (String[]) keywordedMap.getValue(RECORD_EVENTS_FILTERS).getValue();
    // The filter is set only when exactly one events option is selected; see
    // getHasRecordEventsConfigFilter.
    Optional<Boolean> hasRecordEventsConfig = getHasRecordEventsConfigFilter(recordEventsConfig);

    Optional<Long> oneToManyParentRtdId =
        Optional.ofNullable(keywordedMap.getLong(ONE_TO_MANY_PARENT_RTD_ID));

    // A null or omitted flag becomes false, so only an explicit true asks the lookup for the data
    // steward role.
    boolean requireDataStewardRole =
        Boolean.TRUE.equals(keywordedMap.getBoolean(REQUIRE_DATA_STEWARD_ROLE));

    PagingInfo pagingInfo =
        pagingInfoConverter.convertValueToPagingInfo(
            keywordedMap.getValue(PAGING_INFO).getRuntimeValue());

    // The stopwatch spans only the lookup call, so the logged metric excludes sorting and row
    // building.
    final Stopwatch recordTypesStopwatch = Stopwatch.createStarted();
    List<EndUserRecordType> recordTypes =
        ssaRecordTypeLookup.getEndUserRecordTypesForRole(
            pagingInfo,
            searchTerm,
            sourceTypeFilter,
            sourceNameFilter,
            hasRecordEventsConfig,
            oneToManyParentRtdId,
            requireDataStewardRole);
    long recordTypesElapsedMicros = recordTypesStopwatch.elapsed(TimeUnit.MICROSECONDS);
    datasetCatalogPrometheusMetrics.logRecordTypeFetchTime(recordTypesElapsedMicros);

    // Sort by display name when no sort is given or when sorting by plural name
    if (pagingInfo.getSort().isEmpty()
        || pagingInfo.getSort().stream()
            .anyMatch(o -> o.getField().equalsIgnoreCase(PLURAL_NAME))) {
      // The lookup's list is copied before sorting so that the returned list is never sorted in
      // place.
      List<EndUserRecordType> modifiableRecordTypes = new ArrayList<>(recordTypes);
      // The comparison lowercases names, so "apple" and "Banana" sort as apple, Banana rather than
      // by raw case order.
      modifiableRecordTypes.sort(Comparator.comparing(o -> o.getDisplayName().toLowerCase()));
      // Direction comes only from the first sort entry. For example, sort [{pluralName, false}]
      // sorts A..Z and then reverses to Z..A. With no sort, the order stays ascending.
      if (!pagingInfo.getSort().isEmpty() && !pagingInfo.getSort().get(0).isAscending()) {
        Collections.reverse(modifiableRecordTypes);
      }
      recordTypes = modifiableRecordTypes;
    }

    // All UUIDs go to the validity helper in one call, and each row then checks this set instead
    // of making its own lookup.
    Set<String> recordTypesWithInvalidReplica = getInvalidReplicaRecordUuids(recordTypes);

    // This list is filled as a side effect of the stream map below. Its entries therefore line up
    // index for index with recordTypeInfo, since a sequential stream keeps order.
    List<Variant> recordTypeIdentifiers = new ArrayList<>(recordTypes.size());
    // The dark-theme choice is read once per call and passed to every row, so all icons on the
    // page use the same theme.
    boolean isPhqDarkThemeEnabled = processHqBrandingFacade.shouldUseDarkThemeForPhq();

    List<Variant> recordTypeInfo =
        recordTypes.stream()
            .map(
                endUserRecordType -> {
                  recordTypeIdentifiers.add(
                      new Variant(Type.STRING.valueOf(endUserRecordType.getUuid())));
                  return createRecordTypeInfo(
                      endUserRecordType, recordTypesWithInvalidReplica, isPhqDarkThemeEnabled);
                })
            .collect(Collectors.toList());

    // The request's sort entries are echoed back as SortInfo records, with the ascending flag
    // encoded as the boolean constants.
    Record[] sortInfoArr =
        pagingInfo.getSort().stream()
            .map(
                sortInfo -> {
                  final Object[] fields = {
                    sortInfo.getField(), sortInfo.isAscending() ? Constants.BOOLEAN_TRUE : Constants.BOOLEAN_FALSE
                  };
                  return new Record(Type.getType(SortInfo.QNAME), fields);
                })
            .toArray(Record[]::new);

    // totalCount is the number of rows in this result, not a count across all pages.
    Record dataSubsetRecord =
        FluentRecord.create(DATASUBSET_TYPE)
            .put("startIndex", pagingInfo.getStartIndex())
            .put("batchSize", pagingInfo.getBatchSize())
            .put("sort", sortInfoArr)
            .put("totalCount", recordTypeInfo.size())
            .put("data", recordTypeInfo.toArray())
            .put("identifiers", recordTypeIdentifiers.toArray())
            .toRecord();

    return DATASUBSET_TYPE.valueOf(dataSubsetRecord);
  }

  /**
   * Each row starts from the source dictionary, so source keys and record type keys sit in one
   * flat map.
   */
  private Variant createRecordTypeInfo(
      EndUserRecordType endUserRecordType,
      Set<String> recordTypesWithInvalidReplica,
      boolean isPhqDarkThemeEnabled) {
    ImmutableDictionary sourceInfo =
        createSourceInfo(endUserRecordType, recordTypesWithInvalidReplica, isPhqDarkThemeEnabled);

    // isReplicaValid is called again here because createSourceInfo uses the same check to choose
    // the icon, so the flag and the icon stay consistent.
    Value<Integer> isReplicaValid =
        isReplicaValid(endUserRecordType, recordTypesWithInvalidReplica)
            ? Type.BOOLEAN.valueOf(Constants.BOOLEAN_TRUE)
            : Type.BOOLEAN.valueOf(Constants.BOOLEAN_FALSE);

    // De-duplicate the related record type uuids.
    String[] distinctRecordTypeUuids =
        Arrays.stream(endUserRecordType.getRelatedRecordTypeUuids())
            .distinct()
            .toArray(String[]::new);

    // For example, related UUIDs [a, b, a] are stored as [a, b], while relatedRecordCount is
    // copied unchanged from the record type.
    FluentImmutableDictionary recordTypeInfo =
        FluentImmutableDictionary.fromExistingImmutableDictionary(sourceInfo)
            .put(UUID, Type.STRING.valueOf(endUserRecordType.getUuid()))
            .put(DESCRIPTION, Type.STRING.valueOf(endUserRecordType.getDescription()))
            .put(PLURAL_NAME, Type.STRING.valueOf(endUserRecordType.getPluralName()))
            .put(
                RELATED_RECORD_TYPE_UUIDS,
                Type.LIST_OF_STRING.valueOf(distinctRecordTypeUuids))
            .put(
                RELATED_RECORD_COUNT,
                Type.INTEGER.valueOf(endUserRecordType.getRelatedRecordCount()))
            .put(ROW_COUNT, Type.INTEGER.valueOf(endUserRecordType.getReplicaRowCount()))
            .put(DISPLAY_NAME, Type.STRING.valueOf(endUserRecordType.getDisplayName()))
            .put(IS_VALID, isReplicaValid);

    return new Variant(recordTypeInfo.toValue());
  }

  /**
   * Builds the four source keys. The icon provider is chosen per record type from its UUID, source
   * type and source UUID.
   */
  private ImmutableDictionary createSourceInfo(
      EndUserRecordType endUserRecordType,
      Set<String> recordTypesWithInvalidReplica,
      boolean isPhqDarkThemeEnabled) {
    RecordSourceIconProvider recordSourceIconProvider =
        recordSourceIconProviderProvider.getRecordSourceIconProvider(
            endUserRecordType.getUuid(),
            endUserRecordType.getSourceType(),
            endUserRecordType.getSourceUuid());
    SourceIcon sourceIcon = recordSourceIconProvider.get(endUserRecordType.getSourceUuid(), true);
    // When the replica is invalid, the unavailable icon's path replaces the source icon's path.
    // The source name and caption still come from the real source icon.
    Value<String> sourceIconImageUri =
        isReplicaValid(endUserRecordType, recordTypesWithInvalidReplica)
            ? Type.STRING.valueOf(baseUri + sourceIcon.getUri(isPhqDarkThemeEnabled))
            : Type.STRING.valueOf(
                baseUri + UnavailableSourceIcon.getInstance().getUri(isPhqDarkThemeEnabled));

    return FluentImmutableDictionary.create()
        .put(SOURCE_TYPE, Type.STRING.valueOf(endUserRecordType.getSourceType().getText()))
        .put(SOURCE_NAME, Type.STRING.valueOf(recordSourceNameProvider.getSourceNameForIcon(sourceIcon)))
        .put(SOURCE_ICON, sourceIconImageUri)
        .put(
            SOURCE_ICON_CAPTION,
            Type.STRING.valueOf(sourceIcon.getCaption(serviceContextProvider.get().getLocale())))
        .toImmutableDictionary();
  }

  /**
   * Maps each display string to its byte code, keeping input order and any duplicates.
   */
  private List<Byte> getSourceTypeFilter(String[] sourceTypes) {
    List<Byte> sourceTypeFilter = new ArrayList<>();
    for (String sourceType : sourceTypes) {
      sourceTypeFilter.add(RecordSourceType.getSourceTypeForDisplay(sourceType).getCode());
    }

    return sourceTypeFilter;
  }

  /**
   * An empty page returns an empty set without calling the validity helper.
   */
  private Set<String> getInvalidReplicaRecordUuids(List<EndUserRecordType> recordTypes) {
    Set<String> recordTypeUuids = new HashSet<>();
    recordTypes.forEach(recordType -> recordTypeUuids.add(recordType.getUuid()));
    return recordTypeUuids.isEmpty()
        ? ImmutableSet.of()
        : syncedDataValidityHelper.findInvalid(recordTypeUuids);
  }

  /**
   * A record type counts as valid unless its UUID appears in the invalid set.
   */
  private Boolean isReplicaValid(
      EndUserRecordType endUserRecordType, Set<String> recordTypesWithInvalidReplica) {
    return !recordTypesWithInvalidReplica.contains(endUserRecordType.getUuid());
  }

  /**
   * ["eventsConfigured"] yields true, and any other single value yields false. Null, empty or
   * two-element input (for example, both options selected) yields an empty Optional.
   */
  static Optional<Boolean> getHasRecordEventsConfigFilter(String[] recordEventsConfig) {
    if (recordEventsConfig != null && recordEventsConfig.length == 1) {
      return recordEventsConfig[0].equals("eventsConfigured")
          ? Optional.of(true)
          : Optional.of(false);
    }

    return Optional.empty();
  }
}
