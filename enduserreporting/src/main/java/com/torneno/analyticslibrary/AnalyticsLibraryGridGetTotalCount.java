package com.torneno.analyticslibrary;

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
import com.torneno.enduserreporting.entities.SsaObjectType;
import com.torneno.enduserreporting.persistence.SsaLibraryObjectQueryCfg;
import com.torneno.enduserreporting.persistence.SsaLibraryObjectQueryCfg.ShareFilterOption;
import com.torneno.enduserreporting.service.SsaLibraryObjectService;
import com.torneno.tracing.CloseableSpan;
import com.torneno.tracing.SafeTracer;

import java.util.Arrays;

import org.apache.commons.lang3.StringUtils;

/**
 * <p>
 * Purpose: {@code a!analyticsLibraryGrid_getTotalCount()} is a function to get the total count of analyticsLibraryGrid objects.
 * Helps with pagination of the analyticsLibraryGrid objects.
 * <p>
 * When searching is needed, the {@code searchTerm} input parameter determines the search term to filter search results by.
 * <p>
 * The parameter {@code sharedWith} determines which objects to count based on how they are shared.
 * <p>
 * The parameter {@code lastModifiedDateMap} determines the objects to count based on the modification date.
 * <p>
 * The parameter {@code lastModifiedUsers} determines the objects to count based on the users that last modified it.
 * <p>
 * The parameter {@code objectType} determines which object types to count. Options include {@code "REPORT"} and {@code "DASHBOARD"}.
 * <p>
 * The output is an integer representing the total number of grid objects.
 */
public class AnalyticsLibraryGridGetTotalCount extends Function {
  private static final long serialVersionUID = 1L;
  private static final String FN_NAME = "analyticsLibraryGrid_getTotalCount";
  private static final String SEARCH_TERM = "searchTerm";
  private static final String FILTER_LAST_MODIFIED_DATE = "lastModifiedDateMap";
  private static final String FILTER_LAST_MODIFIED_USERS = "lastModifiedUsers";
  private static final String FILTER_SHARED_WITH = "sharedWith";
  private static final String FILTER_OBJECT_TYPE = "objectType";

  /**
   * Transient like getAll's dependencies, so a deserialized copy would hold nulls here.
   */
  private final transient SsaLibraryObjectService libraryObjectService;
  private final transient KeywordedFunctionHelper keywordedFunctionHelper;
  private final transient SafeTracer safeTracer;

  public static final Id FN_ID = new Id(Domain.SYS, FN_NAME);

  /**
   * Takes the same filter parameters as getAll but has no paging or sorting. All five must be
   * passed, and each may be null.
   */
  public AnalyticsLibraryGridGetTotalCount(SsaLibraryObjectService ssaLibraryObjectService, SafeTracer safeTracer) {
    this.libraryObjectService = ssaLibraryObjectService;
    this.safeTracer = safeTracer;
    this.keywordedFunctionHelper = KeywordedFunctionHelper.builder()
        .requiredNullable(SEARCH_TERM)
        .requiredNullable(FILTER_LAST_MODIFIED_DATE)
        .requiredNullable(FILTER_LAST_MODIFIED_USERS)
        .requiredNullable(FILTER_SHARED_WITH)
        .requiredNullable(FILTER_OBJECT_TYPE)
        .build(this);
  }

  @Override
  public Value eval(EvalPath evalPath, Value[] args, AppianScriptContext context) throws ScriptException {
    try (CloseableSpan span = safeTracer.createDebugCloseableSpan("a!" + FN_NAME)) {
      return evaluate(args, context);
    }
  }

  public Value evaluate(Value[] value, AppianScriptContext context) throws ScriptException {
    KeywordedParamMap keywordedParamMap = this.keywordedFunctionHelper.toKeywordedMap(value);
    String searchTerm = keywordedParamMap.getString(SEARCH_TERM);
    // Same rule as getAll, through its static helper.
    ShareFilterOption sharedWith = AnalyticsLibraryGridGetAll.getShareFilterFromParam(keywordedParamMap);
    String[] lastModifiedUsers = (String[]) keywordedParamMap.getValue(FILTER_LAST_MODIFIED_USERS).getValue();
    // Must drop blank users exactly as getAll does. Otherwise the total would disagree with the
    // rows paged through.
    if (lastModifiedUsers != null) {
      lastModifiedUsers = Arrays.stream(lastModifiedUsers).filter(x -> !StringUtils.isBlank(x)).toArray(String[]::new);
    }

    // Reuses getAll's static helpers so that objectType and lastModifiedDateMap are read
    // identically by both functions.
    SsaObjectType objectType = AnalyticsLibraryGridGetAll.getObjectTypeFilter(keywordedParamMap.getString(FILTER_OBJECT_TYPE));
    // No start index or page size is set, so the whole filtered set is counted. The sort field is
    // fixed because order cannot change a count.
    SsaLibraryObjectQueryCfg queryCfg = SsaLibraryObjectQueryCfg.builder()
        .withSortField("updatedTs")
        .withSearchTerm(searchTerm)
        .withLastModifiedBy(lastModifiedUsers)
        .withShareOption(sharedWith)
        .withLastModifiedFilter(
            AnalyticsLibraryGridGetAll.getLastModifiedFilterFromParam(keywordedParamMap),
            AnalyticsLibraryGridGetAll.getLastModifiedDateFromParam(keywordedParamMap))
        .withObjectType(objectType)
        .build();

    return Type.INTEGER.valueOf(libraryObjectService.getTotalCount(queryCfg));
  }
}
