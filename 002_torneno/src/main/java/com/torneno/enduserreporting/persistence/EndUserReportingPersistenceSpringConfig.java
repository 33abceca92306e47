package com.torneno.enduserreporting.persistence;

import com.torneno.common.persistence.PersistenceSpringConfig;
import com.torneno.enduserreporting.persistence.dao.SsaRecentlyViewedDaoHbImpl;
import com.torneno.enduserreporting.persistence.dao.SsaReportDaoHbImpl;
import com.torneno.rdbms.hb.DaoContext;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

/**
 * Registers both reporting DAOs on the injected DaoContext and imports PersistenceSpringConfig.
 */
@Configuration
@Import({PersistenceSpringConfig.class})
public class EndUserReportingPersistenceSpringConfig {

  @Bean
  SsaReportDao ssaReportDao(final DaoContext daoContext) {
    return new SsaReportDaoHbImpl(daoContext);
  }

  @Bean
  SsaRecentlyViewedDao ssaRecentlyViewedDao(final DaoContext daoContext) {
    return new SsaRecentlyViewedDaoHbImpl(daoContext);
  }
}
