// Stand-in for the host platform: only what the project calls.
package com.torneno.security.acl;

import java.util.Set;

/**
 * An entity secured by a role map. The entries are the stored rows; {@link #discardRoleMap()} marks
 * an instance whose update must keep the stored role map (the DAO restores it).
 */
public interface HasRoleMap {

  /** The stored entries; null after {@link #discardRoleMap()}. */
  Set<RoleMapEntry> getRoleMapEntries();

  void setRoleMapEntries(Set<RoleMapEntry> roleMapEntries);

  /** The roles this kind of object knows, most privileged first. */
  Set<Role> getRoles();

  default RoleMap getRoleMap() {
    return new RoleMap(getRoleMapEntries());
  }

  default void discardRoleMap() {
    setRoleMapEntries(null);
  }
}
