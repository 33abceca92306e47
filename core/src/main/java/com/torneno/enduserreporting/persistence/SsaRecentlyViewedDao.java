/*
 * Declares data access for recently viewed configuration records keyed by Long, extending
 * SpringDao; every method carries its own role list, with system admins allowed throughout.
 */
package com.torneno.enduserreporting.persistence;

import com.torneno.common.persistence.SpringDao;
import com.torneno.security.authz.SystemRole;
import com.torneno.security.authz.annotation.AuthzTargetInterface;
import com.torneno.security.authz.annotation.RequiresRole;

import java.util.List;
import java.util.Set;

/**
 * The interface-level role list is empty; each method below names its own roles.
 */
@AuthzTargetInterface
@RequiresRole(value = {}, allowForSysAdmins = true)
public interface SsaRecentlyViewedDao extends SpringDao<SsaRecentlyViewedCfg, Long> {
  // Overrides the inherited lookup only to attach a role list, since the interface-level list is
  // empty.
  @Override
  @RequiresRole(value = { SystemRole.BUSINESS_ANALYSTS, SystemRole.APP_USER }, allowForSysAdmins = true)
  SsaRecentlyViewedCfg get(Long id);

  // Returns a Long, matching the key type given to SpringDao.
  @Override
  @RequiresRole(value = { SystemRole.BUSINESS_ANALYSTS, SystemRole.APP_USER }, allowForSysAdmins = true)
  Long create(SsaRecentlyViewedCfg ssaRecentlyViewedCfg);

  // Declared here rather than inherited, so it has no @Override.
  @RequiresRole(value = { SystemRole.BUSINESS_ANALYSTS, SystemRole.APP_USER }, allowForSysAdmins = true)
  List<SsaRecentlyViewedCfg> getForUser(Long userId, boolean asc);

  // Unlike the other methods, delete lists REPORT_CREATORS instead of BUSINESS_ANALYSTS.
  @RequiresRole(value = { SystemRole.REPORT_CREATORS, SystemRole.APP_USER }, allowForSysAdmins = true)
  void delete(Set<Long> ssaRecentlyViewedIds);
}
