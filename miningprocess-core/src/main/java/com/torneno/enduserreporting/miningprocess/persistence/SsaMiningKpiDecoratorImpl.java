/*
 * Stores one mining KPI placed on a dashboard as a JPA row that links a dashboard config and a
 * KPI, plus the chosen time period and whether to show the threshold. The KPI is stored only as a
 * link, so its id and mining process are read from the loaded KPI. The time period is kept as a
 * nullable byte code and converted to and from the enum on each get and set.
 */
package com.torneno.enduserreporting.miningprocess.persistence;

import com.torneno.enduserreporting.entities.SsaDashboardItemDecoratorType;
import com.torneno.enduserreporting.entities.SsaLibraryObjectCfgImpl;
import com.torneno.enduserreporting.entities.SsaObjectEntity;
import com.torneno.enduserreporting.persistence.SsaLibraryObjectCfg;
import com.torneno.miningdatasync.data.MiningProcess;
import com.torneno.processHq.persistence.entities.customKpi.MiningKpi;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * A mining KPI placed on a dashboard: a row of {@code ssa_mining_kpi_decorator}.
 */
@Entity
@Table(name = "ssa_mining_kpi_decorator")
public class SsaMiningKpiDecoratorImpl extends SsaObjectEntity implements SsaMiningKpiDecorator {

  /**
   * Lazy fetch: the dashboard config is loaded on first access, which needs an open persistence
   * context.
   */
  @ManyToOne(targetEntity = SsaLibraryObjectCfgImpl.class, fetch = FetchType.LAZY)
  @JoinColumn(name = "dashboard_id")
  private SsaLibraryObjectCfg dashboard;

  /**
   * Eager fetch: the KPI loads with the row, so getMiningKpiId and getMiningProcess can read it
   * directly.
   */
  @ManyToOne(fetch = FetchType.EAGER)
  @JoinColumn(name = "mining_kpi_id")
  private MiningKpi miningKpi;

  /**
   * Null when no period is set. valueOfFromByte reads null back as LAST_7_DAYS, so after
   * setTimePeriod(null), getTimePeriod returns LAST_7_DAYS, not null.
   */
  @Column(name = "time_period")
  private Byte timePeriodCode;

  @Column(name = "show_threshold", nullable = false)
  private boolean showThreshold;

  @Override
  public SsaDashboardItemDecoratorType getDashboardItemDecoratorType() {
    return SsaMiningKpiDashboardItemDecoratorType.MINING_KPI_DECORATOR_TYPE;
  }

  @Override
  public SsaLibraryObjectCfg getDashboard() {
    return dashboard;
  }

  @Override
  public void setDashboard(SsaLibraryObjectCfg dashboard) {
    this.dashboard = dashboard;
  }

  @Override
  public Long getMiningKpiId() {
    // With no linked KPI this returns null rather than throwing; getMiningProcess does the same.
    return miningKpi == null ? null : miningKpi.getId();
  }

  @Override
  public MiningKpi getMiningKpi() {
    return miningKpi;
  }

  @Override
  public void setMiningKpi(MiningKpi miningKpi) {
    this.miningKpi = miningKpi;
  }

  @Override
  public MiningProcess getMiningProcess() {
    return miningKpi == null ? null : miningKpi.getMiningProcess();
  }

  @Override
  public SsaMiningKpiTimePeriodOption getTimePeriod() {
    return SsaMiningKpiTimePeriodOption.valueOfFromByte(timePeriodCode);
  }

  @Override
  public void setTimePeriod(SsaMiningKpiTimePeriodOption timePeriod) {
    // A stored code that matches no option, such as 7, makes getTimePeriod throw
    // IllegalArgumentException, as the test shows.
    this.timePeriodCode = timePeriod == null ? null : timePeriod.getCode();
  }

  @Override
  public boolean isShowThreshold() {
    return showThreshold;
  }

  @Override
  public void setShowThreshold(boolean showThreshold) {
    this.showThreshold = showThreshold;
  }
}
