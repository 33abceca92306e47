/*
 * Implements the SYS-domain function getSsaRecentlyViewedLibraryObjects, which reads no parameters
 * and returns, as a list of maps, up to five library objects that the effective user viewed
 * recently. eval runs a fixed pipeline. It reads the user's recently viewed entries and collects
 * their object uuids, then loads the matching library objects sorted by name with every share
 * option. It converts those objects to dictionaries, drops disabled ones and indexes the rest by
 * uuid. Finally it walks the recently viewed entries in their original order, keeps those with a
 * matching enabled object, stops at five, and adds each entry's viewedTs to its dictionary. The
 * output order therefore follows the recently viewed service, not the name sort, and an empty list
 * results when there is no effective user.
 */
package com.torneno.enduserreporting.fn;

import com.torneno.analyticslibrary.AnalyticsLibraryGridObjectConverter;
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
import com.torneno.enduserreporting.persistence.SsaLibraryObjectCfg;
import com.torneno.enduserreporting.persistence.SsaLibraryObjectQueryCfg;
import com.torneno.enduserreporting.persistence.SsaRecentlyViewedCfg;
import com.torneno.enduserreporting.service.SsaLibraryObjectService;
import com.torneno.enduserreporting.service.SsaRecentlyViewedService;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;

public class GetSsaRecentlyViewedLibraryObjectsFunction extends Function {
  private static final long serialVersionUID = 1L;
  
  private static final Logger LOG = Logger.getLogger(GetSsaRecentlyViewedLibraryObjectsFunction.class);
  private static final String FN_NAME = "getSsaRecentlyViewedLibraryObjects";
  public static final Id FN_ID = new Id(Domain.SYS, FN_NAME);
  /**
   * Cap applied after unmatched entries are filtered out, so missing or disabled objects do not
   * use up slots. For example, 7 entries with 2 disabled still return 5 maps.
   */
  private static final int MAX_RESULTS_LIBRARY_SERVICE = 5;
  
  private final transient SsaRecentlyViewedService recentlyViewedService;
  private final transient SsaLibraryObjectService libraryObjectService;
  private final transient AnalyticsLibraryGridObjectConverter libraryObjectConverter;
  
  public GetSsaRecentlyViewedLibraryObjectsFunction(
      SsaRecentlyViewedService recentlyViewedService, SsaLibraryObjectService libraryObjectService,
      AnalyticsLibraryGridObjectConverter analyticsLibraryGridObjectConverter) {
    super();
    this.recentlyViewedService = recentlyViewedService;
    this.libraryObjectService = libraryObjectService;
    this.libraryObjectConverter = analyticsLibraryGridObjectConverter;
  }

  @Override
  public Value eval(EvalPath path, Value[] params, AppianScriptContext asCtx) throws ScriptException {
    List<SsaRecentlyViewedCfg> recentlyViewedCfgs = getFromRecentlyViewedService(asCtx);
    
    String[] recentlyViewedObjectUuids = getObjectUuids(recentlyViewedCfgs);
    List<SsaLibraryObjectCfg> libraryObjectCfgs = getFromLibraryObjectService(recentlyViewedObjectUuids);
    
    Map<String, ImmutableDictionary> uuidToDictionary = filterOutDisabledAndGetDictionaryMap(libraryObjectCfgs);
    
    List<ImmutableDictionary> dictionariesToReturn = sortLimitAndAddViewedTs(recentlyViewedCfgs, uuidToDictionary);
    
    return Type.LIST_OF_MAP.valueOf(dictionariesToReturn.toArray(new ImmutableDictionary[0]));
  }
  
  private List<SsaRecentlyViewedCfg> getFromRecentlyViewedService(AppianScriptContext asCtx) {
    String username = asCtx.getEffectiveUsername();
    
    // A null effective username skips the service call, and an empty list flows through the rest
    // of eval.
    if (username != null) {
      return recentlyViewedService.getForUser(username, false);
    }
    LOG.debug("Could not read recently viewed - No user found for execution of getRecentlyViewed");
    // With no recently viewed entries, the final step has nothing to iterate, so the result is an
    // empty list whatever the library query returns.
    return new ArrayList<>();
  }
  
