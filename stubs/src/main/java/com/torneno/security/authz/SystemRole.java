// Stand-in for the host platform: only what the project calls.
package com.torneno.security.authz;

/**
 * Platform roles granted by membership in a system group. Each group is a {@code grp} row with this
 * fixed uuid (seeded with the platform's tables).
 */
public enum SystemRole {
  SYS_ADMIN("SYSTEM_GROUP_SYSADMIN"),
  REPORT_CREATORS("SYSTEM_GROUP_REPORT_CREATORS"),
  BUSINESS_ANALYSTS("SYSTEM_GROUP_BUSINESS_ANALYSTS"),
  APP_USER("SYSTEM_GROUP_APP_USERS");

  private final String groupUuid;

  SystemRole(String groupUuid) {
    this.groupUuid = groupUuid;
  }

  public String getGroupUuid() {
    return groupUuid;
  }
}
