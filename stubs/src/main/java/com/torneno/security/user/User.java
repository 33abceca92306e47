// Stand-in for the host platform: only what the project calls.
package com.torneno.security.user;

import com.torneno.type.refs.UserRef;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/** A platform user: a row of {@code usr}. Equal when the usernames are. */
@Entity
@Table(name = "usr")
public class User implements UserRef, Serializable {
  private static final long serialVersionUID = 1L;

  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  @Column(name = "id")
  private Long id;

  @Column(name = "uuid", nullable = false, unique = true)
  private String uuid;

  @Column(name = "username", nullable = false, unique = true)
  private String username;

  @Column(name = "is_sys_admin", nullable = false)
  private boolean sysAdmin;

  public User() {
  }

  public User(UserRef userRef) {
    this(userRef.getId(), userRef.getUuid(), userRef.getUsername());
  }

  public User(Long id, String uuid, String username) {
    this.id = id;
    this.uuid = uuid;
    this.username = username;
  }

  @Override
  public Long getId() {
    return id;
  }

  public void setId(Long id) {
    this.id = id;
  }

  @Override
  public String getUuid() {
    return uuid;
  }

  public void setUuid(String uuid) {
    this.uuid = uuid;
  }

  @Override
  public String getUsername() {
    return username;
  }

  public void setUsername(String username) {
    this.username = username;
  }

  public boolean isSysAdmin() {
    return sysAdmin;
  }

  public void setSysAdmin(boolean sysAdmin) {
    this.sysAdmin = sysAdmin;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof User && Objects.equals(((User) o).getUsername(), getUsername());
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(getUsername());
  }

  @Override
  public String toString() {
    return "User[" + id + "," + username + "]";
  }
}
