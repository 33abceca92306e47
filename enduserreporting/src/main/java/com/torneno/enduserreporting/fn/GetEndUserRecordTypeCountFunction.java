/*
 * Counts the end-user record types that match a set of catalog filters, timing the lookup and
 * reporting the elapsed time to a metrics recorder. eval turns each keyworded argument into a
 * filter, using empty lists or an empty Optional when an argument is null or absent. It passes
 * them all to the role-aware count lookup and returns the count as an integer value.
 */
package com.torneno.enduserreporting.fn;

import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.fn.KeywordedFunctionHelper;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.enduserreporting.metrics.DatasetCatalogPrometheusMetrics;
import com.torneno.enduserreporting.records.SelfServiceAnalyticsRecordLookup;
import com.torneno.record.sources.RecordSourceType;
import com.torneno.record.sources.icons.RecordSourceNameProvider;
import com.google.common.base.Stopwatch;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

public class GetEndUserRecordTypeCountFunction extends Function {
    private static final String FN_NAME = "getEndUserRecordTypeCount";

    private static final long serialVersionUID = 1L;

    public static final Id FN_ID = new Id(Domain.SYS, FN_NAME);

    private static final String SEARCH_TERM = "searchTerm";

    private static final String SOURCE_TYPES = "sourceTypes";

    private static final String SOURCE_NAMES = "sourceNames";

    private static final String RECORD_EVENTS_FILTERS = "recordEventsFilters";

    private static final String ONE_TO_MANY_PARENT_RTD_ID = "oneToManyParentRtdId";

    private static final String REQUIRE_DATA_STEWARD_ROLE = "requireDataStewardRole";

    private final transient RecordSourceNameProvider recordSourceNameProvider;

    private final transient SelfServiceAnalyticsRecordLookup ssaRecordTypeLookup;

    private final transient DatasetCatalogPrometheusMetrics datasetCatalogPrometheusMetrics;

    public GetEndUserRecordTypeCountFunction(SelfServiceAnalyticsRecordLookup ssaRecordTypeLookup, DatasetCatalogPrometheusMetrics datasetCatalogPrometheusMetrics, RecordSourceNameProvider recordSourceNameProvider) {
        this.ssaRecordTypeLookup = ssaRecordTypeLookup;
        this.datasetCatalogPrometheusMetrics = datasetCatalogPrometheusMetrics;
        this.recordSourceNameProvider = recordSourceNameProvider;
    }

    /**
     * Field initializers run before the constructor body whatever their position in the source, so
     * the helper exists by the time eval runs. searchTerm and requireDataStewardRole may be
     * omitted; the other four must be passed but may be null.
     */
    private final transient KeywordedFunctionHelper functionHelper = KeywordedFunctionHelper.builder()
            .optional(SEARCH_TERM)
            .requiredNullable(SOURCE_TYPES)
            .requiredNullable(SOURCE_NAMES)
            .requiredNullable(RECORD_EVENTS_FILTERS)
            .requiredNullable(ONE_TO_MANY_PARENT_RTD_ID)
            .optional(REQUIRE_DATA_STEWARD_ROLE)
            .build(this);

    @Override
    public Value eval(EvalPath evalPath, Value[] values, AppianScriptContext appianScriptContext) throws ScriptException {
        KeywordedFunctionHelper.KeywordedParamMap keywordedParamMap = functionHelper.toKeywordedMap(values);
        String searchTerm = keywordedParamMap.getString(SEARCH_TERM);
        String[] sourceTypes = (String[]) keywordedParamMap.getValue(SOURCE_TYPES).getValue();
        // A null source type list means no source type filter, which is passed as an empty list.
        // Otherwise each display name is converted to its byte code.
        List<Byte> sourceTypeFilter = sourceTypes != null ? getSourceTypes(sourceTypes) : new ArrayList<>(0);

        String[] sourceNames = (String[]) keywordedParamMap.getValue(SOURCE_NAMES).getValue();
        // Source names are parsed into filters by the name provider; null again gives an empty
        // list.
        List<String> sourceNameFilter = sourceNames != null ? recordSourceNameProvider.parseSourceNameFilters(sourceNames) : Collections.emptyList();

        String[] recordEventsConfig = (String[]) keywordedParamMap.getValue(RECORD_EVENTS_FILTERS).getValue();
        // Parsing of the events filter is delegated to the static helper on
        // GetEndUserRecordTypesFunction, so a change there also changes what this function counts.
        Optional<Boolean> hasRecordEventsConfig = GetEndUserRecordTypesFunction.getHasRecordEventsConfigFilter(recordEventsConfig);

        // A null id becomes an empty Optional, meaning no parent filter.
        Optional<Long> oneToManyParentRtdId = Optional.ofNullable(keywordedParamMap.getLong(ONE_TO_MANY_PARENT_RTD_ID));
        // Comparing against Boolean.TRUE makes both a missing and a null flag count as false.
        boolean requireDataStewardRole = Boolean.TRUE.equals(keywordedParamMap.getBoolean(REQUIRE_DATA_STEWARD_ROLE));

        // Only the lookup call is timed. Argument parsing above and the metrics call below are
        // outside the measured span.
        Stopwatch recordTypeCountStopwatch = Stopwatch.createStarted();
        int recordTypeCount = ssaRecordTypeLookup.getEndUserRecordTypeCountForRole(searchTerm, sourceTypeFilter, sourceNameFilter, hasRecordEventsConfig, oneToManyParentRtdId, requireDataStewardRole);
        long recordTypeCountElapsedMicros = recordTypeCountStopwatch.elapsed(TimeUnit.MICROSECONDS);

        datasetCatalogPrometheusMetrics.logRecordTypeCountFetchTime(recordTypeCountElapsedMicros);
        return Type.INTEGER.valueOf(recordTypeCount);
    }

    /**
     * Keeps input order and duplicates: two identical display names give the same code twice.
     */
    private List<Byte> getSourceTypes(String[] sourceTypes){
        List<Byte> sourceTypeFilter = new ArrayList<Byte>();
                for(String sourceType: sourceTypes){
                    sourceTypeFilter.add(RecordSourceType.getSourceTypeForDisplay(sourceType).getCode());
                }
        return sourceTypeFilter;
    }

}
