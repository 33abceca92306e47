/*
 * Builds the end-user reporting expression functions and reactions as Spring beans, then publishes
 * the functions through one FunctionSupplier. Each @Bean method lists its collaborators as
 * parameters. Spring fills them by type from this context and the imported configurations, and the
 * method passes them straight to a constructor without adding logic. Where a specific converter is
 * needed, @Qualifier picks it by bean name. The final method gathers the function beans into a map
 * keyed by each class's FN_ID, so callers holding the supplier can find a function by its id.
 */
package com.torneno.enduserreporting;

import com.torneno.analyticslibrary.AnalyticsLibraryGridObjectConverter;
import com.torneno.analyticslibrary.AnalyticsLibrarySpringConfig;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.fn.FunctionSupplier;
import com.torneno.core.expr.portable.environment.SettingsProvider;
import com.torneno.enduserreporting.fn.CreateOrUpdateSsaDashboardReaction;
import com.torneno.enduserreporting.fn.CreateOrUpdateSsaReportReaction;
import com.torneno.enduserreporting.fn.DeleteAllSsaLibraryObjectsReaction;
import com.torneno.enduserreporting.fn.DeleteAllSsaRecentlyViewedReaction;
import com.torneno.enduserreporting.fn.DeleteAllSsaReportReaction;
import com.torneno.enduserreporting.fn.DeleteSsaLibraryObjectReaction;
import com.torneno.enduserreporting.fn.DeleteSsaReportReaction;
import com.torneno.enduserreporting.fn.DuplicateSsaReportReaction;
import com.torneno.enduserreporting.fn.EditPropertiesSsaLibraryObjectReaction;
import com.torneno.enduserreporting.fn.EscapeRegexCharacters;
import com.torneno.enduserreporting.fn.FormatDatasetForPromptFunction;
import com.torneno.enduserreporting.fn.GetDuplicateStringsFromListFunction;
import com.torneno.enduserreporting.fn.GetEndUserRecordTypeByUuidFunction;
import com.torneno.enduserreporting.fn.GetEndUserRecordTypeCountFunction;
import com.torneno.enduserreporting.fn.GetEndUserRecordTypeSourceMetadataFunction;
import com.torneno.enduserreporting.fn.GetEndUserRecordTypesFunction;
import com.torneno.enduserreporting.fn.GetMultipleSsaReportMapsByUuidsFunction;
import com.torneno.enduserreporting.fn.GetRecordTypeSourceInfoFunction;
import com.torneno.enduserreporting.fn.GetSsaDashboardMapByUuidFunction;
import com.torneno.enduserreporting.fn.GetSsaLibraryObjectRoleMapsFunction;
import com.torneno.enduserreporting.fn.GetSsaRecentlyViewedLibraryObjectsFunction;
import com.torneno.enduserreporting.fn.GetSsaReportByUuidFunction;
import com.torneno.enduserreporting.fn.GetSsaReportMapByUuidFunction;
import com.torneno.enduserreporting.fn.PublishSsaLibraryObjectReaction;
import com.torneno.enduserreporting.fn.PublishSsaReportReaction;
import com.torneno.enduserreporting.fn.ReorderColumnsStateToMatchFieldSelectionViewFunction;
import com.torneno.enduserreporting.fn.SetSsaLibraryObjectRoleMapsReaction;
import com.torneno.enduserreporting.fn.ShareWithPhqSsaLibraryObjectReaction;
import com.torneno.enduserreporting.fn.TruncateFilterListFunction;
import com.torneno.enduserreporting.fn.WriteRecentlyViewedObjectForUserFunction;
import com.torneno.enduserreporting.metrics.DatasetCatalogPrometheusMetrics;
import com.torneno.enduserreporting.persistence.SsaLibraryObjectCfg;
import com.torneno.enduserreporting.records.SelfServiceAnalyticsRecordLookup;
import com.torneno.enduserreporting.service.SsaLibraryObjectSecurityUtils;
import com.torneno.enduserreporting.service.SsaLibraryObjectService;
import com.torneno.enduserreporting.service.SsaObjectController;
import com.torneno.enduserreporting.service.SsaObjectConverter;
import com.torneno.enduserreporting.service.SsaRecentlyViewedService;
import com.torneno.enduserreporting.service.SsaReportService;
import com.torneno.features.FeatureToggleClient;
import com.torneno.processHq.branding.ProcessHqBrandingFacade;
import com.torneno.record.data.recordloaders.SyncedDataValidityHelper;
import com.torneno.record.service.ReplicatedRecordTypeLookup;
import com.torneno.record.sources.icons.RecordSourceIconProviderProvider;
import com.torneno.record.sources.icons.RecordSourceNameProvider;
import com.torneno.services.spring.ServiceContextProvider;
import com.torneno.spring.AppianCoreServicesSpringConfig;
import com.torneno.suiteapi.common.paging.PagingInfoConverter;
import com.torneno.tracing.SafeTracer;
import com.torneno.tracing.TracingSpringConfig;
import com.torneno.type.cdt.value.SsaDashboardCfgDto;
import com.torneno.type.cdt.value.SsaReportCfgDto;
import com.google.common.collect.ImmutableMap;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

