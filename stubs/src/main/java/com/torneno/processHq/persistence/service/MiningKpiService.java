// Stand-in for the host platform's mining KPI service, written from the project's callers.
package com.torneno.processHq.persistence.service;

import com.torneno.processHq.persistence.entities.customKpi.MiningKpi;

import javax.persistence.EntityManager;

/** Reads mining KPIs (table {@code mining_kpi}); who may see one is the caller's check (its process's viewers). */
public class MiningKpiService {

  private final EntityManager entityManager;

  public MiningKpiService(EntityManager entityManager) {
    this.entityManager = entityManager;
  }

  /** The KPI with this id, or null when there is none (or no id). */
  public MiningKpi get(Long id) {
    return id == null ? null : entityManager.find(MiningKpi.class, id);
  }
}
