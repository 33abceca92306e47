/*
 * Implements the SYS-domain function getSsaDashboardMapByUuid, which takes a required, non-null
 * dashboardUuid keyword and returns a map with two keys, errorCode and dashboard. eval only opens
 * a debug tracing span and delegates to evaluate, which loads the dashboard's library object
 * configuration and converts it to a map-shaped value. A dashboard that is not found is reported
 * through errorCode, with dashboard left null, rather than by throwing. Any failure during
 * conversion is thrown as a RuntimeException.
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
import com.torneno.type.cdt.value.SsaDashboardCfgDto;

import org.apache.log4j.Logger;

public class GetSsaDashboardMapByUuidFunction extends Function {
    private static final String FN_NAME = "getSsaDashboardMapByUuid";

    public static final Id FN_ID = new Id(Domain.SYS, FN_NAME);
    private static final String UUID_KEYWORD = "dashboardUuid";

    private final SsaLibraryObjectService ssaLibraryObjectService;
    private final SsaObjectConverter<SsaLibraryObjectCfg, SsaDashboardCfgDto> ssaDashboardConverter;
    private final SafeTracer safeTracer;

    private final KeywordedFunctionHelper functionHelper = KeywordedFunctionHelper.builder()
            .requiredNotNull(UUID_KEYWORD).build(this);

    private static final Logger LOG = Logger.getLogger(GetSsaDashboardMapByUuidFunction.class);

    public GetSsaDashboardMapByUuidFunction(SsaLibraryObjectService ssaLibraryObjectService,
                                                    SsaObjectConverter<SsaLibraryObjectCfg, SsaDashboardCfgDto> ssaDashboardConverter,
                                                    SafeTracer safeTracer) {
        this.ssaLibraryObjectService = ssaLibraryObjectService;
        this.ssaDashboardConverter = ssaDashboardConverter;
        this.safeTracer = safeTracer;
    }

    @Override
    public Value eval(EvalPath evalPath, Value[] args, AppianScriptContext context) throws ScriptException {
        // Try-with-resources closes the tracing span even when evaluate throws.
        try (CloseableSpan span = safeTracer.createDebugCloseableSpan("a!getSsaDashboardMapByUuid")) {
            return evaluate(args, context);
        }
    }

    private Value evaluate(Value[] args, AppianScriptContext context) throws ScriptException {
        final KeywordedFunctionHelper.KeywordedParamMap keywordMap = functionHelper.toKeywordedMap(args);
        final String dashboardUuid = keywordMap.getString(UUID_KEYWORD);

        // Stays null when the lookup throws. It is only passed to the converter when
        // errorCodeValue is still null.
        SsaLibraryObjectCfg ssaLibraryObjectCfg = null;
        // A null string value marks success. The check at the if below relies on it being replaced
        // only in the catch block.
        Value errorCodeValue = Type.STRING.nullValue();
        try {
            ssaLibraryObjectCfg = ssaLibraryObjectService.getDashboardByUuid(dashboardUuid);
        }
        catch (ObjectNotFoundException e) {
            LOG.debug(e.getMessage());
            // The exception's error code is turned into a string and returned to the caller
            // instead of propagating.
            errorCodeValue = Type.STRING.valueOf(e.getErrorCode().toString());
        }

        // Default used when the lookup failed, so the dashboard entry is null alongside a set
        // errorCode.
        Value dashboardValue = Type.NULL.nullValue();
        if (errorCodeValue.isNull()) {
            try {
                dashboardValue = ssaDashboardConverter.convertToSailFriendlyMapValue(ssaLibraryObjectCfg, context);

            }
            catch (Exception e) {
                // Every exception from conversion, checked or unchecked, becomes a
                // RuntimeException with a fixed message.
                throw new RuntimeException("can't open dashboard");
            }
        }

        // Both keys are always present, so callers tell success from a missing dashboard by
        // checking errorCode for null.
        return Type.MAP.valueOf(ImmutableDictionary.of(
                "errorCode", errorCodeValue,
                "dashboard", dashboardValue));

    }

}
