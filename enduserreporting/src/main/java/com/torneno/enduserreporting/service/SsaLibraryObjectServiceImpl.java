/*
 * Looks up, creates, updates, duplicates, edits, deletes and re-shares self-service analytics
 * reports and dashboards, checking the current user's access before returning or changing an
 * object. Read and change paths fetch through the DAO and then pass the object through a
 * permission check that either returns it or throws ObjectNotFoundException. Missing and forbidden
 * objects therefore give the same response. Viewing is allowed for the creator, through the
 * published flag, through the shared-with-Phq flag or through a role map. Editing is allowed for
 * the creator or through a role map. The role-map feature toggle is read on every call, so
 * changing it affects both listing queries and access checks on the next request.
 */
package com.torneno.enduserreporting.service;

import com.torneno.enduserreporting.entities.SsaDashboardType;
import com.torneno.enduserreporting.entities.SsaLibraryObjectCfgImpl;
import com.torneno.enduserreporting.entities.SsaReportType;
import com.torneno.enduserreporting.metrics.SelfServiceAnalyticsStats;
import com.torneno.enduserreporting.persistence.SsaLibraryObjectCfg;
import com.torneno.enduserreporting.persistence.SsaLibraryObjectDao;
import com.torneno.enduserreporting.persistence.SsaLibraryObjectQueryCfg;
import com.torneno.exceptions.ObjectNotFoundException;
import com.torneno.features.FeatureToggleClient;
import com.torneno.security.acl.Role;
import com.torneno.security.acl.RoleMap;
import com.torneno.security.acl.Roles;
import com.torneno.security.audit.AuditInfo;
import com.torneno.security.auth.SecurityContext;
import com.torneno.security.auth.SecurityContextProvider;
import com.torneno.security.authz.SystemRole;
import com.torneno.security.changelog.EntityRoleMapUpdateResult;
import com.torneno.security.changelog.SecurityAuditLogger;
import com.torneno.security.user.service.EnsureCurrentUserIsInPrimaryDataSourceAspect.RequiresCurrentUserInPrimaryDataSource;
import com.torneno.security.user.service.KdbRdbmsIdBinder;
import com.torneno.suiteapi.common.exceptions.ErrorCode;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.transaction.Transactional;

/**
 * Keeps no per-user state; every permission check reads the current user from
 * securityContextProvider at call time.
 */
public class SsaLibraryObjectServiceImpl implements SsaLibraryObjectService {
  private final SsaLibraryObjectDao ssaLibraryObjectDao;
  private final SecurityContextProvider securityContextProvider;
  /**
   * Translates role map IDs between the stored RDBMS form and the K form, and is used only by
   * getRoleMap and setRoleMap.
   */
  private final KdbRdbmsIdBinder kdbRdbmsIdBinder;
  private final SecurityAuditLogger securityAuditLogger;

  /**
   * Queried on each call rather than cached, so the listing queries and the sharing checks below
   * follow the toggles as soon as they change.
   */
  private final FeatureToggleClient featureToggleClient;

  public SsaLibraryObjectServiceImpl(
      SsaLibraryObjectDao ssaLibraryObjectDao,
      SecurityContextProvider securityContextProvider,
      KdbRdbmsIdBinder kdbRdbmsIdBinder,
      FeatureToggleClient featureToggleClient,
      SecurityAuditLogger securityAuditLogger) {
    this.ssaLibraryObjectDao = ssaLibraryObjectDao;
    this.securityContextProvider = securityContextProvider;
    this.kdbRdbmsIdBinder = kdbRdbmsIdBinder;
    this.featureToggleClient = featureToggleClient;
    this.securityAuditLogger = securityAuditLogger;
  }

