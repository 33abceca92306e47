/*
 * Builds the analyticsLibrary function beans and registers them in one FunctionSupplier, with
 * AnalyticsLibrarySpringConfig imported into the same context. Spring resolves each bean method's
 * parameters first, so the supplier is created only after the three function beans exist. The
 * getAll and getRecentlyViewed beans receive the same report service and converter instances,
 * because Spring beans are singletons by default and no other scope is set here.
 */
package com.torneno.analyticslibrary;

import com.torneno.core.expr.Id;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.fn.FunctionSupplier;
import com.torneno.enduserreporting.fn.AnalyticsLibraryGetRecentlyViewed;
import com.torneno.enduserreporting.service.SsaRecentlyViewedService;
import com.torneno.enduserreporting.service.SsaReportService;
import com.google.common.collect.ImmutableMap;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

/**
 *  Exposes the top-level analyticsLibrary functions.
 */
@Configuration
@Import(AnalyticsLibrarySpringConfig.class)
public class AnalyticsLibraryFunctionSpringConfig {

    /**
     * The converter is injected here so the getAll function can add the replica and record type
     * flags to each report.
     */
    @Bean
    public AnalyticsLibraryGetAll analyticsLibraryGetAllFunction(SsaReportService ssaReportService,
            AnalyticsLibraryObjectConverter libraryObjectConverter) {
        return new AnalyticsLibraryGetAll(ssaReportService, libraryObjectConverter);
    }

    /**
     * No converter is needed here because this function returns a single integer count rather than
     * report dictionaries.
     */
    @Bean
    public AnalyticsLibraryGetTotalCount analyticsLibraryGetTotalCountFunction(SsaReportService ssaReportService) {
        return new AnalyticsLibraryGetTotalCount(ssaReportService);
    }

    @Bean
    public AnalyticsLibraryGetRecentlyViewed analyticsLibraryGetRecentlyViewedFunction(SsaRecentlyViewedService recentlyViewedService,
            SsaReportService ssaReportService, AnalyticsLibraryObjectConverter libraryObjectConverter) {
        return new AnalyticsLibraryGetRecentlyViewed(recentlyViewedService, ssaReportService, libraryObjectConverter);
    }

    /**
     * Each parameter is one of the beans created above. The map keys come from each class's own
     * FN_ID, so renaming a function only means changing that constant.
     */
    @Bean
    public FunctionSupplier analyticsLibraryFunctionSupplier(
            AnalyticsLibraryGetAll analyticsLibraryGetAllFunction, AnalyticsLibraryGetTotalCount analyticsLibraryGetTotalCountFunction,
            AnalyticsLibraryGetRecentlyViewed analyticsLibraryGetRecentlyViewedFunction) {

        // ImmutableMap's build() throws on duplicate keys, so two functions registered under the
        // same FN_ID would stop the context from starting.
        ImmutableMap<Id, Function> fns = ImmutableMap.<Id, Function> builder()
                .put(AnalyticsLibraryGetAll.FN_ID, analyticsLibraryGetAllFunction)
                .put(AnalyticsLibraryGetTotalCount.FN_ID, analyticsLibraryGetTotalCountFunction)
                .put(AnalyticsLibraryGetRecentlyViewed.FN_ID, analyticsLibraryGetRecentlyViewedFunction)
                .build();
        // The supplier receives an immutable map, so the set of registered functions cannot change
        // after the context starts.
        return new FunctionSupplier(fns);
    }

}
