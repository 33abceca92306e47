// Stand-in for the host platform: only what the project calls.
package com.torneno.record.service;

import com.torneno.exceptions.InsufficientPrivilegesException;
import com.torneno.exceptions.ObjectNotFoundException;
import com.torneno.record.domain.RecordTypeDefinition;
import com.torneno.security.acl.RoleMapEntry;
import com.torneno.security.auth.SecurityContext;
import com.torneno.security.auth.SecurityContextProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import javax.persistence.EntityManager;

/**
 * Reads record types the current user may see: a sysadmin sees all; others those with public
 * security (32767) or whose role map names the user or one of the user's groups (any role).
 */
public class ReplicatedRecordTypeLookup {
  private final EntityManager entityManager;
  private final SecurityContextProvider securityContextProvider;

  public ReplicatedRecordTypeLookup(EntityManager entityManager, SecurityContextProvider securityContextProvider) {
    this.entityManager = entityManager;
    this.securityContextProvider = securityContextProvider;
  }

  /**
   * @throws ObjectNotFoundException there is no record type with this uuid
   * @throws InsufficientPrivilegesException the current user may not read it
   */
  public RecordTypeDefinition getByUuid_readOnly(String uuid) throws InsufficientPrivilegesException, ObjectNotFoundException {
    List<RecordTypeDefinition> found = query(uuid == null ? Set.of() : Set.of(uuid));
    if (found.isEmpty()) {
      throw new ObjectNotFoundException(uuid, "No record type with uuid [" + uuid + "]");
    }
    if (!canRead(found.get(0), securityContextProvider.get())) {
      throw new InsufficientPrivilegesException("The current user may not read record type " + uuid);
    }
    return found.get(0);
  }

  /** The record types with these uuids that exist and the current user may read (any order). */
  public List<RecordTypeDefinition> getByUuids_readOnly(Set<String> uuids) {
    SecurityContext securityContext = securityContextProvider.get();
    return query(uuids).stream().filter(recordType -> canRead(recordType, securityContext)).collect(Collectors.toList());
  }

  private List<RecordTypeDefinition> query(Set<String> uuids) {
    if (uuids == null || uuids.isEmpty()) {
      return new ArrayList<>();
    }
    return entityManager.createQuery("select rt from RecordTypeDefinition rt where rt.uuid in :uuids", RecordTypeDefinition.class)
        .setParameter("uuids", uuids)
        .getResultList();
  }

  private static boolean canRead(RecordTypeDefinition recordType, SecurityContext securityContext) {
    if (securityContext.isSysAdmin() || recordType.getSecurity() >= RecordTypeDefinition.PUBLIC_SECURITY) {
      return true;
    }
    String username = securityContext.getName();
    Set<String> groupUuids = securityContext.getMemberGroupUuids();
    for (RoleMapEntry entry : recordType.getRoleMapEntries()) {
      if (entry.getUserEntities().stream().anyMatch(user -> Objects.equals(user.getUsername(), username))
          || entry.getGroups().stream().anyMatch(group -> groupUuids.contains(group.getUuid()))) {
        return true;
      }
    }
    return false;
  }
}
