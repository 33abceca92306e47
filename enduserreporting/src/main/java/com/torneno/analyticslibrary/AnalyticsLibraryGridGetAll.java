package com.torneno.analyticslibrary;

import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.fn.KeywordedFunctionHelper;
import com.torneno.core.expr.fn.KeywordedFunctionHelper.KeywordedParamMap;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.type.Cast;
import com.torneno.enduserreporting.entities.SsaDashboardType;
import com.torneno.enduserreporting.entities.SsaObjectType;
import com.torneno.enduserreporting.entities.SsaReportType;
import com.torneno.enduserreporting.persistence.SsaLibraryObjectQueryCfg;
import com.torneno.enduserreporting.persistence.SsaLibraryObjectQueryCfg.LastModifiedFilter;
import com.torneno.enduserreporting.persistence.SsaLibraryObjectQueryCfg.ShareFilterOption;
import com.torneno.enduserreporting.service.SsaLibraryObjectService;
import com.torneno.tracing.CloseableSpan;
import com.torneno.tracing.SafeTracer;

import java.sql.Timestamp;
import java.util.Arrays;

import org.apache.commons.lang3.StringUtils;

/**
 * <p>
 * Purpose: {@code a!analyticsLibraryGrid_getAll()} is a function used to get a list of analytics library grid objects along with details about
 * each object, such as the current user's permission level to it.
 * <p>
 * When pagination is needed, {@code startIndex} parameter determines the starting index.
 * <p>
 * When pagination is needed, {@code batchSize} parameter determines the number of results to include per page.
 * <p>
 * When sorting is needed, {@code sortField} parameter determines the column to sort by. When empty, {@code updatedTs} is used.
 * <p>
 * When sorting is needed, {@code sortAsc} parameter determines whether to sort in ascending or descending order. True or null means ascending order, false means descending order.
 * <p>
 * When searching is needed, {@code searchTerm} parameter determines the search term to filter search results by.
 * <p>
 * The parameter {@code sharedWith} determines which objects to fetch based on how they are shared.
 * <p>
 * The parameter {@code lastModifiedDateMap} determines which objects to fetch based on the last modified date. It is a dictionary whose
 * {@code lastModifiedFilter} and {@code lastModifiedFilterDate} entries are used only when its {@code dropdownValue} is set.
 * <p>
 * The parameter {@code lastModifiedUsers} determines which objects to fetch based on the last modified users. Blank entries are ignored.
 * <p>
 * The parameter {@code objectType} determines which objects to fetch based on the object type: {@code "REPORT"} or {@code "DASHBOARD"}.
 * Any other value applies no object type filter.
 * <p>
 * The output is a list of dictionaries in the form: {@code list(dictionary(...), dictionary(...), dictionary(...), ...)}
 * <p>
 * Each dictionary in the list represents a grid object. The dictionary contains the following key-value pairs:
 * <ul>
 * <li> {@code id} (Type.INTEGER) - the id of the object
 * <li> {@code uuid} (Type.STRING) - the uuid of the object
 * <li> {@code objectType} (Type.STRING) - the name of the object type
 * <li> {@code name} (Type.STRING) - the name of the object
 * <li> {@code description} (Type.STRING) - the description of the object
 * <li> {@code createdBy} (Type.STRING) - the username of the object's creator
 * <li> {@code updatedBy} (Type.STRING) - the username of the object's most recent modifier
 * <li> {@code updatedTs} (Type.TIMESTAMP) - the timestamp of the most recent modification of the object
 * <li> {@code isPublished} (Type.BOOLEAN) - a boolean to represent if the object is published
 * <li> {@code isSharedWithPhq} (Type.BOOLEAN) - a boolean to represent if the object is shared with PHQ
 * <li> {@code isShared} (Type.BOOLEAN) - a boolean to represent if the object is shared
 * <li> {@code isDisabled} (Type.BOOLEAN) - a boolean to represent if the object is disabled; for reports this is true when the
 *                                          record type's replica is invalid or the record type is not accessible, otherwise false
 * <li> {@code permissionLevel} (Type.STRING) - a string denoting the current user's permission level to the object
 * <li> {@code componentName} (Type.STRING) - the selected component name of the report. This key only
 *                                            exists if the object is a report.
 * <li> {@code isReplicaValid} (Type.BOOLEAN) - a boolean representing if the record type's replica is valid or invalid. This key only
 *                                              exists if the object is a report.
 * <li> {@code isRecordTypeAccessible} (Type.BOOLEAN) - a boolean representing if the PHQ record type is available for analysis. This key only
 *                                                      exists if the object is a report.
 * </ul>
 */
