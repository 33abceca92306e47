// Stand-in for the host platform's record field security factory, written from the project's callers.
package com.torneno.record.recordfieldsecurity.service;

import com.torneno.record.service.ReplicatedRecordTypeLookup;
import com.torneno.security.auth.SecurityContextProvider;

import javax.persistence.EntityManager;

/** Gives field security services. */
public class FieldSecurityServiceFactory {

  private final EntityManager entityManager;
  private final SecurityContextProvider securityContextProvider;
  private final ReplicatedRecordTypeLookup recordTypeLookup;

  public FieldSecurityServiceFactory(EntityManager entityManager, SecurityContextProvider securityContextProvider,
                                     ReplicatedRecordTypeLookup recordTypeLookup) {
    this.entityManager = entityManager;
    this.securityContextProvider = securityContextProvider;
    this.recordTypeLookup = recordTypeLookup;
  }

  /**
   * @param validatePrecedents whether the relationships on the way to a field are checked too, not only the
   *     field
   */
  public FieldSecurityService getWithPrecedentQtcfValidation(boolean validatePrecedents) {
    return new FieldSecurityService(entityManager, securityContextProvider, recordTypeLookup, validatePrecedents);
  }
}
