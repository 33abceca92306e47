// Stand-in for the host platform: the record services the project's beans take.
package com.torneno.record.spring;

import com.torneno.processHq.branding.ProcessHqBrandingFacade;
import com.torneno.processhqrecord.service.ProcessHqRecordTypeService;
import com.torneno.rdbms.hb.DaoContext;
import com.torneno.record.data.recordloaders.SyncedDataValidityHelper;
import com.torneno.record.recordfieldsecurity.service.FieldSecurityServiceFactory;
import com.torneno.record.service.ReplicaMetadataService;
import com.torneno.record.service.ReplicatedRecordTypeLookup;
import com.torneno.record.sources.icons.RecordSourceIconProviderProvider;
import com.torneno.record.sources.icons.RecordSourceNameProvider;
import com.torneno.record.sources.urn.SourceTableUrnParser;

import org.springframework.beans.factory.ObjectProvider;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Record services (and the process-insights branding the catalog reads). Takes from the context: the DaoContext, the ReplicatedRecordTypeLookup and the
 * RecordSourceNameProvider (the project's, looked up when first used).
 */
@Configuration
public class RecordsSpringConfig {

  @Bean
  public ProcessHqBrandingFacade processHqBrandingFacade() {
    return new ProcessHqBrandingFacade();
  }

  @Bean
  public SourceTableUrnParser sourceTableUrnParser() {
    return new SourceTableUrnParser();
  }

  @Bean
  public RecordSourceIconProviderProvider recordSourceIconProviderProvider(
      SourceTableUrnParser sourceTableUrnParser, ObjectProvider<RecordSourceNameProvider> recordSourceNameProvider) {
    return new RecordSourceIconProviderProvider(sourceTableUrnParser, recordSourceNameProvider::getObject);
  }

  @Bean
  public ReplicaMetadataService replicaMetadataService(DaoContext daoContext) {
    return new ReplicaMetadataService(daoContext.getEntityManager());
  }

  @Bean
  public SyncedDataValidityHelper syncedDataValidityHelper(ReplicaMetadataService replicaMetadataService) {
    return new SyncedDataValidityHelper(replicaMetadataService);
  }

  @Bean
  public FieldSecurityServiceFactory fieldSecurityServiceFactory(DaoContext daoContext,
                                                                 ReplicatedRecordTypeLookup recordTypeLookup) {
    return new FieldSecurityServiceFactory(daoContext.getEntityManager(), daoContext.getSecurityContextProvider(),
        recordTypeLookup);
  }

  @Bean
  public ProcessHqRecordTypeService processHqRecordTypeService(ReplicatedRecordTypeLookup recordTypeLookup) {
    return new ProcessHqRecordTypeService(recordTypeLookup);
  }
}
