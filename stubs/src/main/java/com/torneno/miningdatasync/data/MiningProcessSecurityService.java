// Stand-in for the host platform's mining process security, written from the project's callers.
package com.torneno.miningdatasync.data;

import com.torneno.exceptions.InsufficientPrivilegesException;
import com.torneno.security.acl.Role;
import com.torneno.security.acl.Roles;
import com.torneno.security.auth.SecurityContext;
import com.torneno.security.auth.SecurityContextProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.persistence.EntityManager;
import javax.persistence.Query;

/**
 * Who may do what with a mining process. A process's role map is its rows of {@code mining_process_rm},
 * each naming an {@code rm_entry} (its {@code role_id} a mining process role) with the users
 * ({@code rm_entry_users}) and groups ({@code rm_entry_groups}) it holds. The current user has a role's
 * privileges when an entry with that role or a higher one names them or one of their groups; system
 * administrators have every privilege.
 */
public class MiningProcessSecurityService {

  /** The roles of a mining process's role map. */
  static final List<Role> MINING_PROCESS_ROLES = List.of(Roles.MINING_PROCESS_EDITOR, Roles.MINING_PROCESS_VIEWER);

  private final EntityManager entityManager;
  private final SecurityContextProvider securityContextProvider;

  public MiningProcessSecurityService(EntityManager entityManager, SecurityContextProvider securityContextProvider) {
    this.entityManager = entityManager;
    this.securityContextProvider = securityContextProvider;
  }

  /** Throws InsufficientPrivilegesException unless the current user has {@code requiredRole}'s privileges on the process. */
  public void checkUserHasRolePrivilegesForProcess(MiningProcess miningProcess, Role requiredRole)
      throws InsufficientPrivilegesException {
    if (!hasRolePrivilegesForProcess(miningProcess, requiredRole)) {
      throw new InsufficientPrivilegesException("The user " + securityContextProvider.get().getName() + " lacks the "
          + requiredRole + " privileges on mining process " + (miningProcess == null ? null : miningProcess.getId()));
    }
  }

  public boolean hasRolePrivilegesForProcess(MiningProcess miningProcess, Role requiredRole) {
    if (requiredRole == null || !MINING_PROCESS_ROLES.contains(requiredRole)) {
      throw new IllegalArgumentException("Not a mining process role: " + requiredRole);
    }
    SecurityContext securityContext = securityContextProvider.get();
    if (securityContext.isSysAdmin()) {
      return true;
    }
    if (miningProcess == null || miningProcess.getId() == null) {
      return false;
    }
    Set<Long> sufficientRoleIds = MINING_PROCESS_ROLES.stream()
        .filter(role -> role.getPrivilege() >= requiredRole.getPrivilege())
        .map(Role::getId)
        .collect(Collectors.toSet());
    Collection<String> groupUuids = securityContext.getMemberGroupUuids();
    boolean hasGroups = groupUuids != null && !groupUuids.isEmpty();
    Query query = entityManager.createNativeQuery(
        "SELECT COUNT(*) FROM mining_process_rm mprm JOIN rm_entry e ON e.id = mprm.rm_entry_id"
            + " WHERE mprm.mining_process_id = :processId AND e.role_id IN (:roleIds) AND ("
            + " EXISTS (SELECT 1 FROM rm_entry_users eu JOIN usr u ON u.id = eu.usr_id"
            + "   WHERE eu.rm_entry_id = e.id AND u.username = :username)"
            + (hasGroups
                ? " OR EXISTS (SELECT 1 FROM rm_entry_groups eg JOIN grp g ON g.id = eg.group_id"
                  + "   WHERE eg.rm_entry_id = e.id AND g.uuid IN (:groupUuids))"
                : "")
            + ")")
        .setParameter("processId", miningProcess.getId())
        .setParameter("roleIds", sufficientRoleIds)
        .setParameter("username", securityContext.getName());
    if (hasGroups) {
      query.setParameter("groupUuids", new ArrayList<>(groupUuids));
    }
    return ((Number) query.getSingleResult()).longValue() > 0;
  }
}