  @Override
  @Transactional
  @RequiresCurrentUserInPrimaryDataSource
  public SsaLibraryObjectCfg getReportByUuid(String uuid) throws ObjectNotFoundException {
    // The query is limited to the report type byte, so a uuid that belongs to a dashboard comes
    // back null and ends in ObjectNotFoundException.
    SsaLibraryObjectCfg report =
        ssaLibraryObjectDao.getByUuidAndObjectType(uuid, SsaReportType.REPORT_TYPE.getObjectTypeByte());
    return validateMinimumPermissionsAndReturnLibraryObject(report, uuid);
  }

  @Override
  @Transactional
  @RequiresCurrentUserInPrimaryDataSource
  public SsaLibraryObjectCfg getDashboardByUuid(String uuid) throws ObjectNotFoundException {
    // Same as getReportByUuid but limited to the dashboard type byte, so a report uuid is treated
    // as not found.
    SsaLibraryObjectCfg dashboard =
        ssaLibraryObjectDao.getByUuidAndObjectType(uuid, SsaDashboardType.DASHBOARD_TYPE.getObjectTypeByte());
    return validateMinimumPermissionsAndReturnLibraryObject(dashboard, uuid);
  }


  /**
   * @param uuids SSA Library Object uuids
   * @return List of SsaLibraryObjects with associated UUID.
   * Requires to have at least viewer access of the given object(s).
   */
  @Override
  @Transactional
  @RequiresCurrentUserInPrimaryDataSource
  public List<SsaLibraryObjectCfg> getByUuids(Set<String> uuids) {
    // Objects with these uuids that the user cannot view are dropped silently rather than raising
    // an error. For example, three uuids where one has no object and one is another user's
    // unshared report give a one-element list.
    List<SsaLibraryObjectCfg> libraryObjects = ssaLibraryObjectDao.getByUuids(uuids);

    // Null or empty DAO results are returned unchanged, so callers can receive null here.
    if(libraryObjects != null && !libraryObjects.isEmpty()) {
      libraryObjects = libraryObjects.stream()
          .filter(this::hasMinimumAccessToSsaLibraryObject)
          .collect(Collectors.toList());
    }

    return libraryObjects;
  }

  /*
   * Note: to turn this feature off, make changes to the feature toggle end-user-reporting-role-map-security
   */
  @Override
  @Transactional
  public List<SsaLibraryObjectCfg> getAll(SsaLibraryObjectQueryCfg ssaLibraryObjectQueryCfg) {
    // The toggle only chooses which DAO query runs. getTotalCount checks the same toggle, so a
    // page of results and its total come from matching query variants.
    return (featureToggleClient.isFeatureEnabled("ae.records-insights.end-user-reporting-role-map-security-enabled")
        ? ssaLibraryObjectDao.getAllSsaLibraryObjectsWithRoleMap(ssaLibraryObjectQueryCfg)
        : ssaLibraryObjectDao.getAllSsaLibraryObjectsWithoutRoleMap(ssaLibraryObjectQueryCfg));
  }

  /*
   * Note: to turn this feature off, make changes to the feature toggle end-user-reporting-role-map-security
   * */
  @Override
  @Transactional
  public int getTotalCount(SsaLibraryObjectQueryCfg ssaLibraryObjectQueryCfg) {
    return (featureToggleClient.isFeatureEnabled("ae.records-insights.end-user-reporting-role-map-security-enabled")
        ? ssaLibraryObjectDao.getAllSsaLibraryObjectsTotalCountWithRoleMap(ssaLibraryObjectQueryCfg)
        : ssaLibraryObjectDao.getAllSsaLibraryObjectsTotalCountWithoutRoleMap(ssaLibraryObjectQueryCfg));
  }

  @Transactional
  @RequiresCurrentUserInPrimaryDataSource
  public SelfServiceAnalyticsStats getSsaStats() {
      // Returns the DAO's statistics directly, without the per-object permission checks used
      // elsewhere.
      return ssaLibraryObjectDao.getSsaStats();
  }

