/*
 * Describes a dashboard item decorator tied to a mining KPI, giving the KPI and its id, the mining
 * process, an editable time period and a show-threshold flag.
 */
package com.torneno.enduserreporting.miningprocess.persistence;

import com.torneno.enduserreporting.entities.SsaDashboardItemDecorator;
import com.torneno.miningdatasync.data.MiningProcess;
import com.torneno.processHq.persistence.entities.customKpi.MiningKpi;

public interface SsaMiningKpiDecorator extends SsaDashboardItemDecorator {

  Long getMiningKpiId();

  MiningKpi getMiningKpi();
  void setMiningKpi(MiningKpi miningKpi);

  MiningProcess getMiningProcess();

  SsaMiningKpiTimePeriodOption getTimePeriod();
  void setTimePeriod(SsaMiningKpiTimePeriodOption timePeriod);

  boolean isShowThreshold();
  void setShowThreshold(boolean showThreshold);
}
