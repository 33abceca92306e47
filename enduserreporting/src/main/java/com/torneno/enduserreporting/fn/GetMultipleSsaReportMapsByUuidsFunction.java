/*
 * Script function that takes a list of report UUIDs and returns one map per distinct UUID, in
 * first-seen order. Each map holds an errorCode and a report. The UUIDs are loaded in one batch,
 * and only objects whose type is the report type are kept. A UUID with no matching report gets a
 * not-found error code and a null report. A failure while converting a found report throws and
 * fails the whole call. eval wraps the work in a debug tracing span.
 */
package com.torneno.enduserreporting.fn;

import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.fn.KeywordedFunctionHelper;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.enduserreporting.entities.SsaReportType;
import com.torneno.enduserreporting.persistence.SsaLibraryObjectCfg;
import com.torneno.enduserreporting.service.SsaLibraryObjectService;
import com.torneno.enduserreporting.service.SsaObjectConverter;
import com.torneno.exceptions.ObjectNotFoundException;
import com.torneno.suiteapi.common.exceptions.ErrorCode;
import com.torneno.tracing.CloseableSpan;
import com.torneno.tracing.SafeTracer;
import com.torneno.type.cdt.value.SsaReportCfgDto;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;

public class GetMultipleSsaReportMapsByUuidsFunction extends Function {
  private static final String FN_NAME = "getMultipleSsaReportMapsByUuids";
  public static final Id FN_ID = new Id(Domain.SYS, FN_NAME);
  /**
   * reportUuids is the only keyword and must be non-null.
   */
  private static final String UUIDS_KEYWORD = "reportUuids";

  private final SsaLibraryObjectService ssaLibraryObjectService;
  private final SsaObjectConverter<SsaLibraryObjectCfg, SsaReportCfgDto> ssaReportConverter;
  private final SafeTracer safeTracer;
  private final KeywordedFunctionHelper functionHelper =
      KeywordedFunctionHelper.builder().requiredNotNull(UUIDS_KEYWORD).build(this);
  private static final Logger LOG = Logger.getLogger(GetMultipleSsaReportMapsByUuidsFunction.class);

  public GetMultipleSsaReportMapsByUuidsFunction(
      SsaLibraryObjectService ssaLibraryObjectService,
      SsaObjectConverter<SsaLibraryObjectCfg, SsaReportCfgDto> ssaReportConverter,
      SafeTracer safeTracer) {
    this.ssaLibraryObjectService = ssaLibraryObjectService;
    this.ssaReportConverter = ssaReportConverter;
    this.safeTracer = safeTracer;
  }

  @Override
  public Value eval(final EvalPath evalPath, final Value[] args, final AppianScriptContext context)
      throws ScriptException {
    // try-with-resources closes the span even when evaluate throws.
    try (CloseableSpan span = safeTracer.createDebugCloseableSpan("a!getMultipleSsaReportMapsByUuids")) {
      return evaluate(args, context);
    }
  }

  private Value evaluate(final Value[] args, final AppianScriptContext context)
      throws ScriptException {
    KeywordedFunctionHelper.KeywordedParamMap keywordMap = functionHelper.toKeywordedMap(args);
    String[] reportUuids =
        keywordMap.getListOfStringCastStorage(UUIDS_KEYWORD, context);
    // distinct keeps the first occurrence of each UUID, so [a, b, a] becomes [a, b], and this
    // order sets the order of the output.
    List<String> distinctUuidsList = Arrays.stream(reportUuids).distinct().toList();

    // A set of the same UUIDs is passed to the service for the batch query.
    Set<String> distinctUuidsSet = new HashSet<>(distinctUuidsList);

    // Objects of another type are filtered out here, so a UUID naming a non-report object is
    // treated the same as a missing one.
    Map<String, SsaLibraryObjectCfg> queriedReportsAndUuids =
        ssaLibraryObjectService.getByUuids(distinctUuidsSet).stream()
            .filter(libraryObjectCfg -> SsaReportType.REPORT_TYPE.equals(libraryObjectCfg.getObjectType()))
            .collect(
                Collectors.toMap(SsaLibraryObjectCfg::getUuid, reportCfg -> reportCfg));

    List<ImmutableDictionary> reportMapsList = new ArrayList<>();
    // Iterating the ordered list rather than the map makes each output entry match its requested
    // UUID position.
    distinctUuidsList.forEach(
        reportUuid ->
            reportMapsList.add(
                convertReportToMapWithErrorHandling(queriedReportsAndUuids, reportUuid, context)));

    ImmutableDictionary[] reportMapsArray = new ImmutableDictionary[reportMapsList.size()];
    reportMapsList.toArray(reportMapsArray);

    return Type.LIST_OF_MAP.valueOf(reportMapsArray);
  }

  private ImmutableDictionary convertReportToMapWithErrorHandling(
      Map<String, SsaLibraryObjectCfg> queriedReportsAndUuids,
      String reportUuid,
      AppianScriptContext context) {
    if (queriedReportsAndUuids.containsKey(reportUuid)) {
      SsaLibraryObjectCfg queriedReport = queriedReportsAndUuids.get(reportUuid);
      return convertReportToMap(queriedReport, context);
    } else {
      // The exception is never thrown. It only supplies the error code for the map and a message
      // for the debug log.
      ObjectNotFoundException error =
          new ObjectNotFoundException(
              reportUuid, ErrorCode.SSA_LIBRARY_OBJECT_NOT_FOUND, new Object[] {reportUuid});
      LOG.debug(error.getMessage());

      return constructReportMap(
          Type.STRING.valueOf(error.getErrorCode().toString()), Type.NULL.nullValue());
    }
  }

  /**
   * Any exception from the converter is wrapped in a RuntimeException, which escapes eval.
   */
  private ImmutableDictionary convertReportToMap(
      SsaLibraryObjectCfg reportCfg, AppianScriptContext context) throws RuntimeException {
    try {
      Value reportValue = ssaReportConverter.convertToSailFriendlyMapValue(reportCfg, context);
      return constructReportMap(Type.NULL.nullValue(), reportValue);
    } catch (Exception e) {
      throw new RuntimeException("Error converting report to SAIL friendly map", e);
    }
  }

  /**
   * Both keys are always present, and on each path exactly one of them holds a null value.
   */
  private ImmutableDictionary constructReportMap(Value errorCodeValue, Value reportValue) {
    return ImmutableDictionary.of(
        "errorCode", errorCodeValue,
        "report", reportValue);
  }
}