public class AnalyticsLibraryGridGetAll extends Function {
  private static final long serialVersionUID = 1L;
  private static final String FN_NAME = "analyticsLibraryGrid_getAll";
  private static final String START_INDEX = "startIndex";
  private static final String BATCH_SIZE = "batchSize";
  private static final String SORT_FIELD = "sortField";
  private static final String SORT_ASC = "sortAsc";
  private static final String SEARCH_TERM = "searchTerm";
  private static final String FILTER_LAST_MODIFIED_DATE = "lastModifiedDateMap";
  private static final String FILTER_LAST_MODIFIED_USERS = "lastModifiedUsers";
  private static final String FILTER_SHARED_WITH = "sharedWith";
  private static final String FILTER_OBJECT_TYPE = "objectType";

  /**
   * These dependencies are transient, so they are left out when the function is serialized. A
   * deserialized copy would hold null for each of them.
   */
  private final transient SsaLibraryObjectService libraryObjectService;
  private final transient KeywordedFunctionHelper keywordedFunctionHelper;
  private final transient AnalyticsLibraryGridObjectConverter libraryObjectConverter;
  private final transient SafeTracer safeTracer;

  public static final Id FN_ID = new Id(Domain.SYS, FN_NAME);

  public AnalyticsLibraryGridGetAll(
      SsaLibraryObjectService ssaLibraryObjectService,
      AnalyticsLibraryGridObjectConverter libraryObjectConverter,
      SafeTracer safeTracer) {
    this.libraryObjectService = ssaLibraryObjectService;
    this.libraryObjectConverter = libraryObjectConverter;
    this.safeTracer = safeTracer;
    // Maps the positional arguments to these names in this order. startIndex and batchSize must be
    // non-null, while every other parameter must be passed but may be null.
    this.keywordedFunctionHelper = KeywordedFunctionHelper.builder()
        .requiredNotNull(START_INDEX)
        .requiredNotNull(BATCH_SIZE)
        .requiredNullable(SORT_FIELD)
        .requiredNullable(SORT_ASC)
        .requiredNullable(SEARCH_TERM)
        .requiredNullable(FILTER_LAST_MODIFIED_DATE)
        .requiredNullable(FILTER_LAST_MODIFIED_USERS)
        .requiredNullable(FILTER_SHARED_WITH)
        .requiredNullable(FILTER_OBJECT_TYPE)
        .build(this);
  }

  @Override
  public Value eval(EvalPath evalPath, Value[] args, AppianScriptContext context) throws ScriptException {
    // Every call runs inside a debug span named after the "a!" form of the function. The
    // try-with-resources closes the span even when evaluate throws.
    try (CloseableSpan span = safeTracer.createDebugCloseableSpan("a!" + FN_NAME)) {
      return evaluate(args, context);
    }
  }

