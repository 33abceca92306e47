package com.torneno.enduserreporting.persistence;

import com.torneno.common.persistence.PersistenceSpringConfig;
import com.torneno.enduserreporting.persistence.dao.SsaReportDaoHbImpl;
import com.torneno.rdbms.hb.DaoContext;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

/**
 * Registers the older report DAO on the injected DaoContext and imports PersistenceSpringConfig.
 * The recently viewed DAO and the library-object DAO (bean "ssaReportDao") come from
 * EndUserReportingPersistenceSpringConfig.
 */
@Configuration
@Import({PersistenceSpringConfig.class})
public class SsaReportPersistenceSpringConfig {

  @Bean
  SsaReportDao legacySsaReportDao(final DaoContext daoContext) {
    return new SsaReportDaoHbImpl(daoContext);
  }
}
