/*
 * Registers the KPI decorator provider as a Spring bean, wired with the KPI DAO, the mining KPI
 * service and the security check helper. Importing the persistence configuration pulls its beans
 * into any context that loads this one.
 */
package com.torneno.enduserreporting.miningprocess.service;

import com.torneno.enduserreporting.miningprocess.persistence.EndUserReportingMiningProcessPersistenceSpringConfig;
import com.torneno.enduserreporting.miningprocess.persistence.SsaMiningKpiDao;
import com.torneno.enduserreporting.miningprocess.security.helpers.EndUserReportingSecurityCheckHelper;
import com.torneno.processHq.persistence.service.MiningKpiService;
import com.torneno.security.securityCheckEnforcer.SkipAnnotationBasedSecurityCheck;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Import;

@SkipAnnotationBasedSecurityCheck
@Import({EndUserReportingMiningProcessPersistenceSpringConfig.class})
public class EndUserReportingMiningProcessServiceSpringConfig {

  @Bean
  public SsaMiningKpiDecoratorProvider ssaMiningKpiDecoratorProvider(
    SsaMiningKpiDao ssaMiningKpiDao,
    MiningKpiService miningKpiService,
    EndUserReportingSecurityCheckHelper endUserReportingSecurityCheckHelper
  ) {
    // The helper passed here is what the provider's bulk methods use to filter KPIs by permission.
    return new SsaMiningKpiDecoratorProviderImpl(
      ssaMiningKpiDao,
      miningKpiService,
      endUserReportingSecurityCheckHelper
    );
  }

}
