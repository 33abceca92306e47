/*
 * Service contract for SSA library objects: report operations alongside the inherited dashboard
 * ones, bulk reads, counts, stats, property edits, publish and share flags, deletion and
 * per-object role maps. Operations that take a single UUID mostly declare ObjectNotFoundException.
 */
package com.torneno.enduserreporting.service;

import com.torneno.enduserreporting.metrics.SelfServiceAnalyticsStats;
import com.torneno.enduserreporting.persistence.SsaLibraryObjectCfg;
import com.torneno.enduserreporting.persistence.SsaLibraryObjectQueryCfg;
import com.torneno.exceptions.ObjectNotFoundException;
import com.torneno.security.acl.RoleMap;

import java.util.List;
import java.util.Set;

public interface SsaLibraryObjectService extends SsaDashboardProvider {

  SsaLibraryObjectCfg createReport(SsaLibraryObjectCfg libraryObjectCfg);

  SsaLibraryObjectCfg updateReport(SsaLibraryObjectCfg libraryObjectCfg);

  SsaLibraryObjectCfg getReportByUuid(String uuid) throws ObjectNotFoundException;

  /**
   * Unlike the single-UUID lookups, this declares no ObjectNotFoundException.
   */
  List<SsaLibraryObjectCfg> getByUuids(Set<String> uuids);

  /**
   * Uses the same query config type as getTotalCount, so one config can drive both a page and its
   * total.
   */
  List<SsaLibraryObjectCfg> getAll(SsaLibraryObjectQueryCfg queryConfig);

  int getTotalCount(SsaLibraryObjectQueryCfg queryConfig);

  SelfServiceAnalyticsStats getSsaStats();

  void duplicate(String uuid, String name, String description) throws ObjectNotFoundException;

  void editProperties(String uuid, String name, String description) throws ObjectNotFoundException;

  /**
   * publish is a boxed Boolean and may be null, unlike the primitive flag in shareWithPhq.
   */
  void publish(String uuid, Boolean publish) throws ObjectNotFoundException;

  void shareWithPhq(String uuid, boolean shareWithPhq) throws ObjectNotFoundException;

  void delete(String uuid) throws ObjectNotFoundException;

  /**
   * Takes no argument and declares no exception.
   */
  void deleteAll();

  RoleMap getRoleMap(String uuid) throws ObjectNotFoundException;

  void setRoleMap(String uuid, RoleMap roleMap) throws ObjectNotFoundException;

  /**
   * Takes the whole config rather than a UUID, so no lookup failure is declared.
   */
  boolean hasEditorAccessToSsaLibraryObject(SsaLibraryObjectCfg libraryObjectCfg);

}