/**
 * The imported configurations supply the services, lookups, tracer, branding facade and grid
 * object converter that the parameters below ask for. If one of them is removed, any parameter it
 * satisfied has no candidate and the context cannot start. Spring creates beans from every method
 * here as singletons by default, so a bean injected into several methods is one shared instance.
 */
@Configuration
@Import({ AppianCoreServicesSpringConfig.class, EndUserReportingSpringConfig.class, TracingSpringConfig.class, AnalyticsLibrarySpringConfig.class})
public class EndUserReportingFunctionsSpringConfig {

    // All nine collaborators are resolved by type, so each needs exactly one matching bean, or a
    // qualifier, in the context. The list function is the only record-type function here that
    // takes a PagingInfoConverter, so paging input is converted inside this function.
    @Bean
    public GetEndUserRecordTypesFunction getEndUserRecordTypesFunction(SelfServiceAnalyticsRecordLookup selfServiceAnalyticsRecordLookup,
                                                                 PagingInfoConverter pagingInfoConverter,
                                                                 DatasetCatalogPrometheusMetrics datasetCatalogPrometheusMetrics,
                                                                 RecordSourceIconProviderProvider recordSourceIconProviderProvider,
                                                                 SettingsProvider settingsProvider,
                                                                 ServiceContextProvider serviceContextProvider,
                                                                 RecordSourceNameProvider recordSourceNameProvider,
                                                                 SyncedDataValidityHelper syncedDataValidityHelper,
                                                                 ProcessHqBrandingFacade processHqBrandingFacade) {
        // The constructor is positional, and the arguments follow the same order as the parameters
        // above. Because every argument has a distinct type, passing them in the wrong order fails
        // at compile time rather than at runtime.
        return new GetEndUserRecordTypesFunction(selfServiceAnalyticsRecordLookup,
                pagingInfoConverter,
                datasetCatalogPrometheusMetrics, recordSourceIconProviderProvider, settingsProvider, serviceContextProvider, recordSourceNameProvider, syncedDataValidityHelper, processHqBrandingFacade);
    }

    // Takes seven of the collaborators the list function uses, leaving out the paging converter
    // and metrics, and in a different order. The call below repeats this method's own order, so a
    // change to the constructor signature must be matched here.
    @Bean
    public GetEndUserRecordTypeByUuidFunction getEndUserRecordTypeByUuidFunction(SettingsProvider settingsProvider, SelfServiceAnalyticsRecordLookup selfServiceAnalyticsRecordLookup, SyncedDataValidityHelper syncedDataValidityHelper, ProcessHqBrandingFacade processHqBrandingFacade, RecordSourceIconProviderProvider recordSourceIconProviderProvider, RecordSourceNameProvider recordSourceNameProvider, ServiceContextProvider serviceContextProvider) {
        return new GetEndUserRecordTypeByUuidFunction(settingsProvider, selfServiceAnalyticsRecordLookup, syncedDataValidityHelper, processHqBrandingFacade, recordSourceIconProviderProvider, recordSourceNameProvider, serviceContextProvider);
    }

    // The count function needs only the record lookup, the metrics bean and the source name
    // provider. It shares these singletons with the list and metadata functions.
    @Bean
    public GetEndUserRecordTypeCountFunction getEndUserRecordTypeCountFunction(SelfServiceAnalyticsRecordLookup selfServiceAnalyticsRecordLookup,
                                                                         DatasetCatalogPrometheusMetrics datasetCatalogPrometheusMetrics, RecordSourceNameProvider recordSourceNameProvider) {
        return new GetEndUserRecordTypeCountFunction(selfServiceAnalyticsRecordLookup, datasetCatalogPrometheusMetrics, recordSourceNameProvider);
    }

