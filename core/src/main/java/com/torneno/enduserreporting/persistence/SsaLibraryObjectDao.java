/*
 * Declares the data-access contract for library objects keyed by a Long id, inheriting persistence
 * and role-map handling from SpringDao and GenericDaoWithRoleMap. Each method is annotated with
 * the system roles allowed to call it. List queries take an SsaLibraryObjectQueryCfg that carries
 * the filters, sort order and paging.
 */
package com.torneno.enduserreporting.persistence;

import com.torneno.common.persistence.GenericDaoWithRoleMap;
import com.torneno.common.persistence.SpringDao;
import com.torneno.enduserreporting.metrics.SelfServiceAnalyticsStats;
import com.torneno.security.acl.RoleMap;
import com.torneno.security.authz.SystemRole;
import com.torneno.security.authz.annotation.AuthzTargetInterface;
import com.torneno.security.authz.annotation.RequiresRole;
import com.torneno.security.changelog.EntityRoleMapUpdateResult;

import java.util.List;
import java.util.Set;

/**
 * Type-level roles name report creators and app users, with system admins allowed; every method
 * declared below repeats those and adds business analysts.
 */
@AuthzTargetInterface
@RequiresRole(value = { SystemRole.REPORT_CREATORS, SystemRole.APP_USER }, allowForSysAdmins = true)
public interface SsaLibraryObjectDao extends SpringDao<SsaLibraryObjectCfg, Long>, GenericDaoWithRoleMap<SsaLibraryObjectCfg, Long> {

  @RequiresRole(value = { SystemRole.REPORT_CREATORS, SystemRole.BUSINESS_ANALYSTS, SystemRole.APP_USER }, allowForSysAdmins = true)
  SsaLibraryObjectCfg getByUuid(String uuid);

  @RequiresRole(value = { SystemRole.REPORT_CREATORS, SystemRole.BUSINESS_ANALYSTS, SystemRole.APP_USER }, allowForSysAdmins = true)
  List<SsaLibraryObjectCfg> getByUuids(Set<String> uuids);

  // Takes the object type as a raw byte rather than an SsaObjectType.
  @RequiresRole(value = { SystemRole.REPORT_CREATORS, SystemRole.BUSINESS_ANALYSTS, SystemRole.APP_USER }, allowForSysAdmins = true)
  SsaLibraryObjectCfg getByUuidAndObjectType(String uuid, byte objectType);

  // Each list query has a count twin taking the same query cfg, so a caller can fetch one page and
  // the total for paging; both need the same filters for the numbers to agree.
  @RequiresRole(value = { SystemRole.REPORT_CREATORS, SystemRole.BUSINESS_ANALYSTS, SystemRole.APP_USER }, allowForSysAdmins = true)
  List<SsaLibraryObjectCfg> getAllSsaLibraryObjectsWithoutRoleMap(SsaLibraryObjectQueryCfg cfg);

  @RequiresRole(value = { SystemRole.REPORT_CREATORS, SystemRole.BUSINESS_ANALYSTS, SystemRole.APP_USER }, allowForSysAdmins = true)
  int getAllSsaLibraryObjectsTotalCountWithoutRoleMap(SsaLibraryObjectQueryCfg cfg);

  @RequiresRole(value = { SystemRole.REPORT_CREATORS, SystemRole.BUSINESS_ANALYSTS, SystemRole.APP_USER }, allowForSysAdmins = true)
  List<SsaLibraryObjectCfg> getAllSsaLibraryObjectsWithRoleMap(SsaLibraryObjectQueryCfg cfg);

  @RequiresRole(value = { SystemRole.REPORT_CREATORS, SystemRole.BUSINESS_ANALYSTS, SystemRole.APP_USER }, allowForSysAdmins = true)
  int getAllSsaLibraryObjectsTotalCountWithRoleMap(SsaLibraryObjectQueryCfg cfg);

  @RequiresRole(value = { SystemRole.REPORT_CREATORS, SystemRole.BUSINESS_ANALYSTS, SystemRole.APP_USER }, allowForSysAdmins = true)
  SelfServiceAnalyticsStats getSsaStats();

  // update, setRoleMap and delete are redeclared from the supertypes with unchanged signatures,
  // here carrying the wider role list.
  @Override
  @RequiresRole(value = { SystemRole.REPORT_CREATORS, SystemRole.BUSINESS_ANALYSTS, SystemRole.APP_USER }, allowForSysAdmins = true)
  void update(SsaLibraryObjectCfg ssaLibraryObjectCfg);

  @Override
  @RequiresRole(value = { SystemRole.REPORT_CREATORS, SystemRole.BUSINESS_ANALYSTS, SystemRole.APP_USER }, allowForSysAdmins = true)
  EntityRoleMapUpdateResult setRoleMap(SsaLibraryObjectCfg ssaLibraryObjectCfg, RoleMap roleMap);

  @Override
  @RequiresRole(value = { SystemRole.REPORT_CREATORS, SystemRole.BUSINESS_ANALYSTS, SystemRole.APP_USER }, allowForSysAdmins = true)
  void delete(Long id);

}