  public Value evaluate(Value[] value, AppianScriptContext context) throws ScriptException {
    KeywordedParamMap keywordedParamMap = this.keywordedFunctionHelper.toKeywordedMap(value);
    Integer startIndex = keywordedParamMap.getInt(START_INDEX);
    Integer batchSize = keywordedParamMap.getInt(BATCH_SIZE);
    // An empty sortField falls back to "updatedTs", the same field getTotalCount always uses.
    String sortField = keywordedParamMap.getString(SORT_FIELD).isEmpty() ? "updatedTs" : keywordedParamMap.getString(SORT_FIELD);
    Boolean sortAsc = keywordedParamMap.getBoolean(SORT_ASC);
    String searchTerm = keywordedParamMap.getString(SEARCH_TERM);
    ShareFilterOption sharedWith = getShareFilterFromParam(keywordedParamMap);
    // The cast expects the parameter to hold a String array. A null array passes through and
    // applies no user filter.
    String[] lastModifiedUsers = (String[]) keywordedParamMap.getValue(FILTER_LAST_MODIFIED_USERS).getValue();
    // Drops blank entries, so {"a", " ", ""} becomes {"a"}. An array of only blanks becomes empty
    // rather than null.
    if (lastModifiedUsers != null) {
      lastModifiedUsers = Arrays.stream(lastModifiedUsers)
          .filter(x -> !StringUtils.isBlank(x))
          .toArray(String[]::new);
    }
    // Only an exact, case-sensitive "REPORT" or "DASHBOARD" narrows the query. Any other string
    // gives null, meaning no type filter.
    SsaObjectType objectType = getObjectTypeFilter(keywordedParamMap.getString(FILTER_OBJECT_TYPE));

    // The filter and the date are read separately from lastModifiedDateMap. Both are null unless
    // that map's dropdownValue is set.
    SsaLibraryObjectQueryCfg queryCfg = SsaLibraryObjectQueryCfg.builder()
        .withStartIndex(startIndex)
        .withPageSize(batchSize)
        .withSortField(sortField)
        .asc(sortAsc == null || sortAsc)
        .withSearchTerm(searchTerm)
        .withLastModifiedBy(lastModifiedUsers)
        .withShareOption(sharedWith)
        .withLastModifiedFilter(
            getLastModifiedFilterFromParam(keywordedParamMap),
            getLastModifiedDateFromParam(keywordedParamMap))
        .withObjectType(objectType)
        .build();

    // The converter maps rows one to one in list order, so the page keeps the order the service
    // returned.
    return Type.LIST_OF_MAP.valueOf(libraryObjectConverter.convertToDictionaryArray(libraryObjectService.getAll(queryCfg)));
  }

  /**
   * Public and static so getTotalCount applies the same rule. An empty sharedWith applies no share
   * filter (ALL). Otherwise the string must exactly match a ShareFilterOption constant name.
   * Enum.valueOf throws for any other value.
   */
  public static ShareFilterOption getShareFilterFromParam(KeywordedParamMap keywordedParamMap) throws ScriptException {
    String sharedWith = keywordedParamMap.getString(FILTER_SHARED_WITH);
    return sharedWith.isEmpty() ? ShareFilterOption.ALL : ShareFilterOption.valueOf(sharedWith);
  }

  /**
   * Public and static so getTotalCount applies the same rule. When the map and its dropdownValue are non-null,
   * lastModifiedFilter must be a String naming a LastModifiedFilter constant. Otherwise no filter
   * is applied.
   */
  public static LastModifiedFilter getLastModifiedFilterFromParam(KeywordedParamMap keywordedParamMap) throws ScriptException {
    ImmutableDictionary lastModifiedDictionary = getImmutableDictionaryFromParam(keywordedParamMap);
    if (lastModifiedDictionary != null && lastModifiedDictionary.get("dropdownValue").getValue() != null) {
      return LastModifiedFilter.valueOf((String) lastModifiedDictionary.get("lastModifiedFilter").getValue());
    }
    return null;
  }

  /**
   * When dropdownValue is non-null, lastModifiedFilterDate must hold a Double, which is converted
   * with Cast.toTimestamp. Otherwise this returns null, matching the null filter.
   */
  public static Timestamp getLastModifiedDateFromParam(KeywordedParamMap keywordedParamMap) throws ScriptException {
    ImmutableDictionary lastModifiedDictionary = getImmutableDictionaryFromParam(keywordedParamMap);
    if (lastModifiedDictionary != null && lastModifiedDictionary.get("dropdownValue").getValue() != null) {
      return Cast.toTimestamp((Double) lastModifiedDictionary.get("lastModifiedFilterDate").getValue());
    }
    return null;
  }

  /**
   * Shared with getTotalCount so that the count and the listed pages apply the same object type
   * filter.
   */
  public static SsaObjectType getObjectTypeFilter(String objectType) {
    switch (objectType) {
    case "REPORT":
      return SsaReportType.REPORT_TYPE;
    case "DASHBOARD":
      return SsaDashboardType.DASHBOARD_TYPE;
    default:
      return null;
    }
  }

  /**
   * Expects lastModifiedDateMap to hold an ImmutableDictionary. Both public helpers above depend
   * on this cast.
   */
  private static ImmutableDictionary getImmutableDictionaryFromParam(KeywordedParamMap keywordedParamMap) throws ScriptException {
    return ((ImmutableDictionary) keywordedParamMap.getValue(FILTER_LAST_MODIFIED_DATE).getValue());
  }
}
