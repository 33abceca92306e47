/*
 * Implements an expression function that takes a list of SSA mining KPI UUIDs and returns one map
 * per distinct UUID, in first-seen order. eval reads and deduplicates the keyword argument,
 * fetches all matching KPIs with their mining process ids in one provider call, and indexes them
 * by UUID. Each UUID becomes a map with the keys errorCode, ssaMiningKpi and miningProcessId,
 * holding either an error code or the converted KPI, with the other left null. A missing KPI, a
 * KPI without an id or a conversion failure becomes an error entry and does not fail the whole
 * call.
 */
package com.torneno.enduserreporting.miningprocess.function;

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
import com.torneno.enduserreporting.miningprocess.persistence.SsaMiningKpiDecorator;
import com.torneno.enduserreporting.miningprocess.service.SsaMiningKpiDecoratorProvider;
import com.torneno.enduserreporting.miningprocess.service.SsaMiningKpiWithMiningProcessId;
import com.torneno.enduserreporting.service.SsaObjectConverter;
import com.torneno.exceptions.ObjectNotFoundException;
import com.torneno.suiteapi.common.exceptions.ErrorCode;
import com.torneno.type.cdt.value.SsaMiningKpiDto;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressFBWarnings("EI_EXPOSE_REP2")
public class GetMultipleSsaMiningKpiMapsByUuidsFunction extends Function {

    private static final Logger LOG = LoggerFactory.getLogger(GetMultipleSsaMiningKpiMapsByUuidsFunction.class);

    private static final String FN_NAME = "getMultipleSsaMiningKpiMapsByUuids";
    public static final Id FN_ID = new Id(Domain.SYS, FN_NAME);
    private static final long serialVersionUID = 1L;

    private static final String SSA_MINING_KPI_UUIDS_KEYWORD = "ssaMiningKpiUuids";

    /**
     * These are the keys of every returned map; they are package-private so code in the same
     * package can read results by them.
     */
    static final String RETURN_MAP_KEY_ERROR_CODE = "errorCode";
    static final String RETURN_MAP_KEY_SSA_MINING_KPI = "ssaMiningKpi";
    static final String RETURN_MAP_KEY_MINING_PROCESS_ID = "miningProcessId";

    /**
     * Marked transient so that serializing the function, which declares a serialVersionUID, skips
     * the provider, the converter and the helper.
     */
    private final transient SsaMiningKpiDecoratorProvider ssaMiningKpiDecoratorProvider;
    private final transient SsaObjectConverter<SsaMiningKpiDecorator, SsaMiningKpiDto> ssaMiningKpiConverter;
    private final transient KeywordedFunctionHelper functionHelper;

    public GetMultipleSsaMiningKpiMapsByUuidsFunction(SsaMiningKpiDecoratorProvider ssaMiningKpiDecoratorProvider,
            SsaObjectConverter<SsaMiningKpiDecorator, SsaMiningKpiDto> ssaMiningKpiConverter) {
        super();
        // Declares ssaMiningKpiUuids as a required, non-null keyword argument; the helper is built
        // against this function and later maps eval's raw arguments by keyword.
        this.functionHelper = KeywordedFunctionHelper.builder()
                .requiredNotNull(SSA_MINING_KPI_UUIDS_KEYWORD)
                .build(this);
        this.ssaMiningKpiDecoratorProvider = ssaMiningKpiDecoratorProvider;
        this.ssaMiningKpiConverter = ssaMiningKpiConverter;
    }

    @Override
    public Value eval(EvalPath evalPath, Value[] args, AppianScriptContext context) throws ScriptException {
        KeywordedFunctionHelper.KeywordedParamMap keywordMap = functionHelper.toKeywordedMap(args);
        String[] ssaMiningKpiUuids = keywordMap.getListOfStringCastStorage(SSA_MINING_KPI_UUIDS_KEYWORD, context);
        // Deduplicates while keeping first-seen order: the input [a, b, a] gives [a, b], so the
        // result has one map per distinct UUID in that order; the set copy is used only for the
        // lookup.
        List<String> distinctUuidsList = Arrays.stream(ssaMiningKpiUuids).distinct().toList();
        Set<String> distinctUuidsSet = new HashSet<>(distinctUuidsList);

        List<SsaMiningKpiWithMiningProcessId> ssaMiningKpisWithMiningProcessIds =
            ssaMiningKpiDecoratorProvider.getKpisWithMiningProcessIdsByUuids(distinctUuidsSet);
        // Collectors.toMap throws IllegalStateException on duplicate keys, so this relies on the
        // provider returning at most one record per UUID; UUIDs it does not return are simply
        // absent from the map.
        Map<String, SsaMiningKpiWithMiningProcessId> uuidsToSsaMiningKpis = ssaMiningKpisWithMiningProcessIds.stream()
                .collect(Collectors.toMap(
                        ssaMiningKpiWithProcessId -> ssaMiningKpiWithProcessId.ssaMiningKpi().getUuid(),
                        ssaMiningKpiWithProcessId -> ssaMiningKpiWithProcessId));

        List<ImmutableDictionary> ssaMiningKpiMapsList = new ArrayList<>();
        // Iterating the ordered input list, not the query results, ties output order to the input
        // and yields an error map for each UUID not found: with [a, b] and only a found, the
        // result is [a's KPI map, b's not-found map].
        distinctUuidsList.forEach(ssaMiningKpiUuid -> ssaMiningKpiMapsList.add(
            convertSsaMiningKpiToMapWithErrorHandling(uuidsToSsaMiningKpis, ssaMiningKpiUuid, context)));
        // The list is copied into an array for Type.LIST_OF_MAP; an empty input gives an empty
        // list value.
        ImmutableDictionary[] ssaMiningKpiMapsArray = new ImmutableDictionary[ssaMiningKpiMapsList.size()];
        ssaMiningKpiMapsList.toArray(ssaMiningKpiMapsArray);
        return Type.LIST_OF_MAP.valueOf(ssaMiningKpiMapsArray);
    }

