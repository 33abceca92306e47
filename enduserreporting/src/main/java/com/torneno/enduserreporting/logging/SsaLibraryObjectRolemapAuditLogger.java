/*
 * Turns each role-map update result into one line, with the user, object uuid, name and the old
 * and new role maps, and writes it to the injected role-map audit log.
 */
package com.torneno.enduserreporting.logging;

import com.torneno.security.changelog.EntityRoleMapUpdateResult;
import com.torneno.security.changelog.SecurityAuditLogger;

/**
 * Writes each role-map update of a library object to the role-map audit log.
 */
public class SsaLibraryObjectRolemapAuditLogger implements SecurityAuditLogger {
  private final SsaLibraryObjectRolemapAuditLog auditLog;

  public SsaLibraryObjectRolemapAuditLogger(SsaLibraryObjectRolemapAuditLog auditLog) {
    this.auditLog = auditLog;
  }

  @Override
  public void logUpdate(EntityRoleMapUpdateResult updateResult) {
    // The user and both role maps appear through their toString.
    auditLog.write(String.format("user [%s] set the role map of library object [%s] (%s): %s -> %s",
        updateResult.getUser(), updateResult.getObjectUuid(), updateResult.getName(),
        updateResult.getOldRoleMap(), updateResult.getNewRoleMap()));
  }
}
