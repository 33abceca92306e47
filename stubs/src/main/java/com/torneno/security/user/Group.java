// Stand-in for the host platform: only what the project calls.
package com.torneno.security.user;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/** A platform group: a row of {@code grp}. Members are in {@code grp_members}. Equal by id. */
@Entity
@Table(name = "grp")
public class Group implements Serializable {
  private static final long serialVersionUID = 1L;

  @Id
  @Column(name = "id")
  private Long id;

  @Column(name = "uuid", nullable = false, unique = true)
  private String uuid;

  @Column(name = "name")
  private String name;

  public Group() {
  }

  public Group(Long id, String uuid, String name) {
    this.id = id;
    this.uuid = uuid;
    this.name = name;
  }

  public Long getId() {
    return id;
  }

  public String getUuid() {
    return uuid;
  }

  public String getName() {
    return name;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof Group && Objects.equals(((Group) o).getId(), getId());
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(getId());
  }

  @Override
  public String toString() {
    return "Group[" + id + "," + name + "]";
  }
}