    private ImmutableDictionary convertSsaMiningKpiToMapWithErrorHandling(
            Map<String, SsaMiningKpiWithMiningProcessId> queryResults,
            String ssaMiningKpiUuid,
            AppianScriptContext context) {
        // There are three outcomes. A KPI found with a non-null id gives the converted KPI. A KPI
        // found with a null id gives a not-found error that still reports the mining process id. A
        // UUID not found gives a not-found error with a null process id.
        if (queryResults.containsKey(ssaMiningKpiUuid)) {
            SsaMiningKpiWithMiningProcessId ssaMiningKpiWithMiningProcessId = queryResults.get(ssaMiningKpiUuid);
            SsaMiningKpiDecorator ssaMiningKpi = ssaMiningKpiWithMiningProcessId.ssaMiningKpi();
            Integer miningProcessId = ssaMiningKpiWithMiningProcessId.miningProcessId().intValue();
            if (ssaMiningKpi.getId() != null) {
                return convertSsaMiningKpiToMap(ssaMiningKpi, context, miningProcessId);
            }
            return convertSsaMiningKpiToErrorMap(ssaMiningKpiUuid, miningProcessId);
        }
        return convertSsaMiningKpiToErrorMap(ssaMiningKpiUuid, null);
    }

    private ImmutableDictionary convertSsaMiningKpiToMap(SsaMiningKpiDecorator ssaMiningKpi, AppianScriptContext context,
            Integer miningProcessId) {
        // Any converter exception is caught and logged, so one bad KPI becomes an entry with
        // SSA_LIBRARY_OBJECT_NOT_FOUND instead of failing the list; this code differs from the one
        // used when the KPI is absent.
        try {
            Value<ImmutableDictionary> ssaMiningKpiAsDictionary =
                ssaMiningKpiConverter.convertToSailFriendlyMapValue(ssaMiningKpi, context);
            return constructSsaMiningKpiMap(Type.NULL.nullValue(), ssaMiningKpiAsDictionary, miningProcessId);
        } catch (Exception error) {
            LOG.error("Error converting SsaMiningKpi to SAIL friendly map: {}", ssaMiningKpi.toString(), error);
            return constructSsaMiningKpiMap(
                Type.STRING.valueOf(ErrorCode.SSA_LIBRARY_OBJECT_NOT_FOUND.toString()),
                Type.NULL.nullValue(),
                miningProcessId);
        }
    }

    private ImmutableDictionary convertSsaMiningKpiToErrorMap(String ssaMiningKpiUuid, Integer miningProcessId) {
        // The exception is built only to produce the message and error code; it is never thrown,
        // and the miss is logged at debug level.
        ObjectNotFoundException error =
            new ObjectNotFoundException(ssaMiningKpiUuid, ErrorCode.SSA_MINING_KPI_NOT_FOUND, ssaMiningKpiUuid);
        LOG.debug(error.getMessage());
        return constructSsaMiningKpiMap(
            Type.STRING.valueOf(error.getErrorCode().toString()), Type.NULL.nullValue(), miningProcessId);
    }

    private ImmutableDictionary constructSsaMiningKpiMap(Value<?> errorCodeValue,
            Value<ImmutableDictionary> ssaMiningKpiAsDictionary, Integer miningProcessId) {
        // Every result carries all three keys, so callers can read them without checking whether
        // each is present.
        return ImmutableDictionary.of(
            RETURN_MAP_KEY_ERROR_CODE, errorCodeValue,
            RETURN_MAP_KEY_SSA_MINING_KPI, ssaMiningKpiAsDictionary,
            RETURN_MAP_KEY_MINING_PROCESS_ID, Type.INTEGER.valueOf(miningProcessId));
    }
}
