// Stand-in for the host platform: only what the project calls.
package com.torneno.security.acl;

import com.torneno.security.user.Group;
import com.torneno.security.user.User;
import com.torneno.type.refs.UserRef;

import java.io.Serializable;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.Table;

/**
 * One role of a role map with the users and groups that hold it: a row of {@code rm_entry}, its
 * members in {@code rm_entry_users} and {@code rm_entry_groups}. Objects with a role map join it
 * through their own table (e.g. {@code record_type_rm}).
 */
@Entity
@Table(name = "rm_entry")
public class RoleMapEntry implements Serializable {
  private static final long serialVersionUID = 1L;

  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  @Column(name = "id")
  private Long id;

  @Convert(converter = RoleConverter.class)
  @Column(name = "role_id", nullable = false)
  private Role role;

  @ManyToMany(fetch = FetchType.EAGER)
  @JoinTable(name = "rm_entry_users", joinColumns = @JoinColumn(name = "rm_entry_id"),
      inverseJoinColumns = @JoinColumn(name = "usr_id"))
  private Set<User> users = new LinkedHashSet<>();

  @ManyToMany(fetch = FetchType.EAGER)
  @JoinTable(name = "rm_entry_groups", joinColumns = @JoinColumn(name = "rm_entry_id"),
      inverseJoinColumns = @JoinColumn(name = "group_id"))
  private Set<Group> groups = new LinkedHashSet<>();

  public RoleMapEntry() {
  }

  public RoleMapEntry(Role role, Set<User> users, Set<Group> groups) {
    this.role = role;
    this.users = new LinkedHashSet<>(users);
    this.groups = new LinkedHashSet<>(groups);
  }

  public Long getId() {
    return id;
  }

  public Role getRole() {
    return role;
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  public Set<UserRef> getUsers() {
    return Collections.unmodifiableSet((Set) users);
  }

  public Set<User> getUserEntities() {
    return Collections.unmodifiableSet(users);
  }

  public Set<Group> getGroups() {
    return Collections.unmodifiableSet(groups);
  }

  @Override
  public String toString() {
    return role + "{users=" + users + ", groups=" + groups + "}";
  }
}
