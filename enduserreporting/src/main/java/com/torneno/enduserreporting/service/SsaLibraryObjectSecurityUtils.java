/*
 * Converts role-map data for end-user reporting library objects and decides what the logged-in
 * user may do with one. buildRoleMap folds records that carry a role name and a user-or-group
 * value into a RoleMap. A RoleMap can then be turned back into a RoleMapDefinition CDT made of
 * per-user entries. The two permission methods read the current user from the injected provider on
 * every call, check a feature toggle, and walk an ordered chain of checks that ends in a name from
 * the private permission-level enum.
 */
package com.torneno.enduserreporting.service;

import com.torneno.core.data.Record;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.enduserreporting.persistence.SsaLibraryObjectCfg;
import com.torneno.features.FeatureToggleClient;
import com.torneno.security.acl.Role;
import com.torneno.security.acl.RoleMap;
import com.torneno.security.acl.RoleMapEntry;
import com.torneno.security.acl.Roles;
import com.torneno.security.auth.SecurityContext;
import com.torneno.security.auth.SecurityContextProvider;
import com.torneno.security.authz.SystemRole;
import com.torneno.type.cdt.value.RoleMapDefinition;
import com.torneno.type.refs.UserOrGroup;
import com.torneno.type.refs.UserRef;
import com.torneno.type.refs.UserRefImpl;
import com.google.common.collect.Lists;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Holds no mutable state of its own, so results follow whichever user the provider reports as
 * current when a method runs.
 */
public final class SsaLibraryObjectSecurityUtils {

  private final SecurityContextProvider securityContextProvider;
  private final FeatureToggleClient featureToggleClient;

  /**
   * Field names read from each role-map entry record in buildRoleMap.
   */
  static final String ROLE_NAME_PARAM = "roleName";
  static final String USER_OR_GROUP_PARAM = "userOrGroup";

  public SsaLibraryObjectSecurityUtils(
      final SecurityContextProvider securityContextProvider,
      final FeatureToggleClient featureToggleClient
  ) {
    this.securityContextProvider = securityContextProvider;
    this.featureToggleClient = featureToggleClient;
  }

  /**
   * A record whose runtime value type is neither USERNAME nor GROUP adds nothing. For example, a
   * record with a GROUP value of 42 adds group id 42 under its named role. An empty array yields
   * an empty built map.
   */
  public RoleMap buildRoleMap(Record[] roleMapEntryRecords) {
    RoleMap.Builder roleMapBuilder = RoleMap.builder();
    for (Record roleMapEntryRecord : roleMapEntryRecords) {
      String roleName = roleMapEntryRecord.getValue(ROLE_NAME_PARAM).toString();
      Role role = Role.getRoleByName(roleName);
      Value userOrGroupValue = roleMapEntryRecord.getValue(USER_OR_GROUP_PARAM)
          .getRuntimeValue();
      Type userOrGroupValueType = userOrGroupValue.getType();
      if (Type.USERNAME.equals(userOrGroupValueType)) {
        String username = userOrGroupValue.toString();
        roleMapBuilder = roleMapBuilder.users(role, username);
      } else if (Type.GROUP.equals(userOrGroupValueType)) {
        Long groupId = userOrGroupValue.longValue();
        roleMapBuilder = roleMapBuilder.groups(role, groupId);
      }
    }

    return roleMapBuilder.build();
  }

  /**
   * The definition never inherits and grants no default to all users, so access comes only from
   * the converted entries.
   */
  public RoleMapDefinition convertToRoleMapDefinition(RoleMap roleMap) {
    final RoleMapDefinition roleMapCdt = new RoleMapDefinition();
    roleMapCdt.setEntries(convertRoleMapEntriesToSailFriendlyCdts(roleMap.getEntries()));
    roleMapCdt.setInherit(false);
    roleMapCdt.setDefaultForAllUsers("none");
    return roleMapCdt;
  }

  /**
   * Only the users of each entry are emitted, one CDT entry per user, carrying the entry's role
   * name. An entry with two users yields two CDT entries. An entry whose user set is null or empty
   * adds none.
   */
  public List<com.torneno.type.cdt.value.RoleMapEntry> convertRoleMapEntriesToSailFriendlyCdts(Set<RoleMapEntry> roleMapEntryEntities) {
    final List<com.torneno.type.cdt.value.RoleMapEntry> roleMapCdts = Lists.newArrayList();
    for (RoleMapEntry roleMapEntryEntity : roleMapEntryEntities) {
      final String role = roleMapEntryEntity.getRole().getName();
      final Set<UserRef> users = roleMapEntryEntity.getUsers();

      if (users != null && !users.isEmpty()) {
        for (final UserRef userRef : users) {
          com.torneno.type.cdt.value.RoleMapEntry entry =  newUserEntryCdt(role, userRef.getUsername());
          roleMapCdts.add(entry);
        }
      }
    }

    return roleMapCdts;
  }

  /**
   * The user reference is built from the username alone, with null as its second argument, and the
   * entry is marked as not inherited.
   */
  private com.torneno.type.cdt.value.RoleMapEntry newUserEntryCdt(final String roleName, final String username) {
    com.torneno.type.cdt.value.RoleMapEntry entry = new com.torneno.type.cdt.value.RoleMapEntry();
    entry.setRoleName(roleName);
    entry.setUserOrGroup(new UserOrGroup(new UserRefImpl(username, null)));
    entry.setInherited(Boolean.FALSE);
    return entry;
  }

