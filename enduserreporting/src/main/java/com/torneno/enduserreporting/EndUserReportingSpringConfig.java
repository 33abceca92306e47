/*
 * Registers the end-user reporting beans in Spring: the library-object, report, recently-viewed
 * and record-type services, the object controller, the report and dashboard converters, the record
 * lookup, the metrics and audit log, and a set of feature toggle definitions. The imported
 * persistence and FromJson configurations supply the DAOs, the DaoContext and the
 * FromJson19r3Function that these factory methods take as parameters. Each bean is built by
 * constructor injection from its method's parameters, so Spring creates the dependencies first.
 * Qualifier names tie the dashboard converter to the controller's injection point, and two toggle
 * keys are public constants so other classes check the same key that is registered here.
 */
package com.torneno.enduserreporting;

import com.torneno.core.expr.portable.reference.PortableRecordFieldDataSupplier;
import com.torneno.enduserreporting.entities.SsaDashboardItemDecorator;
import com.torneno.enduserreporting.entities.SsaDashboardItemDecoratorProvider;
import com.torneno.enduserreporting.entities.SsaObject;
import com.torneno.enduserreporting.logging.SsaLibraryObjectRolemapAuditLog;
import com.torneno.enduserreporting.logging.SsaLibraryObjectRolemapAuditLogger;
import com.torneno.enduserreporting.metrics.DatasetCatalogPrometheusMetrics;
import com.torneno.enduserreporting.persistence.EndUserReportingPersistenceSpringConfig;
import com.torneno.enduserreporting.persistence.SelfServiceAnalyticsRecordLookupImpl;
import com.torneno.enduserreporting.persistence.SsaReportDao;
import com.torneno.enduserreporting.persistence.SsaReportPersistenceSpringConfig;
import com.torneno.enduserreporting.persistence.SsaLibraryObjectCfg;
import com.torneno.enduserreporting.persistence.SsaLibraryObjectDao;
import com.torneno.enduserreporting.persistence.SsaRecentlyViewedDao;
import com.torneno.enduserreporting.records.SelfServiceAnalyticsRecordLookup;
import com.torneno.enduserreporting.service.EndUserRecordTypeService;
import com.torneno.enduserreporting.service.EndUserRecordTypeServiceImpl;
import com.torneno.enduserreporting.service.SsaDashboardConverter;
import com.torneno.enduserreporting.service.SsaLibraryObjectSecurityUtils;
import com.torneno.enduserreporting.service.SsaLibraryObjectService;
import com.torneno.enduserreporting.service.SsaLibraryObjectServiceImpl;
import com.torneno.enduserreporting.service.SsaObjectController;
import com.torneno.enduserreporting.service.SsaObjectControllerImpl;
import com.torneno.enduserreporting.service.SsaObjectConverter;
import com.torneno.enduserreporting.service.SsaObjectProvider;
import com.torneno.enduserreporting.service.SsaRecentlyViewedService;
import com.torneno.enduserreporting.service.SsaRecentlyViewedServiceImpl;
import com.torneno.enduserreporting.service.SsaReportService;
import com.torneno.enduserreporting.service.SsaReportServiceImpl;
import com.torneno.enduserreporting.service.SsaReportConverter;
import com.torneno.features.FeatureToggleClient;
import com.torneno.features.internal.FeatureToggleDefinition;
import com.torneno.fromjson.FromJsonSpringConfig;
import com.torneno.fromjson.json.FromJson19r3Function;
import com.torneno.rdbms.hb.DaoContext;
import com.torneno.record.recordfieldsecurity.service.FieldSecurityServiceFactory;
import com.torneno.record.sources.icons.RecordSourceIconProviderProvider;
import com.torneno.security.auth.SecurityContextProvider;
import com.torneno.security.user.service.KdbRdbmsIdBinder;
import com.torneno.security.user.service.UserService;
import com.torneno.services.spring.ServiceContextProvider;
import com.torneno.type.cdt.value.GeneratedCdt;
import com.torneno.type.cdt.value.SsaDashboardCfgDto;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.context.annotation.Lazy;

@Configuration
@Import({EndUserReportingPersistenceSpringConfig.class, SsaReportPersistenceSpringConfig.class, FromJsonSpringConfig.class})
public class EndUserReportingSpringConfig {

    // Public so CreateOrUpdateSsaDashboardReaction checks the same key that
    // kpisInDashboardsFeatureToggle registers. If the constant and the definition drift apart, the
    // check reads a toggle that no definition declares.
    public static final String KPI_IN_DASHBOARD_FT = "ae.process-dashboards.kpis-in-dashboard";

    // Shared by enhancedFieldDiscoveryFeatureToggle and any code that checks this toggle, so the
    // key is spelled in only one place.
    public static final String ENHANCED_FIELD_DISCOVERY_FT = "ae.reports-and-dashboards.enhanced-field-discovery";