    // The source metadata function uses the same lookup and metrics beans as the list function,
    // plus settings, icon provider and branding facade. It does not take the service context or
    // source name provider.
    @Bean
    public GetEndUserRecordTypeSourceMetadataFunction getEndUserRecordTypeSourceMetadataFunction(SelfServiceAnalyticsRecordLookup selfServiceAnalyticsRecordLookup, SettingsProvider settingsProvider, RecordSourceIconProviderProvider recordSourceIconProviderProvider, DatasetCatalogPrometheusMetrics datasetCatalogPrometheusMetrics, ProcessHqBrandingFacade processHqBrandingFacade) {
        return new GetEndUserRecordTypeSourceMetadataFunction(selfServiceAnalyticsRecordLookup, settingsProvider, recordSourceIconProviderProvider, datasetCatalogPrometheusMetrics, processHqBrandingFacade);
    }

    // Unlike the other record-type functions, this one reads through ReplicatedRecordTypeLookup
    // instead of SelfServiceAnalyticsRecordLookup. The caller therefore sees whatever that lookup
    // returns, not the self-service view.
    @Bean
    public GetRecordTypeSourceInfoFunction getRecordTypeSourceInfoFunction(ReplicatedRecordTypeLookup replicatedRecordTypeLookup, RecordSourceIconProviderProvider recordSourceIconProviderProvider,
                                                                            RecordSourceNameProvider recordSourceNameProvider, SettingsProvider settingsProvider, ServiceContextProvider serviceContextProvider, ProcessHqBrandingFacade processHqBrandingFacade) {
        return new GetRecordTypeSourceInfoFunction(replicatedRecordTypeLookup, recordSourceIconProviderProvider, recordSourceNameProvider, settingsProvider, serviceContextProvider, processHqBrandingFacade);
    }

    // @Qualifier("SsaReportConverter") ties the parameter to the bean registered under that name.
    // The report converter is then chosen by name, and stays that way if other SsaObjectConverter
    // beans with a compatible type are added.
    @Bean
    public CreateOrUpdateSsaReportReaction createOrUpdateSsaReportReaction(
            SsaLibraryObjectService ssaLibraryObjectService, 
            @Qualifier("SsaReportConverter") SsaObjectConverter<SsaLibraryObjectCfg, SsaReportCfgDto> ssaReportConverter) {
        return new CreateOrUpdateSsaReportReaction(ssaLibraryObjectService, ssaReportConverter);
    }

    // The dashboard reaction is the only bean here that takes both an SsaObjectController and a
    // FeatureToggleClient. Its converter is fixed to the bean named SsaDashboardConverter,
    // mirroring the report reaction above.
    @Bean
    public CreateOrUpdateSsaDashboardReaction createOrUpdateSsaDashboardReaction(SsaObjectController<SsaDashboardCfgDto> ssaObjectController, 
            SsaLibraryObjectService ssaLibraryObjectService, 
            @Qualifier("SsaDashboardConverter") SsaObjectConverter<SsaLibraryObjectCfg, SsaDashboardCfgDto> ssaDashboardConverter, 
            FeatureToggleClient featureToggleClient) {
        return new CreateOrUpdateSsaDashboardReaction(ssaObjectController, ssaLibraryObjectService, ssaDashboardConverter, featureToggleClient);
    }

    // This reaction and the five after it each take only SsaLibraryObjectService. Since that bean
    // is a singleton, duplicate, edit, delete, delete-all, publish and share all work against the
    // same service instance.
    @Bean
    public DuplicateSsaReportReaction duplicateSsaReportReaction(SsaLibraryObjectService ssaLibraryObjectService) {
        return new DuplicateSsaReportReaction(ssaLibraryObjectService);
    }

    // Editing properties goes through the same library object service as the other library object
    // reactions.
    @Bean
    public EditPropertiesSsaLibraryObjectReaction editPropertiesSsaLibraryObjectReaction(SsaLibraryObjectService ssaLibraryObjectService) {
        return new EditPropertiesSsaLibraryObjectReaction(ssaLibraryObjectService);
    }

    // Deleting a single library object is delegated to the shared library object service.
    @Bean
    public DeleteSsaLibraryObjectReaction deleteSsaLibraryObjectReaction(SsaLibraryObjectService ssaLibraryObjectService) {
        return new DeleteSsaLibraryObjectReaction(ssaLibraryObjectService);
    }

