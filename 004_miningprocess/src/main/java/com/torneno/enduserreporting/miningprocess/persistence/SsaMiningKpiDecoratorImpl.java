package com.torneno.enduserreporting.miningprocess.persistence;

import com.torneno.enduserreporting.entities.SsaDashboardItemDecoratorType;
import com.torneno.enduserreporting.entities.SsaLibraryObjectCfgImpl;
import com.torneno.enduserreporting.persistence.SsaLibraryObjectCfg;
import com.torneno.miningdatasync.data.MiningProcess;
import com.torneno.processHq.persistence.entities.customKpi.MiningKpi;
import com.torneno.security.audit.AuditInfo;

import java.sql.Timestamp;

import javax.persistence.Column;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * A mining KPI placed on a dashboard: a row of {@code ssa_mining_kpi_decorator}.
 */
@Entity
@Table(name = "ssa_mining_kpi_decorator")
public class SsaMiningKpiDecoratorImpl implements SsaMiningKpiDecorator {

  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  @Column(name = "id")
  private Long id;

  @Column(name = "uuid", nullable = false, unique = true)
  private String uuid;

  @Column(name = "name")
  private String name;

  @Column(name = "description")
  private String description;

  @Column(name = "config_json")
  private String configJson;

  @ManyToOne(targetEntity = SsaLibraryObjectCfgImpl.class, fetch = FetchType.LAZY)
  @JoinColumn(name = "dashboard_id")
  private SsaLibraryObjectCfg dashboard;

  @ManyToOne(fetch = FetchType.EAGER)
  @JoinColumn(name = "mining_kpi_id")
  private MiningKpi miningKpi;

  @Column(name = "time_period")
  private Byte timePeriodCode;

  @Column(name = "show_threshold", nullable = false)
  private boolean showThreshold;

  @Embedded
  private AuditInfo auditInfo;

  @Override
  public Long getId() {
    return id;
  }

  @Override
  public void setId(Long id) {
    this.id = id;
  }

  @Override
  public String getUuid() {
    return uuid;
  }

  @Override
  public void setUuid(String uuid) {
    this.uuid = uuid;
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public void setName(String name) {
    this.name = name;
  }

  @Override
  public String getDescription() {
    return description;
  }

  @Override
  public void setDescription(String description) {
    this.description = description;
  }

  @Override
  public String getConfigJson() {
    return configJson;
  }

  @Override
  public void setConfigJson(String configJson) {
    this.configJson = configJson;
  }

  @Override
  public AuditInfo getAuditInfo() {
    return auditInfo;
  }

  @Override
  public void setAuditInfo(AuditInfo auditInfo) {
    this.auditInfo = auditInfo;
  }

  @Override
  public String getCreatedByUsername() {
    return auditInfo == null ? null : auditInfo.getCreatedByUsername();
  }

  @Override
  public Timestamp getCreatedTs() {
    return auditInfo == null ? null : auditInfo.getCreatedTs();
  }

  @Override
  public String getUpdatedByUsername() {
    return auditInfo == null ? null : auditInfo.getUpdatedByUsername();
  }

  @Override
  public Timestamp getLastUpdatedTs() {
    return auditInfo == null ? null : auditInfo.getUpdatedTs();
  }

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
