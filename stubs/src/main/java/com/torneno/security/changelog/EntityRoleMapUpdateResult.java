// Stand-in for the host platform: only what the project calls.
package com.torneno.security.changelog;

import com.torneno.security.acl.RoleMap;

/** A role-map change of one object, for the security audit log. */
public class EntityRoleMapUpdateResult {
  private final RoleMap oldRoleMap;
  private final RoleMap newRoleMap;
  private String name;
  private String objectUuid;
  private String user;

  public EntityRoleMapUpdateResult(RoleMap oldRoleMap, RoleMap newRoleMap) {
    this.oldRoleMap = oldRoleMap;
    this.newRoleMap = newRoleMap;
  }

  public RoleMap getOldRoleMap() {
    return oldRoleMap;
  }

  public RoleMap getNewRoleMap() {
    return newRoleMap;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getObjectUuid() {
    return objectUuid;
  }

  public void setObjectUuid(String objectUuid) {
    this.objectUuid = objectUuid;
  }

  public String getUser() {
    return user;
  }

  public void setUser(String user) {
    this.user = user;
  }

  @Override
  public String toString() {
    return "EntityRoleMapUpdateResult[object=" + objectUuid + " (" + name + "), user=" + user
        + ", old=" + oldRoleMap + ", new=" + newRoleMap + "]";
  }
}
