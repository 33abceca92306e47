/*
 * Registers the SSA mining KPI lookup function with the expression engine: Spring builds the
 * function from a decorator provider and a KPI converter, then wraps it in a FunctionSupplier
 * keyed by the function's Id.
 */
package com.torneno.enduserreporting.miningprocess.function;

import com.torneno.core.expr.Id;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.fn.FunctionSupplier;
import com.torneno.enduserreporting.miningprocess.persistence.SsaMiningKpiDecorator;
import com.torneno.enduserreporting.miningprocess.service.EndUserReportingMiningProcessServiceSpringConfig;
import com.torneno.enduserreporting.miningprocess.service.SsaMiningKpiDecoratorProvider;
import com.torneno.enduserreporting.service.SsaObjectConverter;
import com.torneno.type.cdt.value.SsaMiningKpiDto;
import com.google.common.collect.ImmutableMap;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

@Configuration
@Import(EndUserReportingMiningProcessServiceSpringConfig.class)
public class EndUserReportingMiningProcessFunctionSpringConfig {

    @Bean
    public FunctionSupplier endUserReportingMiningProcessFunctionSupplier(
        GetMultipleSsaMiningKpiMapsByUuidsFunction getMultipleSsaMiningKpiMapsByUuidsFunction) {
        // The map is keyed by FN_ID, the system-domain Id the function declares, so expressions
        // resolve the function by that name; ImmutableMap's builder throws if two entries share a
        // key.
        ImmutableMap<Id, Function> fns = ImmutableMap.<Id, Function>builder()
            .put(GetMultipleSsaMiningKpiMapsByUuidsFunction.FN_ID, getMultipleSsaMiningKpiMapsByUuidsFunction).build();
        return new FunctionSupplier(fns);
    }

    @Bean
    public GetMultipleSsaMiningKpiMapsByUuidsFunction getMultipleSsaMiningKpiMapsByUuidsFunction(
        SsaMiningKpiDecoratorProvider ssaMiningKpiDecoratorProvider,
        SsaObjectConverter<SsaMiningKpiDecorator, SsaMiningKpiDto> ssaMiningKpiConverter) {
        // The provider comes from the imported service configuration; the converter is whichever
        // bean matches the generic converter type.
        return new GetMultipleSsaMiningKpiMapsByUuidsFunction(ssaMiningKpiDecoratorProvider, ssaMiningKpiConverter);
    }
}
