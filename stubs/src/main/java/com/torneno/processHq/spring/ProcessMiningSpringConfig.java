// Stand-in for the host platform: the process-mining services the project's beans take.
package com.torneno.processHq.spring;

import com.torneno.miningdatasync.data.MiningProcessSecurityService;
import com.torneno.miningdatasync.data.MiningProcessService;
import com.torneno.processHq.dtoConverters.ProcessMiningScopeDtoConverter;
import com.torneno.processHq.dtoConverters.customKpi.CustomKpiDtoConverter;
import com.torneno.processHq.persistence.service.MiningKpiService;
import com.torneno.rdbms.hb.DaoContext;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.EnableAspectJAutoProxy;

/**
 * Process-mining services over the DaoContext of the context. Switches Spring AOP auto-proxying on, so the
 * security-check aspects ({@code SecurityCheckEnforcerAspect} subclasses declared as beans) apply.
 */
@Configuration
@EnableAspectJAutoProxy
public class ProcessMiningSpringConfig {

  @Bean
  public MiningProcessSecurityService miningProcessSecurityService(DaoContext daoContext) {
    return new MiningProcessSecurityService(daoContext.getEntityManager(), daoContext.getSecurityContextProvider());
  }

  @Bean
  public MiningProcessService miningProcessService(MiningProcessSecurityService miningProcessSecurityService) {
    return new MiningProcessService(miningProcessSecurityService);
  }

  @Bean
  public MiningKpiService miningKpiService(DaoContext daoContext) {
    return new MiningKpiService(daoContext.getEntityManager());
  }

  @Bean
  public CustomKpiDtoConverter customKpiDtoConverter() {
    return new CustomKpiDtoConverter();
  }

  @Bean
  public ProcessMiningScopeDtoConverter processMiningScopeDtoConverter() {
    return new ProcessMiningScopeDtoConverter();
  }
}
