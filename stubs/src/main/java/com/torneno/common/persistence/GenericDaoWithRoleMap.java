// Stand-in for the host platform: only what the project calls.
package com.torneno.common.persistence;

import com.torneno.security.acl.HasRoleMap;
import com.torneno.security.acl.RoleMap;
import com.torneno.security.changelog.EntityRoleMapUpdateResult;

import java.io.Serializable;

/** Persistence of entities secured by a role map. */
public interface GenericDaoWithRoleMap<T extends HasRoleMap, I extends Serializable> {

  /** Replaces the stored role map (null clears it); the map holds table ids (see KdbRdbmsIdBinder). */
  EntityRoleMapUpdateResult setRoleMap(T entity, RoleMap roleMap);

  /**
   * The name of the most privileged role the current user holds on the entity, directly or through
   * a group; null for none.
   */
  String getUserRoleName(T entity);
}
