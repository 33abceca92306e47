/*
 * Spring configuration that builds the end-user reporting DAO beans, importing the shared
 * persistence and tracing configurations alongside it.
 */
package com.torneno.enduserreporting.persistence;

import com.torneno.common.persistence.PersistenceSpringConfig;
import com.torneno.enduserreporting.persistence.dao.SsaLibraryObjectDaoHbImpl;
import com.torneno.enduserreporting.persistence.dao.SsaRecentlyViewedDaoHbImpl;
import com.torneno.features.FeatureToggleClient;
import com.torneno.rdbms.hb.DaoContext;
import com.torneno.record.service.ReplicatedRecordTypeLookup;
import com.torneno.security.user.service.KdbRdbmsIdBinder;
import com.torneno.tracing.SafeTracer;
import com.torneno.tracing.TracingSpringConfig;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

@Configuration
@Import({PersistenceSpringConfig.class, TracingSpringConfig.class})
public class EndUserReportingPersistenceSpringConfig {
    
    // Spring names this bean ssaReportDao after the method, even though it returns the
    // library-object DAO. All five collaborators are handed directly to the Hibernate-backed
    // implementation.
    @Bean
    SsaLibraryObjectDao ssaReportDao(DaoContext daoContext, ReplicatedRecordTypeLookup replicatedRecordTypeLookup, KdbRdbmsIdBinder kdbRdbmsIdBinder, SafeTracer safeTracer, FeatureToggleClient featureToggleClient) {
        return new SsaLibraryObjectDaoHbImpl(daoContext, replicatedRecordTypeLookup, kdbRdbmsIdBinder, safeTracer, featureToggleClient);
    }

    // Only the DaoContext is needed, and it is passed on to the generic base DAO.
    @Bean
    SsaRecentlyViewedDao ssaRecentlyViewedDao(DaoContext daoContext) {
        return new SsaRecentlyViewedDaoHbImpl(daoContext);
    }
}
