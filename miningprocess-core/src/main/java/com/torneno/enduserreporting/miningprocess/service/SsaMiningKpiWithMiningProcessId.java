package com.torneno.enduserreporting.miningprocess.service;

import com.torneno.enduserreporting.miningprocess.persistence.SsaMiningKpiDecorator;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

/**
 * Bundles an ssaMiningKpi and a miningProcessId in this record
 */
@SuppressFBWarnings(value = { "EI_EXPOSE_REP", "EI_EXPOSE_REP2" })
public record SsaMiningKpiWithMiningProcessId(SsaMiningKpiDecorator ssaMiningKpi, Long miningProcessId)
    {}