    // Used both on the ssaDashboardConverter bean and on the dashboardConverter parameter of
    // ssaObjectController. Renaming only one of the two would leave that parameter with no
    // matching qualified bean.
    public static final String DASHBOARD_CONVERTER_NAME = "SsaDashboardConverter";

    // Qualifier attached to the ssaReportConverter bean, which lets an injection point ask for the
    // report converter by name.
    public static final String REPORT_CONVERTER_NAME = "SsaReportConverter";

    // With @Lazy, Spring injects a proxy that looks up the real supplier only on its first method
    // call. Building this configuration therefore does not require the supplier bean to be created
    // first.
    @Lazy
    @Autowired
    private PortableRecordFieldDataSupplier portableRecordFieldDataSupplier;

    @Bean
    public DatasetCatalogPrometheusMetrics datasetCatalogPrometheusMetrics() {
        return new DatasetCatalogPrometheusMetrics();
    }

    // A single audit log bean; ssaLibraryObjectService receives it as a parameter and wraps it.
    @Bean
    public SsaLibraryObjectRolemapAuditLog ssaLibraryObjectRolemapAuditLog() {
        return new SsaLibraryObjectRolemapAuditLog();
    }

    @Bean
    SsaLibraryObjectService ssaLibraryObjectService(SsaLibraryObjectDao ssaLibraryObjectDao, SecurityContextProvider securityContextProvider,
        KdbRdbmsIdBinder kdbRdbmsIdBinder, FeatureToggleClient featureToggleClient, SsaLibraryObjectRolemapAuditLog ssaLibraryObjectRolemapAuditLog) {
        // The logger is created here rather than registered as a bean, so it belongs to this
        // service instance while writing to the shared audit log.
        SsaLibraryObjectRolemapAuditLogger roleMapAuditLogger = new SsaLibraryObjectRolemapAuditLogger(ssaLibraryObjectRolemapAuditLog);
        return new SsaLibraryObjectServiceImpl(ssaLibraryObjectDao, securityContextProvider, kdbRdbmsIdBinder, featureToggleClient,
            roleMapAuditLogger);
    }

    @Bean
    SsaReportService ssaReportService(SsaReportDao ssaReportDao, SecurityContextProvider securityContextProvider) {
        return new SsaReportServiceImpl(ssaReportDao, securityContextProvider);
    }

    // Spring fills each List parameter with every bean of the matching generic type, so adding a
    // new provider, decorator provider or converter bean makes it visible to the controller
    // without editing this method. The qualified parameter hands the dashboard converter over
    // separately from the general converter list.
    @Bean
    SsaObjectController<SsaDashboardCfgDto> ssaObjectController(SsaLibraryObjectService ssaLibraryObjectService,
            List<SsaObjectProvider<? extends SsaObject>> objectProviders,
            List<SsaDashboardItemDecoratorProvider<? extends SsaDashboardItemDecorator>> dashboardItemProviders,
            List<SsaObjectConverter<? extends SsaObject, ? extends GeneratedCdt>> ssaConvertors,
            @Qualifier(DASHBOARD_CONVERTER_NAME) SsaObjectConverter<SsaLibraryObjectCfg, SsaDashboardCfgDto> dashboardConverter)
     {
        return new SsaObjectControllerImpl(ssaLibraryObjectService, objectProviders, dashboardItemProviders, ssaConvertors,
            dashboardConverter);
    }

    @Bean
    SsaRecentlyViewedService ssaRecentlyViewedService(SsaRecentlyViewedDao recentlyViewedDao, UserService securityUserService) {
        return new SsaRecentlyViewedServiceImpl(recentlyViewedDao, securityUserService);
    }

    // Record lookup built directly on the DaoContext; endUserRecordTypeService receives it as a
    // parameter.
    @Bean
    SelfServiceAnalyticsRecordLookup selfServiceAnalyticsRecordLookup(DaoContext daoContext) {
        return new SelfServiceAnalyticsRecordLookupImpl(daoContext);
    }

    // The project's RecordSourceNameProvider, which the record-type functions and the icon provider take.
    @Bean
    EndUserRecordTypeFunctionHelper endUserRecordTypeFunctionHelper(ServiceContextProvider serviceContextProvider) {
        return new EndUserRecordTypeFunctionHelper(serviceContextProvider);
    }

    // Combines the record lookup with the icon provider; both are resolved by type from the
    // context.
    @Bean
    EndUserRecordTypeService endUserRecordTypeService(SelfServiceAnalyticsRecordLookup ssaRecordLookup,
            RecordSourceIconProviderProvider recordSourceIconProviderProvider) {
        return new EndUserRecordTypeServiceImpl(ssaRecordLookup,
            recordSourceIconProviderProvider);
    }

    // One instance is shared by the report and dashboard converters below, so both get the same
    // security context and toggle client.
    @Bean
    SsaLibraryObjectSecurityUtils ssaLibraryObjectSecurityUtils(SecurityContextProvider securityContextProvider,
        FeatureToggleClient featureToggleClient) {
        return new SsaLibraryObjectSecurityUtils(securityContextProvider, featureToggleClient);
    }

