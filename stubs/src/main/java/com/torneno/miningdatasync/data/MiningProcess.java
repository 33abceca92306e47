// Stand-in for the host platform's mining process, written from the project's callers.
package com.torneno.miningdatasync.data;

import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * A process-mining process. Who may view or edit it is its role map: rows of {@code mining_process_rm}
 * naming {@code rm_entry} rows (see {@link MiningProcessService}).
 */
@Entity
@Table(name = "mining_process")
public class MiningProcess {

  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  @Column(name = "id")
  private Long id;

  @Column(name = "uuid", nullable = false, unique = true)
  private String uuid;

  @Column(name = "name", nullable = false)
  private String name;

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

  @Override
  public boolean equals(Object o) {
    return o instanceof MiningProcess other && id != null && id.equals(other.id);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(id);
  }

  @Override
  public String toString() {
    return "MiningProcess[id=" + id + ", uuid=" + uuid + ", name=" + name + "]";
  }
}
