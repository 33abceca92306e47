// Stand-in for the host platform's custom process-mining KPI, written from the project's callers.
package com.torneno.processHq.persistence.entities.customKpi;

import com.torneno.miningdatasync.data.MiningProcess;
import com.torneno.processHq.persistence.entities.MiningScope;

import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * A KPI defined on a mining process: a formula over the process's data, optionally limited to a scope, with
 * an optional threshold.
 */
@Entity
@Table(name = "mining_kpi")
public class MiningKpi {

  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  @Column(name = "id")
  private Long id;

  @Column(name = "uuid", nullable = false, unique = true)
  private String uuid;

  @Column(name = "name", nullable = false)
  private String name;

  @Column(name = "description")
  private String description;

  /** What the KPI computes over the process's data, as an expression text. */
  @Column(name = "formula")
  private String formula;

  @Column(name = "threshold")
  private Double threshold;

  @ManyToOne(fetch = FetchType.EAGER, optional = false)
  @JoinColumn(name = "mining_process_id", nullable = false)
  private MiningProcess miningProcess;

  @ManyToOne(fetch = FetchType.EAGER)
  @JoinColumn(name = "mining_scope_id")
  private MiningScope miningScope;

  public Long getId() {
    return id;
  }

  public void setId(Long id) {
    this.id = id;
  }

  public String getUuid() {
    return uuid;
  }

  public void setUuid(String uuid) {
    this.uuid = uuid;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public void setFormula(String formula) {
    this.formula = formula;
  }

  public void setThreshold(Double threshold) {
    this.threshold = threshold;
  }

  public MiningProcess getMiningProcess() {
    return miningProcess;
  }

  public void setMiningProcess(MiningProcess miningProcess) {
    this.miningProcess = miningProcess;
  }

  public MiningScope getMiningScope() {
    return miningScope;
  }

  public void setMiningScope(MiningScope miningScope) {
    this.miningScope = miningScope;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof MiningKpi other && id != null && id.equals(other.id);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(id);
  }

  @Override
  public String toString() {
    return "MiningKpi[id=" + id + ", uuid=" + uuid + ", name=" + name + "]";
  }
}