  @Override
  @Transactional
  @RequiresCurrentUserInPrimaryDataSource
  public SsaLibraryObjectCfg createReport(SsaLibraryObjectCfg ssaLibraryObjectCfg) {

    // Only report-typed objects are persisted. The same instance that was passed in is returned,
    // not a result read back from the DAO.
    if (SsaReportType.REPORT_TYPE.equals(ssaLibraryObjectCfg.getObjectType())) {
      ssaLibraryObjectDao.create(ssaLibraryObjectCfg);
    } else {
      throw new IllegalArgumentException("createReport() does not support the creation of SsaLibraryObjectCfg: " + ssaLibraryObjectCfg.getObjectType());
    }

    return ssaLibraryObjectCfg;
  }

  @Override
  @Transactional
  @RequiresCurrentUserInPrimaryDataSource
  public SsaLibraryObjectCfg createDashboard(SsaLibraryObjectCfg ssaLibraryObjectCfg) {

    if (SsaDashboardType.DASHBOARD_TYPE.equals(ssaLibraryObjectCfg.getObjectType())) {
      // Unlike createReport, this uses createOrUpdate and returns the DAO's result instead of the
      // argument.
      return ssaLibraryObjectDao.createOrUpdate(ssaLibraryObjectCfg);
    }
    else {
      throw new IllegalArgumentException("createDashboard() does not support the creation of SsaLibraryObjectCfg: " + ssaLibraryObjectCfg.getObjectType());
    }
  }

  @Override
  @Transactional
  @RequiresCurrentUserInPrimaryDataSource
  public SsaLibraryObjectCfg updateReport(SsaLibraryObjectCfg ssaLibraryObjectCfg) {
    // Reports and dashboards share one update path, and the object's own type selects which stored
    // row it must match.
    return updateFromBuilderWithSecurity(ssaLibraryObjectCfg);
  }

  @Override
  @Transactional
  @RequiresCurrentUserInPrimaryDataSource
  public SsaLibraryObjectCfg updateDashboard(SsaLibraryObjectCfg ssaLibraryObjectCfg) {
    return updateFromBuilderWithSecurity(ssaLibraryObjectCfg);
  }

  @Override
  @Transactional
  @RequiresCurrentUserInPrimaryDataSource
  public void duplicate(String uuid, String name, String description)
      throws ObjectNotFoundException {
    // Only view access is needed to copy. The lookup happens before the type check, so an
    // unreadable dashboard uuid gives ObjectNotFoundException rather than the
    // IllegalArgumentException below.
    SsaLibraryObjectCfg copyFromSsaLibraryObjectCfg = getByUuidWithSecurity(uuid, false);
    if (SsaReportType.REPORT_TYPE.equals(copyFromSsaLibraryObjectCfg.getObjectType())) {
      // The copy gets the new name and description and a fresh AuditInfo, rather than the source
      // object's audit data.
      SsaLibraryObjectCfg ssaLibraryObjectCfg = new SsaLibraryObjectCfgImpl(copyFromSsaLibraryObjectCfg, name, description, new AuditInfo());
      ssaLibraryObjectDao.create(ssaLibraryObjectCfg);
    } else {
      throw new IllegalArgumentException("Cannot duplicate a dashboard");
    }
  }

  @Override
  @Transactional
  @RequiresCurrentUserInPrimaryDataSource
  public void editProperties(String uuid, String name, String description)
      throws ObjectNotFoundException {
    // Editor access is required, and the changed object is written back with a full update.
    SsaLibraryObjectCfg ssaLibraryObjectCfg = getByUuidWithSecurity(uuid, true);
    ssaLibraryObjectCfg.setName(name);
    ssaLibraryObjectCfg.setDescription(description);
    ssaLibraryObjectDao.update(ssaLibraryObjectCfg);
  }