    // @Qualifier on a @Bean method attaches the name to this bean definition, which is how
    // qualified injection points find it.
    @Bean
    @Qualifier(REPORT_CONVERTER_NAME)
    SsaReportConverter ssaReportConverter(PortableRecordFieldDataSupplier portableRecordFieldDataSupplier, FromJson19r3Function fromJsonFunction,
        FieldSecurityServiceFactory fieldSecurityServiceFactory, SsaLibraryObjectSecurityUtils ssaLibraryObjectSecurityUtils) {
        return new SsaReportConverter(portableRecordFieldDataSupplier, fromJsonFunction, fieldSecurityServiceFactory, ssaLibraryObjectSecurityUtils);
    }

    // The qualifier here must match the one on ssaObjectController's dashboardConverter parameter.
    // If it does not, that parameter has no matching qualified bean.
    @Bean
    @Qualifier(DASHBOARD_CONVERTER_NAME)
    SsaDashboardConverter ssaDashboardConverter(FromJson19r3Function fromJsonFunction, SsaLibraryObjectSecurityUtils ssaLibraryObjectSecurityUtils) {
        return new SsaDashboardConverter(fromJsonFunction, ssaLibraryObjectSecurityUtils);
    }

    // Each FeatureToggleDefinition bean below declares one toggle key together with the boolean
    // passed as its second argument. Toggle checks elsewhere, such as
    // featureToggleClient.isFeatureEnabled, refer to these keys by string.
    @Bean
    FeatureToggleDefinition restartCopilotSessionButtonFeatureToggle() {
        return new FeatureToggleDefinition("ae.insights-data-exploration.restart-copilot-session-button-enabled", true);
    }

    @Bean
    FeatureToggleDefinition endUserReportingCatchAllErrorHandling() {
        return new FeatureToggleDefinition("ae.records-insights.end-user-reporting-catch-all-error-handling-enabled", true);
    }

    @Bean
    FeatureToggleDefinition endUserReportingQueryBox() {
        return new FeatureToggleDefinition("ae.self-service-analytics.records-query-box-enabled", false);
    }

    @Bean
    FeatureToggleDefinition endUserReportingActionableReportsFeatureToggle() {
        return new FeatureToggleDefinition("ae.insights-data-exploration.end-user-reporting-actionable-reports-enabled", false);
    }

    @Bean
    FeatureToggleDefinition endUserReportingSummaryLinkFeatureToggle() {
        return new FeatureToggleDefinition("ae.insights-data-exploration.end-user-reporting-summary-link-enabled", false);
    }

    @Bean
    FeatureToggleDefinition endUserReportingAdHocUserFiltersFeatureToggle() {
        return new FeatureToggleDefinition("ae.insights-data-exploration.end-user-reporting-user-filters-enabled", true);
    }

    @Bean
    FeatureToggleDefinition endUserReportingDashboardGridAsyncLoadFeatureToggle() {
        return new FeatureToggleDefinition("ae.records-insights.end-user-reporting-dashboard-grid-async-load-enabled", true);
    }

    @Bean
    FeatureToggleDefinition roleMapSecurityFeatureToggle() {
        return new FeatureToggleDefinition("ae.records-insights.end-user-reporting-role-map-security-enabled", true);
    }

    @Bean
    FeatureToggleDefinition sharingWithEverybodyFeatureToggle() {
        return new FeatureToggleDefinition("ae.records-insights.share-with-everybody", true);
    }

    @Bean
    FeatureToggleDefinition dataFabricChatShowIntroDialogFeatureToggle() {
        return new FeatureToggleDefinition("ae.intelligent-record-assistant.multi-records-chat.show-intro-dialog", true);
    }

    // Uses KPI_IN_DASHBOARD_FT, the key the dashboard reaction checks when it chooses between its
    // save paths.
    @Bean
    FeatureToggleDefinition kpisInDashboardsFeatureToggle() {
        return new FeatureToggleDefinition(KPI_IN_DASHBOARD_FT, true);
    }

    @Bean
    FeatureToggleDefinition syncLoadDashboardKpisFeatureToggle() {
        return new FeatureToggleDefinition("ae.process-dashboards.sync-load-dashboard-kpis", false);
    }

    @Bean
    FeatureToggleDefinition dataCatalogSourceIconCacheFeatureToggle() {
        return new FeatureToggleDefinition("ae.insights-data-exploration.data-catalog-source-icon-cache", true);
    }

    // Uses the ENHANCED_FIELD_DISCOVERY_FT constant instead of a literal, so code that checks this
    // toggle can share the exact key.
    @Bean
    FeatureToggleDefinition enhancedFieldDiscoveryFeatureToggle() {
        return new FeatureToggleDefinition(ENHANCED_FIELD_DISCOVERY_FT, true);
    }
 }
