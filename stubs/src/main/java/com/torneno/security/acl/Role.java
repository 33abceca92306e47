// Stand-in for the host platform: only what the project calls.
package com.torneno.security.acl;

import java.io.Serializable;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A role of a role map. Its numeric id is what the {@code role_id} columns store; its privilege
 * orders the roles of one kind of object (an editor outranks a viewer). The instances live in
 * {@link Roles}.
 */
public final class Role implements Serializable {
  private static final long serialVersionUID = 1L;
  private static final Map<Long, Role> BY_ID = new ConcurrentHashMap<>();
  private static final Map<String, Role> BY_NAME = new ConcurrentHashMap<>();

  private final long id;
  private final String name;
  private final int privilege;

  Role(long id, String name, int privilege) {
    this.id = id;
    this.name = name;
    this.privilege = privilege;
    if (BY_ID.putIfAbsent(id, this) != null || BY_NAME.putIfAbsent(name, this) != null) {
      throw new IllegalStateException("Duplicate role " + id + "/" + name);
    }
  }

  public long getId() {
    return id;
  }

  public String getName() {
    return name;
  }

  public int getPrivilege() {
    return privilege;
  }

  /** The role with this name; IllegalArgumentException for an unknown name. */
  public static Role getRoleByName(String name) {
    Roles.init();
    Role role = name == null ? null : BY_NAME.get(name);
    if (role == null) {
      throw new IllegalArgumentException("Unknown role: " + name);
    }
    return role;
  }

  /** The role with this id; IllegalArgumentException for an unknown id. */
  public static Role getRoleById(long id) {
    Roles.init();
    Role role = BY_ID.get(id);
    if (role == null) {
      throw new IllegalArgumentException("Unknown role id: " + id);
    }
    return role;
  }

  /**
   * True when the user's role (by name; null for none) is one of the object's roles and ranks at
   * least as high as the required role.
   */
  public static boolean hasSufficientPrivileges(String userRoleName, Role requiredRole, Set<Role> objectRoles) {
    if (userRoleName == null || requiredRole == null || objectRoles == null) {
      return false;
    }
    Role userRole = BY_NAME.get(userRoleName);
    return userRole != null && objectRoles.contains(userRole) && objectRoles.contains(requiredRole)
        && userRole.privilege >= requiredRole.privilege;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof Role && ((Role) o).id == id;
  }

  @Override
  public int hashCode() {
    return Long.hashCode(id);
  }

  @Override
  public String toString() {
    return name;
  }

  private Object readResolve() {
    return getRoleById(id);
  }
}