    // The delete-all reaction for library objects also receives only the shared service, so any
    // limits on what it removes come from that service.
    @Bean
    public DeleteAllSsaLibraryObjectsReaction deleteAllSsaLibraryObjectsReaction(SsaLibraryObjectService ssaLibraryObjectService) {
        return new DeleteAllSsaLibraryObjectsReaction(ssaLibraryObjectService);
    }

    // Publishing a library object goes through the shared library object service, while the
    // report-specific publish below uses SsaReportService.
    @Bean
    public PublishSsaLibraryObjectReaction publishSsaLibraryObjectReaction(SsaLibraryObjectService ssaLibraryObjectService) {
        return new PublishSsaLibraryObjectReaction(ssaLibraryObjectService);
    }

    // The share reaction takes the same single service dependency as the other library object
    // reactions above.
    @Bean
    public ShareWithPhqSsaLibraryObjectReaction shareWithPhqSsaLibraryObjectReaction(SsaLibraryObjectService ssaLibraryObjectService) {
        return new ShareWithPhqSsaLibraryObjectReaction(ssaLibraryObjectService); 
    }

    // This reaction and the two delete reactions below depend on SsaReportService instead of
    // SsaLibraryObjectService.
    @Bean
    public PublishSsaReportReaction publishSsaReportReaction(SsaReportService ssaReportService) {
        return new PublishSsaReportReaction(ssaReportService);
    }

    // Deleting one report goes through SsaReportService, alongside the delete-all reaction below.
    @Bean
    public DeleteSsaReportReaction deleteSsaReportReaction(SsaReportService ssaReportService) {
        return new DeleteSsaReportReaction(ssaReportService);
    }

    // The delete-all report reaction shares the SsaReportService singleton with the publish and
    // delete reactions above.
    @Bean
    public DeleteAllSsaReportReaction deleteAllSsaReportReaction(SsaReportService ssaReportService) {
        return new DeleteAllSsaReportReaction(ssaReportService);
    }

    // The bean name comes from the method name, so this Function is registered as
    // writeRecentlyViewedObjectForUserReaction. endUserReportingFunctions receives it by type, so
    // the name matters only when the bean is looked up by name.
    @Bean
    public WriteRecentlyViewedObjectForUserFunction writeRecentlyViewedObjectForUserReaction(SsaRecentlyViewedService recentlyViewedService) {
        return new WriteRecentlyViewedObjectForUserFunction(recentlyViewedService);
    }
    
    // This is the one bean that draws on three sources: recently viewed entries from
    // SsaRecentlyViewedService, library objects from SsaLibraryObjectService, and
    // AnalyticsLibraryGridObjectConverter from the imported analytics library configuration.
    @Bean
    public GetSsaRecentlyViewedLibraryObjectsFunction getSsaRecentlyViewedLibraryObjectsFunction(SsaRecentlyViewedService recentlyViewedService, SsaLibraryObjectService libraryObjectService, AnalyticsLibraryGridObjectConverter libraryObjectConverter) {
        return new GetSsaRecentlyViewedLibraryObjectsFunction(recentlyViewedService, libraryObjectService, libraryObjectConverter);
    }
    
    // Reading role maps needs both the library object service and SsaLibraryObjectSecurityUtils.
    // The setter reaction below receives the same two singletons, so reads and writes use one pair
    // of collaborators.
    @Bean
    public GetSsaLibraryObjectRoleMapsFunction getSsaLibraryObjectRoleMapsFunction(
            SsaLibraryObjectService ssaLibraryObjectService,
            SsaLibraryObjectSecurityUtils ssaLibraryObjectSecurityUtils) {
        return new GetSsaLibraryObjectRoleMapsFunction(ssaLibraryObjectService, ssaLibraryObjectSecurityUtils);
    }
    
    // The counterpart of the role-map getter above. It is a reaction, so it is not among the
    // functions placed in the supplier map.
    @Bean
    public SetSsaLibraryObjectRoleMapsReaction setSsaLibraryObjectRoleMapsReaction(SsaLibraryObjectService ssaLibraryObjectService, 
            SsaLibraryObjectSecurityUtils ssaLibraryObjectSecurityUtils) {
        return new SetSsaLibraryObjectRoleMapsReaction(ssaLibraryObjectService, ssaLibraryObjectSecurityUtils);
    }
    
