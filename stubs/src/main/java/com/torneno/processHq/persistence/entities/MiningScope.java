// Stand-in for the host platform's process-mining scope, written from the project's callers.
package com.torneno.processHq.persistence.entities;

import com.torneno.miningdatasync.data.MiningProcess;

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

/** A named slice of a mining process's data (its filters kept as JSON text) that KPIs are computed over. */
@Entity
@Table(name = "mining_scope")
public class MiningScope {

  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  @Column(name = "id")
  private Long id;

  @Column(name = "uuid", nullable = false, unique = true)
  private String uuid;

  @Column(name = "name", nullable = false)
  private String name;

  @Column(name = "filters_json")
  private String filtersJson;

  @ManyToOne(fetch = FetchType.EAGER, optional = false)
  @JoinColumn(name = "mining_process_id", nullable = false)
  private MiningProcess miningProcess;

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

  public void setFiltersJson(String filtersJson) {
    this.filtersJson = filtersJson;
  }

  public MiningProcess getMiningProcess() {
    return miningProcess;
  }

  public void setMiningProcess(MiningProcess miningProcess) {
    this.miningProcess = miningProcess;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof MiningScope other && id != null && id.equals(other.id);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(id);
  }
}
