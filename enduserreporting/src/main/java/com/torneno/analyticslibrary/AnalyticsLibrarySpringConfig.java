/*
 * Registers two converter beans with Spring, each built by passing its method parameters, which
 * Spring resolves from the application context by type, straight to an implementation constructor.
 */
package com.torneno.analyticslibrary;

import com.torneno.enduserreporting.service.SsaLibraryObjectSecurityUtils;
import com.torneno.processhqrecord.service.ProcessHqRecordTypeService;
import com.torneno.record.service.ReplicaMetadataService;
import com.torneno.record.service.ReplicatedRecordTypeLookup;
import com.torneno.record.data.recordloaders.SyncedDataValidityHelper;
import com.torneno.tracing.SafeTracer;
import com.torneno.tracing.TracingSpringConfig;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

/**
 * Provides the converter bean injected into AnalyticsLibraryGridGetAll. SafeTracer comes from the
 * imported TracingSpringConfig, and the other dependencies must be defined elsewhere in the
 * context.
 */
@Configuration
@Import(TracingSpringConfig.class)
public class AnalyticsLibrarySpringConfig {

  /**
   * The bean name defaults to the method name, and the bean is exposed only as the interface type,
   * so injection points never depend on the implementation class.
   */
  @Bean
  public AnalyticsLibraryGridObjectConverter analyticsLibraryGridObjectConverter(
      SyncedDataValidityHelper syncedDataValidityHelper,
      ProcessHqRecordTypeService processHqRecordTypeService,
      SsaLibraryObjectSecurityUtils ssaLibraryObjectSecurityUtils,
      SafeTracer safeTracer) {
    // The constructor takes its arguments in this order: validity helper, record type service,
    // security utils, tracer.
    return new AnalyticsLibraryGridObjectConverterImpl(
        syncedDataValidityHelper,
        processHqRecordTypeService,
        ssaLibraryObjectSecurityUtils,
        safeTracer);

  }

  /**
   * Needs replica metadata and record type lookup rather than the grid converter's services.
   */
  @Bean
  public AnalyticsLibraryObjectConverter analyticsLibraryObjectConverter(ReplicaMetadataService replicaMetadataService,
      ReplicatedRecordTypeLookup recordTypeLookup) {
    return new AnalyticsLibraryObjectConverterImpl(replicaMetadataService, recordTypeLookup);
  }
}
