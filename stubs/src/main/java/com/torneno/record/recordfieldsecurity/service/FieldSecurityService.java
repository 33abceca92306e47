// Stand-in for the host platform's record field security, written from the project's callers.
package com.torneno.record.recordfieldsecurity.service;

import com.torneno.exceptions.InsufficientPrivilegesException;
import com.torneno.exceptions.ObjectNotFoundException;
import com.torneno.record.domain.RecordPropertyQueryInfo;
import com.torneno.record.service.ReplicatedRecordTypeLookup;
import com.torneno.security.auth.SecurityContext;
import com.torneno.security.auth.SecurityContextProvider;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.EntityManager;

/**
 * Whether the current user may see a record type's field. The user must be able to read the record type;
 * then a field secured in {@code record_field_security} (rows of record type uuid, field uuid, group uuid) is
 * visible only to members of one of its groups, and system administrators see every field. With precedent
 * validation, each relationship on the way to the field is checked the same way (its uuid in the secured
 * column).
 */
public class FieldSecurityService {

  private final EntityManager entityManager;
  private final SecurityContextProvider securityContextProvider;
  private final ReplicatedRecordTypeLookup recordTypeLookup;
  private final boolean validatePrecedents;

  FieldSecurityService(EntityManager entityManager, SecurityContextProvider securityContextProvider,
                       ReplicatedRecordTypeLookup recordTypeLookup, boolean validatePrecedents) {
    this.entityManager = entityManager;
    this.securityContextProvider = securityContextProvider;
    this.recordTypeLookup = recordTypeLookup;
    this.validatePrecedents = validatePrecedents;
  }

  /**
   * @param queryInfo the field's query info ({@link RecordPropertyQueryInfo})
   * @throws InsufficientPrivilegesException the user may not read the record type
   * @throws ObjectNotFoundException there is no such record type
   */
  public boolean isFieldVisibleForLoggedInUser(String recordTypeUuid, String queryInfo)
      throws InsufficientPrivilegesException, ObjectNotFoundException {
    // Throws when the record type is missing or the user may not read it.
    recordTypeLookup.getByUuid_readOnly(recordTypeUuid);
    SecurityContext securityContext = securityContextProvider.get();
    if (securityContext.isSysAdmin()) {
      return true;
    }
    RecordPropertyQueryInfo parsed = new RecordPropertyQueryInfo(queryInfo);
    List<String> securedUuids = new ArrayList<>();
    if (validatePrecedents) {
      securedUuids.addAll(parsed.getRelationshipPathToProperty());
    }
    securedUuids.add(parsed.getRecordPropertyUuid());
    List<String> userGroups = securityContext.getMemberGroupUuids() == null
        ? List.of() : new ArrayList<>(securityContext.getMemberGroupUuids());
    for (String securedUuid : securedUuids) {
      if (!isVisible(recordTypeUuid, securedUuid, userGroups)) {
        return false;
      }
    }
    return true;
  }

  private boolean isVisible(String recordTypeUuid, String securedUuid, List<String> userGroups) {
    @SuppressWarnings("unchecked")
    List<String> allowedGroups = entityManager.createNativeQuery(
            "SELECT group_uuid FROM record_field_security WHERE record_type_uuid = :recordTypeUuid"
                + " AND secured_uuid = :securedUuid")
        .setParameter("recordTypeUuid", recordTypeUuid)
        .setParameter("securedUuid", securedUuid)
        .getResultList();
    return allowedGroups.isEmpty() || allowedGroups.stream().anyMatch(userGroups::contains);
  }
}
