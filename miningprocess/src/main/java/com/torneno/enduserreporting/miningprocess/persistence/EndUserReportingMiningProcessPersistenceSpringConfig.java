/*
 * Declares the persistence beans for SSA mining KPIs: a Hibernate-backed DAO built on the
 * DaoContext from the imported PersistenceSpringConfig, and the KPI converter wired with the
 * mining KPI service and two DTO converters.
 */
package com.torneno.enduserreporting.miningprocess.persistence;

import com.torneno.common.persistence.PersistenceSpringConfig;
import com.torneno.processHq.dtoConverters.ProcessMiningScopeDtoConverter;
import com.torneno.processHq.dtoConverters.customKpi.CustomKpiDtoConverter;
import com.torneno.processHq.persistence.service.MiningKpiService;
import com.torneno.rdbms.hb.DaoContext;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

@Configuration
@Import(PersistenceSpringConfig.class)
public class EndUserReportingMiningProcessPersistenceSpringConfig {

    @Bean
    SsaMiningKpiDao ssaMiningKpiDao(DaoContext daoContext) {
        return new SsaMiningKpiDaoHbImpl(daoContext);
    }

    /**
     * This converter implements SsaObjectConverter for the decorator and DTO types, so it can
     * satisfy the converter the KPI function asks for.
     */
    @Bean
    SsaMiningKpiConverter ssaMiningKpiConverter(
        MiningKpiService miningKpiService,
        CustomKpiDtoConverter kpiDtoConverter,
        ProcessMiningScopeDtoConverter processMiningScopeDtoConverter) {
        return new SsaMiningKpiConverter(miningKpiService, kpiDtoConverter, processMiningScopeDtoConverter);
    }

}
