/*
 * Registers the grid's two expression functions as Spring beans and publishes them through one
 * FunctionSupplier. The supplier is keyed by each function's FN_ID. Spring injects the library
 * object service, the converter and the tracer into the function constructors. The supplier bean
 * takes both function beans as parameters, so Spring creates them before it.
 */
package com.torneno.analyticslibrary;

import com.torneno.core.expr.Id;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.fn.FunctionSupplier;
import com.torneno.enduserreporting.service.SsaLibraryObjectService;
import com.torneno.tracing.SafeTracer;
import com.torneno.tracing.TracingSpringConfig;
import com.google.common.collect.ImmutableMap;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

@Configuration
@Import({ AnalyticsLibrarySpringConfig.class, TracingSpringConfig.class })
public class AnalyticsLibraryGridFunctionSpringConfig {

  @Bean
  public AnalyticsLibraryGridGetAll analyticsLibraryGridGetAllFunction(
      SsaLibraryObjectService ssaLibraryObjectService, AnalyticsLibraryGridObjectConverter libraryObjectConverter,
      SafeTracer safeTracer) {
    return new AnalyticsLibraryGridGetAll(ssaLibraryObjectService, libraryObjectConverter, safeTracer);
  }

  @Bean
  public AnalyticsLibraryGridGetTotalCount analyticsLibraryGridGetTotalCountFunction(
      SsaLibraryObjectService ssaLibraryObjectService, SafeTracer safeTracer) {
    return new AnalyticsLibraryGridGetTotalCount(ssaLibraryObjectService, safeTracer);
  }

  // The supplier holds exactly these two functions; a new grid function needs its own bean here
  // and an entry in the map below.
  @Bean
  public FunctionSupplier analyticsLibraryGridFunctionSupplier(
      AnalyticsLibraryGridGetAll analyticsLibraryGridGetAllFunction,
      AnalyticsLibraryGridGetTotalCount analyticsLibraryGridGetTotalCountFunction) {

    // Guava's builder throws at build() on a repeated key, so the two FN_ID values must stay
    // distinct.
    ImmutableMap<Id, Function> fns = ImmutableMap.<Id, Function>builder()
        .put(AnalyticsLibraryGridGetAll.FN_ID, analyticsLibraryGridGetAllFunction)
        .put(AnalyticsLibraryGridGetTotalCount.FN_ID, analyticsLibraryGridGetTotalCountFunction).build();

    return new FunctionSupplier(fns);
  }
}