    // Clearing recently viewed entries shares the SsaRecentlyViewedService singleton with the
    // write function and the recently viewed getter.
    @Bean
    public DeleteAllSsaRecentlyViewedReaction deleteAllSsaRecentlyViewedReaction(SsaRecentlyViewedService ssaRecentlyViewedService) {
        return new DeleteAllSsaRecentlyViewedReaction(ssaRecentlyViewedService);
    }

    // Report retrieval by uuid combines the library object service with the SsaReportConverter and
    // a SafeTracer. The two map-returning report getters below are built with the same three
    // collaborators.
    @Bean
    public GetSsaReportByUuidFunction getSsaReportByUuidFunction(SsaLibraryObjectService ssaLibraryObjectService, 
            @Qualifier("SsaReportConverter") SsaObjectConverter<SsaLibraryObjectCfg, SsaReportCfgDto> ssaReportConverter,
            SafeTracer safeTracer) {
        return new GetSsaReportByUuidFunction(ssaLibraryObjectService, ssaReportConverter, safeTracer);
    }

    // This helper, the column reordering function and the regex escaping function have no-argument
    // constructors, so they depend on no other bean in the context.
    @Bean
    public GetDuplicateStringsFromListFunction getDuplicateStringsFromListFunction() {
        return new GetDuplicateStringsFromListFunction();
    }

    // Created with no collaborators, like the duplicate-strings helper above.
    @Bean
    public ReorderColumnsStateToMatchFieldSelectionViewFunction reorderColumnsStateToMatchFieldSelectionViewFunction() {
        return new ReorderColumnsStateToMatchFieldSelectionViewFunction();
    }

    // Created with no collaborators and registered in the supplier under
    // EscapeRegexCharacters.FN_ID.
    @Bean
    public EscapeRegexCharacters escapeRegexCharacters() {
        return new EscapeRegexCharacters();
    }

    // Built with the same service, qualified report converter and tracer as
    // GetSsaReportByUuidFunction. These two beans and the multi-uuid function below share the
    // SsaReportConverter singleton.
    @Bean
    public GetSsaReportMapByUuidFunction getSsaReportMapByUuidFunction(SsaLibraryObjectService ssaLibraryObjectService,
                                                              @Qualifier("SsaReportConverter") SsaObjectConverter<SsaLibraryObjectCfg, SsaReportCfgDto> ssaReportConverter,
                                                              SafeTracer safeTracer) {
        return new GetSsaReportMapByUuidFunction(ssaLibraryObjectService, ssaReportConverter, safeTracer);
    }

    // The multi-uuid variant receives exactly the same three collaborators as the single-uuid map
    // function above.
    @Bean
    public GetMultipleSsaReportMapsByUuidsFunction getMultipleSsaReportMapsByUuidsFunction(SsaLibraryObjectService ssaLibraryObjectService,
                                                                             @Qualifier("SsaReportConverter") SsaObjectConverter<SsaLibraryObjectCfg, SsaReportCfgDto> ssaReportConverter,
                                                                             SafeTracer safeTracer) {
        return new GetMultipleSsaReportMapsByUuidsFunction(ssaLibraryObjectService, ssaReportConverter, safeTracer);
    }

    // The dashboard map getter follows the report map getters but is pinned to the
    // SsaDashboardConverter bean, the same one used by the dashboard create-or-update reaction.
    @Bean
    public GetSsaDashboardMapByUuidFunction getSsaDashboardMapByUuidFunction(SsaLibraryObjectService ssaLibraryObjectService,
                                                                          @Qualifier("SsaDashboardConverter") SsaObjectConverter<SsaLibraryObjectCfg, SsaDashboardCfgDto> ssaDashboardConverter,
                                                                          SafeTracer safeTracer) {
        return new GetSsaDashboardMapByUuidFunction(ssaLibraryObjectService, ssaDashboardConverter, safeTracer);
    }

    // Both this function and the dataset prompt formatter below are built without dependencies.
    @Bean
    public TruncateFilterListFunction truncateFilterListFunction() {
        return new TruncateFilterListFunction();
    }

    // Created with no collaborators. It is the last entry placed in the supplier map below.
    @Bean
    public FormatDatasetForPromptFunction formatDatasetForPromptFunction() {
        return new FormatDatasetForPromptFunction();
    }