  @Override
  @Transactional
  @RequiresCurrentUserInPrimaryDataSource
  @Deprecated
  public void publish(String uuid, Boolean publish) throws ObjectNotFoundException {
    // Editor access is required to change the published flag. That flag is one of the ways
    // non-creators gain view access, checked in isSharedViaIsPublishedFlag.
    SsaLibraryObjectCfg ssaLibraryObjectCfg = getByUuidWithSecurity(uuid, true);
    ssaLibraryObjectCfg.setIsPublished(publish);
    ssaLibraryObjectDao.update(ssaLibraryObjectCfg);
  }

  @Override
  @Transactional
  @RequiresCurrentUserInPrimaryDataSource
  public void shareWithPhq(String uuid, boolean share) throws ObjectNotFoundException {
    SsaLibraryObjectCfg ssaLibraryObjectCfg = getByUuidWithSecurity(uuid, true);
    // This flag grants view access only while the share-with-everybody toggle is on; see
    // isSharedViaSharedWithPhqFlag.
    ssaLibraryObjectCfg.setIsSharedWithPhq(share);
    ssaLibraryObjectDao.update(ssaLibraryObjectCfg);
  }

  @Override
  @Transactional
  @RequiresCurrentUserInPrimaryDataSource
  public void delete(String uuid) throws ObjectNotFoundException {
    SsaLibraryObjectCfg ssaLibraryObjectCfg = getByUuidWithSecurity(uuid, true);
    // Deletion goes by the internal id of the object found by uuid, after the editor check has
    // passed.
    ssaLibraryObjectDao.delete(ssaLibraryObjectCfg.getId());
  }

  @Override
  @Transactional
  public void deleteAll() {
    // Unlike the other methods, this one has no per-object permission check and no
    // primary-data-source annotation.
    ssaLibraryObjectDao.deleteAll();
  }

  @Override
  @Transactional
  @RequiresCurrentUserInPrimaryDataSource
  public RoleMap getRoleMap(String uuid) throws ObjectNotFoundException {
    SsaLibraryObjectCfg ssaLibraryObjectCfg = getByUuidWithSecurity(uuid, true);
    // The stored role map uses RDBMS IDs, so it is converted before being returned to callers.
    RoleMap rdbmsRm = ssaLibraryObjectCfg.getRoleMap();
    return kdbRdbmsIdBinder.bindRoleMapFromRdbmsToK(rdbmsRm); // Convert to an ID that is valid in K-space
  }

  @Override
  @Transactional
  @RequiresCurrentUserInPrimaryDataSource
  public void setRoleMap(String uuid, RoleMap roleMap) throws ObjectNotFoundException {
    SsaLibraryObjectCfg ssaLibraryObjectCfg = getByUuidWithSecurity(uuid, true);
    // A null role map skips conversion and is passed to the DAO as null.
    RoleMap rdbmsRm = roleMap == null ? null : kdbRdbmsIdBinder.bindRoleMapFromKToRdbms(roleMap); // Convert to an ID that is valid in RDBMS space
    EntityRoleMapUpdateResult updateResult = ssaLibraryObjectDao.setRoleMap(ssaLibraryObjectCfg, rdbmsRm);

    // The DAO's result is filled in with the object's name and uuid and the acting username before
    // it is logged. If the DAO call throws, no audit entry is written.
    updateResult.setName(ssaLibraryObjectCfg.getName());
    updateResult.setObjectUuid(ssaLibraryObjectCfg.getUuid());
    updateResult.setUser(securityContextProvider.get().getUserRef().getUsername());
    securityAuditLogger.logUpdate(updateResult);
  }

  private SsaLibraryObjectCfg getByUuidWithSecurity(String uuid, boolean mustHaveEditAccess) throws ObjectNotFoundException {
    // To ensure we return the same response when the object doesn't exist and when the user isn't an audience
    // member, we first do a query by only the uuid.
    SsaLibraryObjectCfg libraryObject = ssaLibraryObjectDao.getByUuid(uuid);

    // Both branches throw the same ObjectNotFoundException on failure, so callers cannot tell a
    // missing object from one they may not see or edit.
    return mustHaveEditAccess ?
        validateEditorPermissionsAndReturnLibraryObject(libraryObject, uuid)
        : validateMinimumPermissionsAndReturnLibraryObject(libraryObject, uuid);
  }

