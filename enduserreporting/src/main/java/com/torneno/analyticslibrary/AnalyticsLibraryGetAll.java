/*
 * Serves an expression function that returns one page of report library entries. Each call turns
 * the keyword arguments into a ReportQueryCfg, asks SsaReportService for the matching page, and
 * passes the result through the converter to get a list of dictionaries. The public static helpers
 * read the share filter and the last-modified dictionary, and AnalyticsLibraryGetTotalCount calls
 * them too, so both functions apply the same filter rules. The keyword helper is built once in the
 * constructor and reused on every call.
 */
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
import com.torneno.enduserreporting.persistence.ReportQueryCfg;
import com.torneno.enduserreporting.persistence.ReportQueryCfg.LastModifiedFilter;
import com.torneno.enduserreporting.persistence.ReportQueryCfg.ShareFilterOption;
import com.torneno.enduserreporting.service.SsaReportService;

import java.sql.Timestamp;
import java.util.Arrays;

import org.apache.commons.lang3.StringUtils;

public class AnalyticsLibraryGetAll extends Function {

    private static final long serialVersionUID = 1L;

    private static final String FN_NAME = "analyticsLibrary_getAll";
    private static final String START_INDEX = "startIndex";
    private static final String BATCH_SIZE = "batchSize";
    private static final String SORT_FIELD = "sortField";
    private static final String SORT_ASC = "sortAsc";
    private static final String SEARCH_TERM = "searchTerm";
    private static final String FILTER_LAST_MODIFIED_DATE = "lastModifiedDateMap";
    private static final String FILTER_LAST_MODIFIED_USERS = "lastModifiedUsers";
    private static final String FILTER_SHARED_WITH = "sharedWith";

    /**
     * Marked transient, so Java serialization of the function skips these collaborators, and they
     * are null on a deserialized copy.
     */
    private final transient SsaReportService reportService;
    private final transient KeywordedFunctionHelper keywordedFunctionHelper;
    private final transient AnalyticsLibraryObjectConverter libraryObjectConverter;

    public static final Id FN_ID = new Id(Domain.SYS, FN_NAME);

    public AnalyticsLibraryGetAll(SsaReportService ssaReportService, AnalyticsLibraryObjectConverter libraryObjectConverter) {
        this.reportService = ssaReportService;
        this.libraryObjectConverter = libraryObjectConverter;
        // startIndex and batchSize are declared required and non-null. The other six keywords are
        // declared required but nullable.
        this.keywordedFunctionHelper = KeywordedFunctionHelper
                .builder()
                .requiredNotNull(START_INDEX)
                .requiredNotNull(BATCH_SIZE)
                .requiredNullable(SORT_FIELD)
                .requiredNullable(SORT_ASC)
                .requiredNullable(SEARCH_TERM)
                .requiredNullable(FILTER_LAST_MODIFIED_DATE)
                .requiredNullable(FILTER_LAST_MODIFIED_USERS)
                .requiredNullable(FILTER_SHARED_WITH)
                .build(this);
    }

    @Override
    public Value eval(EvalPath evalPath, Value[] value, AppianScriptContext context) throws ScriptException {
        KeywordedParamMap kwp = keywordedFunctionHelper.toKeywordedMap(value);
        Integer startIndex = kwp.getInt(START_INDEX);
        Integer batchSize = kwp.getInt(BATCH_SIZE);
        // An empty sortField falls back to updatedTs, so a caller passing "" gets the same order
        // that the count query uses.
        String sortField = kwp.getString(SORT_FIELD).isEmpty() ? "updatedTs" : kwp.getString(SORT_FIELD);
        Boolean sortAsc = kwp.getBoolean(SORT_ASC);
        String searchTerm = kwp.getString(SEARCH_TERM);
        ShareFilterOption sharedWith = getShareFilterFromParam(kwp);
        // The raw value is cast straight to String[]. Blank names are then dropped, so {"a", " ",
        // ""} becomes {"a"}, and a null array stays null.
        String[] lastModifiedUsers = (String[]) kwp.getValue(FILTER_LAST_MODIFIED_USERS).getValue();
        if (lastModifiedUsers != null) {
            lastModifiedUsers = Arrays.stream(lastModifiedUsers).filter(x -> !StringUtils.isBlank(x)).toArray(String[]::new);
        }

        ReportQueryCfg queryCfg = ReportQueryCfg
                .builder()
                .withStartIndex(startIndex)
                .withPageSize(batchSize)
                .withSortField(sortField)
                .asc(sortAsc == null || sortAsc)
                .withSearchTerm(searchTerm)
                .withLastModifiedBy(lastModifiedUsers)
                .withShareOption(sharedWith)
                .withLastModifiedFilter(getLastModifiedFilterFromParam(kwp), getLastModifiedDateFromParam(kwp))
                .build();

        // The converter keeps the service's order and adds availability flags, and the array is
        // wrapped as a list-of-map Value.
        return Type.LIST_OF_MAP.valueOf(libraryObjectConverter.convertToDictionaryArray(reportService.getAll(queryCfg)));
    }

    /**
     * An empty sharedWith applies no share filter (ALL). Enum valueOf matches constant names
     * exactly, so any other string that names no ShareFilterOption constant throws.
     */
    public static ShareFilterOption getShareFilterFromParam(KeywordedParamMap kwp) throws ScriptException {
        String sharedWith = kwp.getString(FILTER_SHARED_WITH);
        return sharedWith.isEmpty() ? ShareFilterOption.ALL : ShareFilterOption.valueOf(sharedWith);
    }

    /**
     * The filter only applies when the dictionary and its dropdownValue are non-null. Then
     * lastModifiedFilter must name a LastModifiedFilter constant.
     */
    public static LastModifiedFilter getLastModifiedFilterFromParam(KeywordedParamMap kwp) throws ScriptException {
        ImmutableDictionary lastModifiedDictionary = getImmutableDictionaryFromParam(kwp);
        // dropdownValue only gates the filter here. The filter constant itself is read from the
        // separate lastModifiedFilter key.
        if (lastModifiedDictionary != null && lastModifiedDictionary.get("dropdownValue").getValue() != null) {
            return LastModifiedFilter.valueOf((String) lastModifiedDictionary.get("lastModifiedFilter").getValue());
        }
        return null;
    }

    /**
     * Uses the same gate as getLastModifiedFilterFromParam, so the date and the filter are both
     * set or both null. lastModifiedFilterDate must hold a Double, which Cast.toTimestamp
     * converts.
     */
    public static Timestamp getLastModifiedDateFromParam(KeywordedParamMap kwp) throws ScriptException {
        ImmutableDictionary lastModifiedDictionary = getImmutableDictionaryFromParam(kwp);
        if (lastModifiedDictionary != null && lastModifiedDictionary.get("dropdownValue").getValue() != null) {
            return Cast.toTimestamp((Double) lastModifiedDictionary.get("lastModifiedFilterDate").getValue());
        }
        return null;
    }

    private static ImmutableDictionary getImmutableDictionaryFromParam(KeywordedParamMap kwp) throws ScriptException {
        // Unchecked cast: the lastModifiedDateMap argument must be a dictionary whenever it is
        // non-null.
        return (ImmutableDictionary) kwp.getValue(FILTER_LAST_MODIFIED_DATE).getValue();
    }
}
