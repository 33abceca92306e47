/*
 * Serves an expression function that counts the report library entries matching the same search,
 * user, share and last-modified filters that analyticsLibrary_getAll uses, without paging. It
 * takes no startIndex, batchSize or sort keywords, builds an unpaged ReportQueryCfg, and returns
 * SsaReportService's total as an integer. Filter parsing is delegated to AnalyticsLibraryGetAll's
 * static helpers, so a page and its total stay consistent for the same arguments.
 */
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
import com.torneno.enduserreporting.persistence.ReportQueryCfg;
import com.torneno.enduserreporting.persistence.ReportQueryCfg.ShareFilterOption;
import com.torneno.enduserreporting.service.SsaReportService;

import java.util.Arrays;

import org.apache.commons.lang3.StringUtils;

public class AnalyticsLibraryGetTotalCount extends Function {

    private static final long serialVersionUID = 1L;
    private static final String FN_NAME = "analyticsLibrary_getTotalCount";
    public static final Id FN_ID = new Id(Domain.SYS, FN_NAME);

    private static final String SEARCH_TERM = "searchTerm";
    private static final String FILTER_LAST_MODIFIED_DATE = "lastModifiedDateMap";
    private static final String FILTER_LAST_MODIFIED_USERS = "lastModifiedUsers";
    private static final String FILTER_SHARED_WITH = "sharedWith";

    /**
     * Transient, like in AnalyticsLibraryGetAll, so serialization skips the service.
     */
    private final transient SsaReportService reportService;
    private final transient KeywordedFunctionHelper keywordedFunctionHelper;

    public AnalyticsLibraryGetTotalCount(SsaReportService ssaReportService) {
        this.reportService = ssaReportService;
        // All four keywords must be supplied, and each may be null. There are no paging or sort
        // keywords, unlike getAll.
        this.keywordedFunctionHelper = KeywordedFunctionHelper
                .builder()
                .requiredNullable(SEARCH_TERM)
                .requiredNullable(FILTER_LAST_MODIFIED_DATE)
                .requiredNullable(FILTER_LAST_MODIFIED_USERS)
                .requiredNullable(FILTER_SHARED_WITH)
                .build(this);
    }

    @Override
    public Value eval(EvalPath evalPath, Value[] value, AppianScriptContext context) throws ScriptException {
        KeywordedParamMap kwp = keywordedFunctionHelper.toKeywordedMap(value);
        String searchTerm = kwp.getString(SEARCH_TERM);
        // The same share rule as getAll.
        ShareFilterOption sharedWith = AnalyticsLibraryGetAll.getShareFilterFromParam(kwp);
        // Blank user names are removed just as in getAll. Otherwise an entry like "" could make
        // the count differ from the listed pages.
        String[] lastModifiedUsers = (String[]) kwp.getValue(FILTER_LAST_MODIFIED_USERS).getValue();
        if (lastModifiedUsers != null) {
            lastModifiedUsers = Arrays.stream(lastModifiedUsers).filter(x -> !StringUtils.isBlank(x)).toArray(String[]::new);
        }
        // No start index, page size or direction is set. The sort field is fixed to updatedTs and
        // has no effect on the count itself.
        ReportQueryCfg queryCfg = ReportQueryCfg
                .builder()
                .withSortField("updatedTs")
                .withSearchTerm(searchTerm)
                .withLastModifiedBy(lastModifiedUsers)
                .withShareOption(sharedWith)
                .withLastModifiedFilter(AnalyticsLibraryGetAll.getLastModifiedFilterFromParam(kwp), AnalyticsLibraryGetAll.getLastModifiedDateFromParam(kwp))
                .build();
        return Type.INTEGER.valueOf(reportService.getTotalCount(queryCfg));
    }
}