  private SsaLibraryObjectCfg updateFromBuilderWithSecurity(SsaLibraryObjectCfg ssaLibraryObjectCfgToWrite) {
    SsaLibraryObjectCfg existingLibraryObjectCfg =
        ssaLibraryObjectDao.getByUuidAndObjectType(ssaLibraryObjectCfgToWrite.getUuid(),
            ssaLibraryObjectCfgToWrite.getObjectType().getObjectTypeByte());

    // Unlike the lookup paths, updates throw plain RuntimeExceptions that distinguish a missing
    // object from missing editor access.
    if (existingLibraryObjectCfg == null) {
      throw new RuntimeException("Cannot update report or dashboard because the object does not exist");
    }
    if (!hasEditorAccessToSsaLibraryObject(existingLibraryObjectCfg)) {
      throw new RuntimeException("Cannot update report or dashboard because the user does not have editor access");
    }

    // Visibility flags are copied from the stored object, so an update payload cannot change them.
    // They change only through publish and shareWithPhq.
    ssaLibraryObjectCfgToWrite.setIsPublished(existingLibraryObjectCfg.getIsPublished());
    ssaLibraryObjectCfgToWrite.setIsSharedWithPhq(existingLibraryObjectCfg.getIsSharedWithPhq());
    ssaLibraryObjectCfgToWrite.discardRoleMap(); // ensure the update doesn't overwrite the roleMap

    ssaLibraryObjectDao.update(ssaLibraryObjectCfgToWrite);
    return ssaLibraryObjectCfgToWrite;
  }

  /**
   * Validates that the user has at least view permissions for the given library object. This method only checks
   * permissions when a library object is found, and does not use the requested uuid to determine sufficient
   * permissions when an object does not exist.
   *
   * @param libraryObjectCfg the object to check permissions on
   * @param objectUuid       the requested uuid
   */
  private SsaLibraryObjectCfg validateMinimumPermissionsAndReturnLibraryObject(SsaLibraryObjectCfg libraryObjectCfg,
                                                                        String objectUuid)
      throws ObjectNotFoundException {
    // A null object and an object without access lead to the same exception, built from the
    // requested uuid.
    if (libraryObjectCfg != null && hasMinimumAccessToSsaLibraryObject(libraryObjectCfg)) {
      return libraryObjectCfg;
    }

    throw new ObjectNotFoundException(objectUuid, ErrorCode.SSA_LIBRARY_OBJECT_NOT_FOUND, objectUuid);
  }

  /**
   * Validates that the user has at least editor permissions for the given library object. This method only checks
   * permissions when a library object is found, and does not use the requested uuid to determine sufficient
   * permissions when an object does not exist.
   *
   * @param libraryObjectCfg the object to check permissions on
   * @param objectUuid       the requested uuid
   */
  private SsaLibraryObjectCfg validateEditorPermissionsAndReturnLibraryObject(SsaLibraryObjectCfg libraryObjectCfg,
                                                                                     String objectUuid)
      throws ObjectNotFoundException {
    // Same contract as the minimum check, but the editor-level test is used instead.
    if (libraryObjectCfg != null && hasEditorAccessToSsaLibraryObject(libraryObjectCfg)) {
      return libraryObjectCfg;
    }

    throw new ObjectNotFoundException(objectUuid, ErrorCode.SSA_LIBRARY_OBJECT_NOT_FOUND, objectUuid);
  }

  private boolean hasMinimumAccessToSsaLibraryObject(SsaLibraryObjectCfg libraryObjectCfg) {
    boolean isObjectCreator = isUserObjectCreator(libraryObjectCfg);
    // Both checks run even when the user is the creator, so the role-map lookup may still reach
    // the DAO.
    boolean hasNonCreatorMinimumAccess = checkNonCreatorMinimumAccess(libraryObjectCfg);
    return isObjectCreator || hasNonCreatorMinimumAccess;
  }

