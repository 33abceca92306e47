/*
 * Builds the list returned by the analyticsLibrary_getRecentlyViewed expression function. eval
 * fetches the current user's recently viewed entries and loads the matching library objects from
 * the report service by their uuids. It converts those objects to dictionaries and drops disabled
 * ones. It then walks the recently viewed entries in their own order, adds each entry's view time
 * as viewedTs, and stops at five results. The services and converter are injected through the
 * constructor and marked transient, so they are not written when the function is serialized.
 */
package com.torneno.enduserreporting.fn;

import com.torneno.analyticslibrary.AnalyticsLibraryObject;
import com.torneno.analyticslibrary.AnalyticsLibraryObjectConverter;
import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.type.Cast;
import com.torneno.core.util.FluentImmutableDictionary;
import com.torneno.enduserreporting.persistence.ReportQueryCfg;
import com.torneno.enduserreporting.persistence.SsaRecentlyViewedCfg;
import com.torneno.enduserreporting.service.SsaRecentlyViewedService;
import com.torneno.enduserreporting.service.SsaReportService;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;

public class AnalyticsLibraryGetRecentlyViewed extends Function {

  private static final long serialVersionUID = 1L;
  private static final Logger LOG = Logger.getLogger(AnalyticsLibraryGetRecentlyViewed.class);
  private static final String FN_NAME = "analyticsLibrary_getRecentlyViewed";
  private final transient SsaRecentlyViewedService recentlyViewedService;
  private final transient SsaReportService reportService;
  private final transient AnalyticsLibraryObjectConverter libraryObjectConverter;

  public static final Id FN_ID = new Id(Domain.SYS, FN_NAME);
  /**
   * Applied after entries without an enabled report are dropped, so seven viewed entries, two of
   * them disabled, still yield five rows.
   */
  private static final int MAX_RESULTS_REPORT_SERVICE = 5;


  public AnalyticsLibraryGetRecentlyViewed(SsaRecentlyViewedService recentlyViewedService, SsaReportService reportService, AnalyticsLibraryObjectConverter analyticsLibraryObjectConverter) {
    this.recentlyViewedService = recentlyViewedService;
    this.reportService = reportService;
    this.libraryObjectConverter = analyticsLibraryObjectConverter;
  }

  @Override
  public Value eval(EvalPath evalPath, Value[] value, AppianScriptContext context) throws ScriptException {
    // Each step feeds the next, and the order of the returned list comes from these entries, not
    // from the report query's name sort.
    List<SsaRecentlyViewedCfg> recentlyViewedCfgs = getFromRecentlyViewedService(context);
    String[] recentlyViewedObjectUuids = getObjectUuids(recentlyViewedCfgs);
    List<AnalyticsLibraryObject> reportCfgs = getFromReportService(recentlyViewedObjectUuids);
    Map<String, ImmutableDictionary> uuidToDictionary = filterOutDisabledAndGetDictionaryMap(reportCfgs);
    List<ImmutableDictionary> dictionariesToReturn = sortLimitAndAddViewedTs(recentlyViewedCfgs, uuidToDictionary);
    return Type.LIST_OF_MAP.valueOf(dictionariesToReturn.toArray(new ImmutableDictionary[0]));
  }



  /**
   * With no effective user an empty list flows through, and eval returns an empty list whatever
   * the report service answers, because the output is driven by these entries.
   */
  private List<SsaRecentlyViewedCfg> getFromRecentlyViewedService(AppianScriptContext context) {
    String username = context.getEffectiveUsername();
    if (username != null) {
      return recentlyViewedService.getForUser(username, false);
    } else {
      LOG.debug("Could not read recently viewed - No user found for execution of getRecentlyViewed");
      return new ArrayList<>();
    }
  }

  private String[] getObjectUuids(List<SsaRecentlyViewedCfg> recentlyViewedCfgs) {
    return recentlyViewedCfgs.stream().map(SsaRecentlyViewedCfg::getObjectUuid).toArray(String[]::new);
  }


  /**
   * The name sort set here does not reach the caller, because sortLimitAndAddViewedTs rebuilds the
   * order from the recently viewed list.
   */
  private List<AnalyticsLibraryObject> getFromReportService(String[] recentlyViewedObjectUuids) {
    ReportQueryCfg queryCfg =
        ReportQueryCfg.builder().withObjectUuidsFilter(recentlyViewedObjectUuids).withSortField("name").withShareOption(ReportQueryCfg.ShareFilterOption.ALL).build();
    return reportService.getAll(queryCfg);
  }


  /**
   * Keeps only dictionaries whose isDisabled value is 0 and keys them by uuid, which gives lookup
   * by viewed uuid. Collectors.toMap throws IllegalStateException if two kept dictionaries share a
   * uuid.
   */
  private Map<String, ImmutableDictionary> filterOutDisabledAndGetDictionaryMap(List<AnalyticsLibraryObject> reportCfgs) {
    ImmutableDictionary[] reportImmutableDictionaries = libraryObjectConverter.convertToDictionaryArray(reportCfgs);
    return Arrays.stream(reportImmutableDictionaries).filter(dictionary -> (Integer) dictionary.get("isDisabled").getValue() == 0).collect(Collectors.toMap(dictionary -> (String) dictionary.get("uuid").getValue(), dictionary -> dictionary));
  }


  /**
   * Nulls are removed before limit, so the five slots go only to entries that matched an enabled
   * report, taken in viewing order.
   */
  private List<ImmutableDictionary> sortLimitAndAddViewedTs(List<SsaRecentlyViewedCfg> recentlyViewedCfgs, Map<String, ImmutableDictionary> uuidToDictionary) {
    return recentlyViewedCfgs.stream()
        .map(recentlyViewedCfg -> mapRecentlyViewedCfgToNewDictionary(uuidToDictionary, recentlyViewedCfg))
        .filter(Objects::nonNull)
        .limit(MAX_RESULTS_REPORT_SERVICE)
        .collect(Collectors.toList());
  }

  /**
   * Returns null when the viewed uuid has no enabled report in the map, and the caller filters
   * that null out.
   */
  private ImmutableDictionary mapRecentlyViewedCfgToNewDictionary(Map<String, ImmutableDictionary> uuidToDictionary, SsaRecentlyViewedCfg recentlyViewedCfg) {
    return Optional.ofNullable(uuidToDictionary.get(recentlyViewedCfg.getObjectUuid()))
        .map(dictionary -> addViewedTs(dictionary, recentlyViewedCfg.getTimestamp())).orElse(null);
  }

  /**
   * Builds a new dictionary from the report's entries plus viewedTs, converting the SQL timestamp
   * through Cast.toKTimestamp into a TIMESTAMP value.
   */
  private ImmutableDictionary addViewedTs(ImmutableDictionary oldDictionary, Timestamp timestamp) {

    return FluentImmutableDictionary.fromExistingImmutableDictionary(oldDictionary).put("viewedTs", Type.TIMESTAMP.valueOf(Cast.toKTimestamp(timestamp))).toImmutableDictionary();
  }

}
