/*
 * Declares data access for mining KPI dashboard item decorators, stored with Long ids, with
 * lookups by one UUID, by a set of UUIDs and by dashboard id.
 */
package com.torneno.enduserreporting.miningprocess.persistence;

import com.torneno.common.persistence.SpringDao;
import com.torneno.security.authz.SystemRole;
import com.torneno.security.authz.annotation.AuthzTargetInterface;
import com.torneno.security.authz.annotation.RequiresRole;

import java.util.List;
import java.util.Set;

@AuthzTargetInterface
@RequiresRole(value = {SystemRole.REPORT_CREATORS, SystemRole.APP_USER}, allowForSysAdmins = true)
public interface SsaMiningKpiDao extends SpringDao<SsaMiningKpiDecorator, Long> {

  SsaMiningKpiDecorator getByUuid(String uuid);

  List<SsaMiningKpiDecorator> getByUuids(Set<String> uuids);

  // Results come back as a Set, unlike the UUID batch lookup's List.
  Set<SsaMiningKpiDecorator> getByDashboardId(Long id);
}
