/*
 * Gathers the mining-process Spring configuration for end-user reporting into one class, so a
 * context imports only this class to get the function, persistence, service and security beans.
 */
package com.torneno.enduserreporting.miningprocess;

import com.torneno.enduserreporting.miningprocess.function.EndUserReportingMiningProcessFunctionSpringConfig;
import com.torneno.enduserreporting.miningprocess.persistence.EndUserReportingMiningProcessPersistenceSpringConfig;
import com.torneno.enduserreporting.miningprocess.security.EndUserReportingMiningProcessSecuritySpringConfig;
import com.torneno.enduserreporting.miningprocess.service.EndUserReportingMiningProcessServiceSpringConfig;

import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

/**
 * Importing all four configurations together lets their beans inject one another, as the function
 * beans do with the service and persistence beans.
 */
@Configuration
@Import({
    EndUserReportingMiningProcessFunctionSpringConfig.class,
    EndUserReportingMiningProcessPersistenceSpringConfig.class,
    EndUserReportingMiningProcessServiceSpringConfig.class,
    EndUserReportingMiningProcessSecuritySpringConfig.class
})
public class EndUserReportingMiningProcessSpringConfig {}
