// Stand-in for the host platform: only what the project calls.
package com.torneno.security.changelog;

/** Records security changes (role-map updates). */
public interface SecurityAuditLogger {
  void logUpdate(EntityRoleMapUpdateResult updateResult);
}
