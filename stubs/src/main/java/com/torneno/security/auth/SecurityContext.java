// Stand-in for the host platform: only what the project calls.
package com.torneno.security.auth;

import com.torneno.type.refs.UserRef;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/** Who the current user is: the {@code usr} row, the groups the user belongs to, the sysadmin flag. */
public final class SecurityContext {
  private final UserRef userRef;
  private final Set<String> memberGroupUuids;
  private final Set<Long> memberGroupIds;
  private final boolean sysAdmin;

  public SecurityContext(UserRef userRef, Set<String> memberGroupUuids, Set<Long> memberGroupIds, boolean sysAdmin) {
    this.userRef = userRef;
    this.memberGroupUuids = Collections.unmodifiableSet(new LinkedHashSet<>(memberGroupUuids));
    this.memberGroupIds = Collections.unmodifiableSet(new LinkedHashSet<>(memberGroupIds));
    this.sysAdmin = sysAdmin;
  }

  public UserRef getUserRef() {
    return userRef;
  }

  /** The username. */
  public String getName() {
    return userRef.getUsername();
  }

  public Set<String> getMemberGroupUuids() {
    return memberGroupUuids;
  }

  public boolean isSysAdmin() {
    return sysAdmin;
  }

  @Override
  public String toString() {
    return "SecurityContext[" + getName() + (sysAdmin ? ", sysadmin" : "") + ", groups=" + memberGroupUuids + "]";
  }
}
