/*
 * Registers the security check helper as a Spring bean, built from the mining process service, the
 * library object service and the KPI DAO that the context supplies.
 */
package com.torneno.enduserreporting.miningprocess.security.helpers;

import com.torneno.enduserreporting.miningprocess.persistence.SsaMiningKpiDao;
import com.torneno.enduserreporting.service.SsaLibraryObjectService;
import com.torneno.miningdatasync.data.MiningProcessService;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class EndUserReportingMiningProcessSecurityHelpersSpringConfig {

  @Bean
  EndUserReportingSecurityCheckHelper endUserReportingSecurityCheckHelper(
    MiningProcessService miningProcessService,
    SsaLibraryObjectService ssaLibraryObjectService,
    SsaMiningKpiDao ssaMiningKpiDao
  ) {
    // The arguments are passed in the order the constructor declares them.
    return new EndUserReportingSecurityCheckHelper(miningProcessService, ssaLibraryObjectService, ssaMiningKpiDao);
  }
}