  /**
   * Checks run in order and the first match wins: creator by username, then editor in the role
   * map, then viewer, otherwise NO_ACCESS. A creator who is also listed as an editor therefore
   * gets CREATOR. With the role-map toggle off, role-map membership counts in neither the editor
   * nor the viewer check.
   */
  public String getUserPermissionLevelForBuilders(SsaLibraryObjectCfg libraryObjectCfg) {
    RoleMap roleMap = libraryObjectCfg.getRoleMap();
    UserRef loggedInUser = getSecurityContext().getUserRef();
    final boolean isRoleMapFeatureEnabled = featureToggleClient.isFeatureEnabled(
        "ae.records-insights.end-user-reporting-role-map-security-enabled");
    String permissionLevel;
    if (libraryObjectCfg.getCreatedByUsername().equals(loggedInUser.getUsername())) {
      permissionLevel = SsaLibraryObjectPermissionLevel.CREATOR.getPermissionLevelName();
    } else if (isRoleMapFeatureEnabled && roleMap.isInRole(
        loggedInUser.getUuid(), new HashSet<>(), Roles.SSA_LIBRARY_OBJECT_EDITOR)) {
      permissionLevel = SsaLibraryObjectPermissionLevel.EDITOR.getPermissionLevelName();
    } else if (isViewerForBuilders(roleMap, libraryObjectCfg, loggedInUser, isRoleMapFeatureEnabled)) {
      permissionLevel = SsaLibraryObjectPermissionLevel.VIEWER.getPermissionLevelName();
    } else {
      permissionLevel = SsaLibraryObjectPermissionLevel.NO_ACCESS.getPermissionLevelName();
    }
    return permissionLevel;
  }

  /**
   * Unlike the builder path, this never returns NO_ACCESS: any user who is not the creator, and
   * not flagged as editor while the toggle is on, gets VIEWER. The editor flag comes from the
   * config object, not from a role-map lookup.
   */
  public String getUserPermissionLevelForAnalyticsGrid(SsaLibraryObjectCfg libraryObjectCfg) {
    UserRef loggedInUser = getSecurityContext().getUserRef();
    final boolean isRoleMapFeatureEnabled = featureToggleClient.isFeatureEnabled(
        "ae.records-insights.end-user-reporting-role-map-security-enabled");
    String permissionLevel;
    if (libraryObjectCfg.getCreatedByUsername().equals(loggedInUser.getUsername())) {
      permissionLevel = SsaLibraryObjectPermissionLevel.CREATOR.getPermissionLevelName();
    } else if (isRoleMapFeatureEnabled && libraryObjectCfg.getIsEditor()) {
      permissionLevel = SsaLibraryObjectPermissionLevel.EDITOR.getPermissionLevelName();
    } else {
      permissionLevel = SsaLibraryObjectPermissionLevel.VIEWER.getPermissionLevelName();
    }
    return permissionLevel;
  }

  /**
   * Any one of three grants suffices: the viewer role in the role map while the role-map toggle is
   * on, sharing with everybody while that separate toggle is on and the config flag is set, or a
   * published object seen by a member of the report-creators system group.
   */
  private boolean isViewerForBuilders(RoleMap roleMap, SsaLibraryObjectCfg libraryObjectCfg,
                                      UserRef loggedInUser, boolean isRoleMapFeatureEnabled) {
    final boolean isRoleMapViewer = isRoleMapFeatureEnabled && roleMap.isInRole(
        loggedInUser.getUuid(), new HashSet<>(), Roles.SSA_LIBRARY_OBJECT_VIEWER);
    final boolean isSharedWithPhq = featureToggleClient.isFeatureEnabled("ae.records-insights.share-with-everybody")
        && libraryObjectCfg.getIsSharedWithPhq();
    final boolean isPublishedAndInDfrc = isMemberOfReportCreatorGroup() && libraryObjectCfg.getIsPublished();

    return isRoleMapViewer || isSharedWithPhq || isPublishedAndInDfrc;
  }

  /**
   * Matches the current context's group UUIDs against the group UUID of the report-creators system
   * role.
   */
  private boolean isMemberOfReportCreatorGroup() {
    return getSecurityContext().getMemberGroupUuids().contains(SystemRole.REPORT_CREATORS.getGroupUuid());
  }

  private SecurityContext getSecurityContext() {
    return securityContextProvider.get();
  }

  /**
   * Each constant's name string equals its identifier, and these strings are what the permission
   * methods return.
   */
  private enum SsaLibraryObjectPermissionLevel {
    CREATOR("CREATOR"),
    EDITOR ("EDITOR"),
    VIEWER ("VIEWER"),
    NO_ACCESS ("NO_ACCESS");

    private final String permissionLevelName;

    private SsaLibraryObjectPermissionLevel(final String permissionLevelName) {
      this.permissionLevelName = permissionLevelName;
    }

    public String getPermissionLevelName() {
      return permissionLevelName;
    }
  }
}