  /**
   * Keeps the service's order and any repeated uuids. Only the later per-entry mapping depends on
   * the order.
   */
  private String[] getObjectUuids(List<SsaRecentlyViewedCfg> recentlyViewedCfgs) {
    return recentlyViewedCfgs.stream()
                              .map(SsaRecentlyViewedCfg::getObjectUuid)
                              .toArray(String[]::new);
  }
  
  
  private List<SsaLibraryObjectCfg> getFromLibraryObjectService(String[] recentlyViewedObjectUuids) {
    // Restricts the query to the viewed uuids across all share options. The name sort is lost once
    // results are keyed by uuid.
    SsaLibraryObjectQueryCfg queryCfg = SsaLibraryObjectQueryCfg.builder()
                                                                .withObjectUuidsFilter(recentlyViewedObjectUuids)
                                                                .withSortField("name")
                                                                .withShareOption(SsaLibraryObjectQueryCfg.ShareFilterOption.ALL)
                                                                .build();
    
    return libraryObjectService.getAll(queryCfg);
  }
  
  private Map<String, ImmutableDictionary> filterOutDisabledAndGetDictionaryMap(List<SsaLibraryObjectCfg> libraryObjectCfgs) {
    ImmutableDictionary[] libraryObjectImmutableDictionaries = libraryObjectConverter.convertToDictionaryArray(libraryObjectCfgs);
    
    // Keeps only dictionaries whose isDisabled value is the integer 0. Two dictionaries with the
    // same uuid would make Collectors.toMap throw IllegalStateException.
    return Arrays.stream(libraryObjectImmutableDictionaries)
        .filter((dictionary -> (Integer)dictionary.get("isDisabled").getValue() == 0))
        .collect(Collectors.toMap(dictionary -> (String)dictionary.get("uuid").getValue(),
            dictionary -> dictionary));
  }
  
  private List<ImmutableDictionary> sortLimitAndAddViewedTs(List<SsaRecentlyViewedCfg> recentlyViewedCfgs,
      Map<String, ImmutableDictionary> uuidToDictionary) {
    // Streaming over the recently viewed list, not the map, is what makes the result follow
    // viewing order. limit is placed after the null filter so it counts only matched objects.
    return recentlyViewedCfgs.stream()
        .map((recentlyViewedCfg) -> mapRecentlyViewedCfgToNewDictionary(uuidToDictionary, recentlyViewedCfg))
        .filter(Objects::nonNull)
        .limit(MAX_RESULTS_LIBRARY_SERVICE)
        .collect(Collectors.toList());
  }
  
  private ImmutableDictionary mapRecentlyViewedCfgToNewDictionary(Map<String, ImmutableDictionary> uuidToDictionary,
                                                                  SsaRecentlyViewedCfg recentlyViewedCfg) {
    // Yields null when no enabled object exists for the entry's uuid, for example one that is
    // missing, disabled or absent from the query result. The nonNull filter then drops it.
    return Optional.ofNullable(uuidToDictionary.get(recentlyViewedCfg.getObjectUuid()))
        .map((dictionary -> addViewedTs(dictionary, recentlyViewedCfg.getTimestamp())))
        .orElse(null);
  }
  
  private ImmutableDictionary addViewedTs(ImmutableDictionary oldDictionary, Timestamp timestamp) {
    // Builds a new dictionary from the existing entries plus viewedTs. The java.sql.Timestamp is
    // converted with Cast.toKTimestamp before being wrapped as a timestamp Value.
    return FluentImmutableDictionary.fromExistingImmutableDictionary(oldDictionary)
                                    .put("viewedTs", Type.TIMESTAMP.valueOf(Cast.toKTimestamp(timestamp)))
                                    .toImmutableDictionary();
  }
}
