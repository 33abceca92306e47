/*
 * Exposes an expression function that looks up a report configuration by the required reportUuid
 * keyword and returns a map with two keys, errorCode and report. The service lookup runs first.
 * Only a successful lookup is passed to the converter, so a missing report produces an error code
 * with a null report instead of an exception. Each call runs inside a debug tracing span.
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
import com.torneno.enduserreporting.persistence.SsaLibraryObjectCfg;
import com.torneno.enduserreporting.service.SsaLibraryObjectService;
import com.torneno.enduserreporting.service.SsaObjectConverter;
import com.torneno.exceptions.ObjectNotFoundException;
import com.torneno.tracing.CloseableSpan;
import com.torneno.tracing.SafeTracer;
import com.torneno.type.cdt.value.SsaReportCfgDto;

import org.apache.log4j.Logger;

public class GetSsaReportMapByUuidFunction extends Function {

  private static final String FN_NAME = "getSsaReportMapByUuid";
  public static final Id FN_ID = new Id(Domain.SYS, FN_NAME);

  private static final String UUID_KEYWORD = "reportUuid";

  private final SsaLibraryObjectService ssaLibraryObjectService;
  private final SsaObjectConverter<SsaLibraryObjectCfg, SsaReportCfgDto> ssaReportConverter;
  private final SafeTracer safeTracer;

  /**
   * Declares reportUuid as a required, non-null keyword; toKeywordedMap uses this helper to map
   * the raw argument array to named parameters.
   */
  private final KeywordedFunctionHelper functionHelper = KeywordedFunctionHelper.builder()
      .requiredNotNull(UUID_KEYWORD)
      .build(this);

  private static final Logger LOG = Logger.getLogger(GetSsaReportMapByUuidFunction.class);

  public GetSsaReportMapByUuidFunction(SsaLibraryObjectService ssaLibraryObjectService,
      SsaObjectConverter<SsaLibraryObjectCfg, SsaReportCfgDto> ssaReportConverter,
      SafeTracer safeTracer) {
    this.ssaLibraryObjectService = ssaLibraryObjectService;
    this.ssaReportConverter = ssaReportConverter;
    this.safeTracer = safeTracer;
  }

  @Override
  public Value eval(EvalPath evalPath, Value[] args, AppianScriptContext context) throws ScriptException {
    // try-with-resources closes the span whether evaluate returns or throws, so failed calls are
    // still traced.
    try (CloseableSpan span = safeTracer.createDebugCloseableSpan("a!" + FN_NAME)) {
      return evaluate(args, context);
    }
  }

  private Value evaluate(Value[] args, AppianScriptContext context) throws ScriptException {
    KeywordedFunctionHelper.KeywordedParamMap keywordMap = functionHelper.toKeywordedMap(args);
    String reportUuid = keywordMap.getString(UUID_KEYWORD);
    SsaLibraryObjectCfg ssaLibraryObjectCfg = null;
    // This null string doubles as the success flag: it stays null unless the lookup reports the
    // object as not found.
    Value errorCodeValue = Type.STRING.nullValue();

    try {
      ssaLibraryObjectCfg = ssaLibraryObjectService.getReportByUuid(reportUuid);
    } catch (ObjectNotFoundException e) {
      LOG.debug(e.getMessage());
      errorCodeValue = Type.STRING.valueOf(e.getErrorCode().toString());
    }

    // Stays a null value when the lookup failed, so the report key is always present in the
    // returned map.
    Value reportValue = Type.NULL.nullValue();

    if (errorCodeValue.isNull()) {
      try {
        // Reached only after getReportByUuid returned without throwing.
        reportValue = ssaReportConverter.convertToSailFriendlyMapValue(ssaLibraryObjectCfg, context);
      } catch (Exception e) {
        // Conversion failures are not reported through errorCode; they surface as an unchecked
        // exception that wraps the cause.
        throw new RuntimeException("can't open report", e);
      }
    }
    // For example, an unknown uuid gives errorCode set to the exception's error code text and
    // report null, while a found uuid gives errorCode null and the converted map.
    return Type.MAP.valueOf(ImmutableDictionary.of("errorCode", errorCodeValue, "report", reportValue));
  }
}