    // Receives the seventeen function beans defined above, each by type. The reactions defined
    // here are not parameters, so this supplier holds none of them. Adding a new function to the
    // supplier needs both a parameter here and a put call below.
    @Bean
    public FunctionSupplier endUserReportingFunctions(GetDuplicateStringsFromListFunction getDuplicateStringsFromListFunction,
                                                      GetEndUserRecordTypesFunction getEndUserRecordTypesFunction,
                                                      GetEndUserRecordTypeByUuidFunction getEndUserRecordTypeByUuidFunction,
                                                      GetEndUserRecordTypeCountFunction getEndUserRecordTypeCountFunction,
                                                      GetEndUserRecordTypeSourceMetadataFunction getEndUserRecordTypeSourceMetadataFunction,
                                                      GetRecordTypeSourceInfoFunction getRecordTypeSourceInfoFunction,
                                                      GetSsaReportByUuidFunction getSsaReportByUuidFunction,
                                                      ReorderColumnsStateToMatchFieldSelectionViewFunction reorderColumnsStateToMatchFieldSelectionViewFunction,
                                                      WriteRecentlyViewedObjectForUserFunction writeRecentlyViewedObjectForUserFunction,
                                                      GetSsaRecentlyViewedLibraryObjectsFunction getSsaRecentlyViewedLibraryObjectsFunction,
                                                      GetSsaLibraryObjectRoleMapsFunction getSsaLibraryObjectRoleMapsFunction,
                                                      EscapeRegexCharacters escapeRegexCharacters,
                                                      GetSsaReportMapByUuidFunction getSsaReportMapByUuidFunction,
                                                      GetSsaDashboardMapByUuidFunction getSsaDashboardMapByUuidFunction,
                                                      GetMultipleSsaReportMapsByUuidsFunction getMultipleSsaReportMapsByUuidsFunction,
                                                      TruncateFilterListFunction truncateFilterListFunction,
                                                      FormatDatasetForPromptFunction formatDatasetForPromptFunction) {
        // Guava's builder throws when build() meets the same key twice. If two classes share an
        // FN_ID, this bean fails during startup instead of one entry quietly replacing the other.
        // The resulting map keeps insertion order and cannot be modified afterwards.
        ImmutableMap<Id, Function> fns = ImmutableMap.<Id, Function>builder()
                .put(GetDuplicateStringsFromListFunction.FN_ID, getDuplicateStringsFromListFunction)
                .put(GetEndUserRecordTypesFunction.FN_ID, getEndUserRecordTypesFunction)
                .put(GetEndUserRecordTypeByUuidFunction.FN_ID, getEndUserRecordTypeByUuidFunction)
                .put(GetEndUserRecordTypeCountFunction.FN_ID, getEndUserRecordTypeCountFunction)
                .put(GetEndUserRecordTypeSourceMetadataFunction.FN_ID, getEndUserRecordTypeSourceMetadataFunction)
                .put(GetRecordTypeSourceInfoFunction.FN_ID, getRecordTypeSourceInfoFunction)
                .put(GetSsaReportByUuidFunction.FN_ID, getSsaReportByUuidFunction)
                .put(ReorderColumnsStateToMatchFieldSelectionViewFunction.FN_ID, reorderColumnsStateToMatchFieldSelectionViewFunction)
                .put(WriteRecentlyViewedObjectForUserFunction.FN_ID, writeRecentlyViewedObjectForUserFunction)
                .put(GetSsaRecentlyViewedLibraryObjectsFunction.FN_ID, getSsaRecentlyViewedLibraryObjectsFunction)
                .put(GetSsaLibraryObjectRoleMapsFunction.FN_ID, getSsaLibraryObjectRoleMapsFunction)
                .put(EscapeRegexCharacters.FN_ID, escapeRegexCharacters)
                .put(GetSsaReportMapByUuidFunction.FN_ID, getSsaReportMapByUuidFunction)
                .put(GetSsaDashboardMapByUuidFunction.FN_ID, getSsaDashboardMapByUuidFunction)
                .put(GetMultipleSsaReportMapsByUuidsFunction.FN_ID, getMultipleSsaReportMapsByUuidsFunction)
                .put(TruncateFilterListFunction.FN_ID, truncateFilterListFunction)
                .put(FormatDatasetForPromptFunction.FN_ID, formatDatasetForPromptFunction)
                .build();

        // The supplier is given the finished immutable map, so the set of functions it exposes is
        // fixed once the context has started.
        return new FunctionSupplier(fns);
    }
}
