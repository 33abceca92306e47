/*
 * Implements the SYS-domain function getSsaReportByUuid, which takes a required, non-null
 * reportUuid keyword and returns a map with errorCode and report entries. eval opens a debug
 * tracing span and delegates to evaluate. evaluate looks up the report's library object
 * configuration, converts it to an SsaReportCfgDto and returns that DTO's value. A not-found
 * report sets errorCode to the exception's error code and leaves report null. If the service
 * returns null without throwing, both entries stay null.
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

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import org.apache.log4j.Logger;

/**
 * SE_BAD_FIELD is the FindBugs check for non-transient, non-serializable instance fields. The
 * service, converter and tracer fields here are not transient.
 */
@SuppressFBWarnings("SE_BAD_FIELD")
public class GetSsaReportByUuidFunction extends Function {
    private static final String FN_NAME = "getSsaReportByUuid";

    public static final Id FN_ID = new Id(Domain.SYS, FN_NAME);
    private static final String UUID_KEYWORD = "reportUuid";
    /**
     * The result keys are public so other code can read this function's map by the same names.
     */
    public static final String ERROR_CODE_KEY = "errorCode";
    public static final String REPORT_KEY = "report";

    private final SsaLibraryObjectService ssaLibraryObjectService;
    private final SsaObjectConverter<SsaLibraryObjectCfg, SsaReportCfgDto> ssaReportConverter;
    private final SafeTracer safeTracer;

    private final KeywordedFunctionHelper functionHelper = KeywordedFunctionHelper.builder()
            .requiredNotNull(UUID_KEYWORD).build(this);

    private static final Logger LOG = Logger.getLogger(GetSsaReportByUuidFunction.class);

    public GetSsaReportByUuidFunction(SsaLibraryObjectService ssaLibraryObjectService,
                                                    SsaObjectConverter<SsaLibraryObjectCfg, SsaReportCfgDto> ssaReportConverter,
                                                    SafeTracer safeTracer) {
        this.ssaLibraryObjectService = ssaLibraryObjectService;
        this.ssaReportConverter = ssaReportConverter;
        this.safeTracer = safeTracer;
    }

    @Override
    public Value eval(EvalPath evalPath, Value[] args, AppianScriptContext context) throws ScriptException {
        // Try-with-resources closes the tracing span even when evaluate throws.
        try (CloseableSpan span = safeTracer.createDebugCloseableSpan("a!getSsaReportByUuid")) {
            return evaluate(args);
        }
    }

    private Value evaluate(Value[] args) throws ScriptException {
        final KeywordedFunctionHelper.KeywordedParamMap keywordMap = functionHelper.toKeywordedMap(args);
        final String reportUuid = keywordMap.getString(UUID_KEYWORD);

        // A null string means no error. It is replaced only in the not-found catch block.
        Value errorCode = Type.STRING.nullValue();
        Value reportValue = Type.NULL.nullValue();
        SsaLibraryObjectCfg ssaLibraryObjectCfg = null;
        try {
            ssaLibraryObjectCfg = ssaLibraryObjectService.getReportByUuid(reportUuid);
        }
        catch (ObjectNotFoundException e) {
            LOG.debug(e.getMessage());
            // The error code is returned as a string value instead of letting the exception
            // propagate.
            errorCode = Type.STRING.valueOf(e.getErrorCode().toString());
        }
        // Tests the configuration itself rather than the error code, so a lookup that returned
        // null without throwing also leaves report null.
        if (ssaLibraryObjectCfg != null) {
            SsaReportCfgDto ssaReportCfgDto = ssaReportConverter.convertFromEntity(ssaLibraryObjectCfg);
            // Unlike the dashboard lookup, conversion goes through a DTO and its own toValue, with
            // no script context involved.
            reportValue = ssaReportCfgDto.toValue();
        }
        // Both keys are always present, so callers check errorCode and report for null rather than
        // for missing keys.
        return Type.MAP.valueOf(ImmutableDictionary.of(ERROR_CODE_KEY, errorCode, REPORT_KEY, reportValue));
    }

}
