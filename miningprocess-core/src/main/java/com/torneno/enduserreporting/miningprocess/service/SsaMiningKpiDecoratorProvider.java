/*
 * Extends the generic dashboard item decorator provider for mining KPI decorators with a KPI
 * lookup by id that may throw InsufficientPrivilegesException, and a batch lookup pairing
 * decorators found by UUID with mining process ids.
 */
package com.torneno.enduserreporting.miningprocess.service;

import com.torneno.enduserreporting.entities.SsaDashboardItemDecoratorProvider;
import com.torneno.enduserreporting.miningprocess.persistence.SsaMiningKpiDecorator;
import com.torneno.exceptions.InsufficientPrivilegesException;
import com.torneno.processHq.persistence.entities.customKpi.MiningKpi;

import java.util.List;
import java.util.Set;

public interface SsaMiningKpiDecoratorProvider extends SsaDashboardItemDecoratorProvider<SsaMiningKpiDecorator> {

  MiningKpi getMiningKpiById(Long id) throws InsufficientPrivilegesException;

  List<SsaMiningKpiWithMiningProcessId> getKpisWithMiningProcessIdsByUuids(Set<String> uuids);
}
