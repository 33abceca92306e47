// Stand-in for the host platform's mining process service, written from the project's callers.
package com.torneno.miningdatasync.data;

import com.torneno.exceptions.InsufficientPrivilegesException;
import com.torneno.security.acl.Role;

/** Mining processes for the callers that hold one: the current user's privileges on it. */
public class MiningProcessService {

  private final MiningProcessSecurityService miningProcessSecurityService;

  public MiningProcessService(MiningProcessSecurityService miningProcessSecurityService) {
    this.miningProcessSecurityService = miningProcessSecurityService;
  }

  /** Throws InsufficientPrivilegesException unless the current user has {@code role}'s privileges on the process. */
  public void checkUserHasRolePrivilegesForProcess(MiningProcess miningProcess, Role role)
      throws InsufficientPrivilegesException {
    miningProcessSecurityService.checkUserHasRolePrivilegesForProcess(miningProcess, role);
  }
}
