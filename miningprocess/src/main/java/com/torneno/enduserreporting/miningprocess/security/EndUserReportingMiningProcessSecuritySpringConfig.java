/*
 * Spring configuration that wires the mining process security aspect to its checkers. Each checker
 * bean declared here is a subclass of the module's abstract checker. Spring therefore gathers
 * them, along with any other such beans in the context, into the list handed to the aspect. The
 * imported helpers configuration supplies the check helper that two of these checkers delegate to.
 */
package com.torneno.enduserreporting.miningprocess.security;

import com.torneno.enduserreporting.miningprocess.persistence.SsaMiningKpiDao;
import com.torneno.enduserreporting.miningprocess.security.checkers.EndUserReportingMiningProcessSecurityChecker;
import com.torneno.enduserreporting.miningprocess.security.checkers.EndUserReportingSecurityCheckerBySsaMiningKpiDecorator;
import com.torneno.enduserreporting.miningprocess.security.checkers.EndUserReportingSecurityCheckerBySsaMiningKpiUuid;
import com.torneno.enduserreporting.miningprocess.security.checkers.EndUserReportingSecurityCheckerEditorBySsaMiningKpiUuid;
import com.torneno.enduserreporting.miningprocess.security.helpers.EndUserReportingMiningProcessSecurityHelpersSpringConfig;
import com.torneno.enduserreporting.miningprocess.security.helpers.EndUserReportingSecurityCheckHelper;
import com.torneno.miningdatasync.data.MiningProcessSecurityService;

import java.util.List;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

@Configuration
@Import({EndUserReportingMiningProcessSecurityHelpersSpringConfig.class})
public class EndUserReportingMiningProcessSecuritySpringConfig {

    @Bean
    EndUserReportingMiningProcessSecurityCheckEnforcerAspect endUserReportingSecurityCheckEnforcerAspect(
            final List<EndUserReportingMiningProcessSecurityChecker<?>> checkers) {
        return new EndUserReportingMiningProcessSecurityCheckEnforcerAspect(checkers);
    }

    @Bean
    EndUserReportingSecurityCheckerBySsaMiningKpiUuid endUserReportingSecurityCheckerBySsaMiningKpiUuid(
            final MiningProcessSecurityService miningProcessSecurityService, final SsaMiningKpiDao ssaMiningKpiDao) {
        return new EndUserReportingSecurityCheckerBySsaMiningKpiUuid(miningProcessSecurityService, ssaMiningKpiDao);
    }

    @Bean
    EndUserReportingSecurityCheckerBySsaMiningKpiDecorator endUserReportingSecurityCheckerBySsaMiningKpiDecorator(
            final MiningProcessSecurityService miningProcessSecurityService,
            final EndUserReportingSecurityCheckHelper endUserReportingSecurityCheckHelper) {
        return new EndUserReportingSecurityCheckerBySsaMiningKpiDecorator(miningProcessSecurityService,
                endUserReportingSecurityCheckHelper);
    }

    @Bean
    EndUserReportingSecurityCheckerEditorBySsaMiningKpiUuid endUserReportingSecurityCheckerBySsaLibraryObject(
            final EndUserReportingSecurityCheckHelper endUserReportingSecurityCheckHelper) {
        return new EndUserReportingSecurityCheckerEditorBySsaMiningKpiUuid(
                endUserReportingSecurityCheckHelper);
    }
}