  /**
   * Public, unlike the other checks. Editor access ignores the published and shared flags and
   * comes only from being the creator or from a role map.
   */
  public boolean hasEditorAccessToSsaLibraryObject(SsaLibraryObjectCfg libraryObjectCfg) {

    boolean isObjectCreator = isUserObjectCreator(libraryObjectCfg);
    // when toggle is enabled, we check roleMaps to see if user is at least an editor for the libraryObjectCfg
    boolean hasNonCreatorEditorAccess =
        featureToggleClient.isFeatureEnabled("ae.records-insights.end-user-reporting-role-map-security-enabled")
            && Role.hasSufficientPrivileges(ssaLibraryObjectDao.getUserRoleName(libraryObjectCfg), Roles.SSA_LIBRARY_OBJECT_EDITOR, libraryObjectCfg.getRoles());
    return isObjectCreator || hasNonCreatorEditorAccess;
  }

  private boolean checkNonCreatorMinimumAccess(SsaLibraryObjectCfg libraryObjectCfg) {
    // The cheap flag checks run first, so the role-map DAO query runs only when neither flag
    // grants access.
    return isSharedViaIsPublishedFlag(libraryObjectCfg)
        || isSharedViaSharedWithPhqFlag(libraryObjectCfg)
        || isSharedViaRoleMaps(libraryObjectCfg);
  }

  private boolean isUserObjectCreator(SsaLibraryObjectCfg libraryObjectCfg) {
    // Exact, case-sensitive comparison between the stored creator username and the current user's
    // username.
    return libraryObjectCfg.getCreatedByUsername().equals(getSecurityContext().getUserRef().getUsername());
  }

  private boolean isMemberOfReportCreatorGroup() {
    // Group membership is tested by looking for the system role's group uuid among the current
    // user's group uuids.
    return getSecurityContext().getMemberGroupUuids().contains(SystemRole.REPORT_CREATORS.getGroupUuid());
  }

  private boolean isMemberOfProcessHQGroup() {
    return getSecurityContext().getMemberGroupUuids().contains(SystemRole.BUSINESS_ANALYSTS.getGroupUuid());
  }

  private SecurityContext getSecurityContext() {
    return securityContextProvider.get();
  }

  private boolean isSharedViaIsPublishedFlag(SsaLibraryObjectCfg libraryObjectCfg) {
    // Publishing alone is not enough. For example, a published report is visible to a non-creator
    // only if that user is in the REPORT_CREATORS group.
    return libraryObjectCfg.getIsPublished() && isMemberOfReportCreatorGroup();
  }

  /*
   * Note: to turn this feature off, make changes to the feature toggle end-user-reporting-role-map-security
   */
  private boolean isSharedViaRoleMaps(SsaLibraryObjectCfg libraryObjectCfg) {
    // Same role-map check as editor access, but with the viewer role as the minimum required.
    return featureToggleClient.isFeatureEnabled("ae.records-insights.end-user-reporting-role-map-security-enabled")
        && Role.hasSufficientPrivileges(ssaLibraryObjectDao.getUserRoleName(libraryObjectCfg), Roles.SSA_LIBRARY_OBJECT_VIEWER, libraryObjectCfg.getRoles());
  }

  /*
   * Note: to turn this feature off, make changes to the feature toggle share-with-everybody.
   */
  private boolean isSharedViaSharedWithPhqFlag(SsaLibraryObjectCfg libraryObjectCfg) {
    // All three must hold: the share-with-everybody toggle is on, the object's shared flag is set,
    // and the user is in the BUSINESS_ANALYSTS group.
    return featureToggleClient.isFeatureEnabled("ae.records-insights.share-with-everybody")
        && libraryObjectCfg.getIsSharedWithPhq()
        && isMemberOfProcessHQGroup();
  }
}
