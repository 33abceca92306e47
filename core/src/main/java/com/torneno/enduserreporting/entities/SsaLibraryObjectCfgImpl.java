/*
 * Maps one library object, report or dashboard, to JPA, with its role-map entries and referenced
 * child ids in joined tables that load eagerly through separate selects. The selected component
 * and the object type are stored as bytes and translated through SsaSupportedComponentType and the
 * two singleton type classes on every get and set. The list queries build instances through the
 * two column constructors, which also fill the per-user isShared and isEditor flags; the copy
 * constructor builds an unsaved copy. isShared, isEditor and the dashboard item decorators are
 * never persisted.
 */
package com.torneno.enduserreporting.entities;

import com.torneno.enduserreporting.persistence.SsaLibraryObjectCfg;
import com.torneno.enduserreporting.persistence.SsaSupportedComponentType;
import com.torneno.security.acl.Role;
import com.torneno.security.acl.RoleMapEntry;
import com.torneno.security.acl.Roles;
import com.torneno.security.audit.AuditInfo;
import com.google.common.collect.ImmutableSet;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.CollectionTable;
import javax.persistence.Column;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.Fetch;
import org.hibernate.annotations.FetchMode;

/**
 * A report or dashboard of the library: a row of {@code ssa_library_object}. The role map is kept
 * in {@code ssa_library_object_rm}, the report ids a dashboard references in
 * {@code ssa_object_reference}. isShared and isEditor are not stored: the library queries compute
 * them for the current user.
 */
@Entity
@Table(name = "ssa_library_object")
public class SsaLibraryObjectCfgImpl extends SsaObjectEntity implements SsaLibraryObjectCfg {

  /** The roles of a library object, most privileged first. */
  public static final Set<Role> ALL_ROLES = ImmutableSet.of(Roles.SSA_LIBRARY_OBJECT_EDITOR, Roles.SSA_LIBRARY_OBJECT_VIEWER);

  @Column(name = "record_type_uuid")
  private String recordTypeUuid;

  /**
   * Null means no component; a byte of no component type also reads back as null.
   */
  @Column(name = "selected_component")
  private Byte selectedComponentByte;

  /**
   * Primitive, so a new instance holds 0 until setObjectType runs, and getObjectType then returns
   * null.
   */
  @Column(name = "object_type", nullable = false)
  private byte objectTypeByte;

  @Column(name = "is_published", nullable = false)
  private boolean isPublished;

  @Column(name = "is_shared_with_phq", nullable = false)
  private boolean isSharedWithPhq;

  /**
   * Cascade ALL with orphan removal: entries are saved and deleted with this object, and an entry
   * removed from the set is deleted. setRoleMapEntries swaps the set reference rather than its
   * contents.
   */
  @OneToMany(cascade = CascadeType.ALL, orphanRemoval = true, fetch = FetchType.EAGER)
  @Fetch(FetchMode.SELECT)
  @JoinTable(name = "ssa_library_object_rm", joinColumns = @JoinColumn(name = "ssa_library_object_id"),
      inverseJoinColumns = @JoinColumn(name = "rm_entry_id"))
  private Set<RoleMapEntry> roleMapEntries = new HashSet<>();

  /**
   * Insertion-ordered and free of duplicates; setSsaObjectReferencesByChildIds edits this instance
   * in place instead of replacing it.
   */
  @ElementCollection(fetch = FetchType.EAGER)
  @Fetch(FetchMode.SELECT)
  @CollectionTable(name = "ssa_object_reference", joinColumns = @JoinColumn(name = "parent_id"))
  @Column(name = "child_id")
  private Set<Long> ssaObjectReferenceChildIds = new LinkedHashSet<>();

  /**
   * Starts empty on every instance, whether loaded or constructed.
   */
  @Transient
  private List<SsaDashboardItemDecorator> dashboardItemDecorators = new ArrayList<>();

  /**
   * Set only by the column constructors; false otherwise.
   */
  @Transient
  private boolean isShared;

  @Transient
  private boolean isEditor;

  public SsaLibraryObjectCfgImpl() {
  }

  /** The columns the library list selects without the role map. */
  public SsaLibraryObjectCfgImpl(Long id, String uuid, String name, String description, String recordTypeUuid,
      boolean isPublished, AuditInfo auditInfo, Byte selectedComponentByte, byte objectTypeByte,
      boolean isSharedWithPhq, boolean isShared) {
    // Only list columns: configJson stays null and the role map stays empty on instances built
    // here.
    this.id = id;
    this.uuid = uuid;
    this.name = name;
    this.description = description;
    this.recordTypeUuid = recordTypeUuid;
    this.isPublished = isPublished;
    this.auditInfo = auditInfo;
    this.selectedComponentByte = selectedComponentByte;
    this.objectTypeByte = objectTypeByte;
    this.isSharedWithPhq = isSharedWithPhq;
    this.isShared = isShared;
  }

  /** The columns the library list selects with the role map: adds whether the user is an editor. */
  public SsaLibraryObjectCfgImpl(Long id, String uuid, String name, String description, String recordTypeUuid,
      boolean isPublished, AuditInfo auditInfo, Byte selectedComponentByte, byte objectTypeByte,
      boolean isSharedWithPhq, boolean isShared, boolean isEditor) {
    // Delegates the shared columns, then adds the editor flag.
    this(id, uuid, name, description, recordTypeUuid, isPublished, auditInfo, selectedComponentByte, objectTypeByte,
        isSharedWithPhq, isShared);
    this.isEditor = isEditor;
  }

  /**
   * A new, private copy of another object under a new name and description; its id and uuid are
   * left for the DAO to assign.
   */
  public SsaLibraryObjectCfgImpl(SsaLibraryObjectCfg copyFrom, String name, String description, AuditInfo auditInfo) {
    // id, uuid, isPublished, isSharedWithPhq and the role map keep their defaults, so the copy
    // starts unpublished, not shared with phq and with no role-map entries.
    this.name = name;
    this.description = description;
    this.auditInfo = auditInfo;
    this.recordTypeUuid = copyFrom.getRecordTypeUuid();
    // Round-trips through the component name, so a missing or unknown component byte on the source
    // becomes null here.
    setSelectedComponent(SsaSupportedComponentType.getComponentTypeByName(copyFrom.getSelectedComponentName()));
    // A source whose getObjectType is null makes setObjectType throw NullPointerException.
    setObjectType(copyFrom.getObjectType());
    this.configJson = copyFrom.getConfigJson();
    // A new set, so later changes to either object's references leave the other's alone.
    this.ssaObjectReferenceChildIds = new LinkedHashSet<>(copyFrom.getSsaObjectReferenceChildIds());
  }

  @Override
  public String getRecordTypeUuid() {
    return recordTypeUuid;
  }

  @Override
  public void setRecordTypeUuid(String recordTypeUuid) {
    this.recordTypeUuid = recordTypeUuid;
  }

  @Override
  public Set<Long> getSsaObjectReferenceChildIds() {
    // The live set: changing it changes what gets persisted.
    return ssaObjectReferenceChildIds;
  }

  @Override
  public void setSsaObjectReferencesByChildIds(Set<Long> ssaObjectReferenceChildIds) {
    // Cleared and refilled so the same collection instance stays in place; a null argument leaves
    // no references.
    this.ssaObjectReferenceChildIds.clear();
    if (ssaObjectReferenceChildIds != null) {
      this.ssaObjectReferenceChildIds.addAll(ssaObjectReferenceChildIds);
    }
  }

  @Override
  public String getSelectedComponentName() {
    // Example: a stored 8 gives KPI and so KPI's component name; null or 9 gives null.
    SsaSupportedComponentType componentType = SsaSupportedComponentType.getComponentTypeByByte(selectedComponentByte);
    return componentType == null ? null : componentType.getComponentName();
  }

  @Override
  public void setSelectedComponent(SsaSupportedComponentType selectedComponent) {
    this.selectedComponentByte = selectedComponent == null ? null : selectedComponent.getComponentByte();
  }

  /** The single type instance for the stored byte; null for a byte of no library type. */
  @Override
  public SsaObjectType getObjectType() {
    // Example: 1 gives REPORT_TYPE and 2 gives DASHBOARD_TYPE; any other byte, including the 0 of
    // an unset instance, gives null.
    if (objectTypeByte == SsaReportType.REPORT_TYPE.getObjectTypeByte()) {
      return SsaReportType.REPORT_TYPE;
    }
    if (objectTypeByte == SsaDashboardType.DASHBOARD_TYPE.getObjectTypeByte()) {
      return SsaDashboardType.DASHBOARD_TYPE;
    }
    return null;
  }

  @Override
  public void setObjectType(SsaObjectType objectType) {
    // There is no clearing: a null type throws NullPointerException.
    this.objectTypeByte = objectType.getObjectTypeByte();
  }

  @Override
  public boolean getIsPublished() {
    return isPublished;
  }

  @Override
  public void setIsPublished(boolean isPublished) {
    this.isPublished = isPublished;
  }

  @Override
  public boolean getIsSharedWithPhq() {
    return isSharedWithPhq;
  }

  @Override
  public void setIsSharedWithPhq(boolean isSharedWithPhq) {
    this.isSharedWithPhq = isSharedWithPhq;
  }

  @Override
  public List<SsaDashboardItemDecorator> getDashboardItemDecorators() {
    return dashboardItemDecorators;
  }

  @Override
  public void setDashboardItemDecorators(List<SsaDashboardItemDecorator> dashboardItemDecorators) {
    // Keeps the caller's list, not a copy.
    this.dashboardItemDecorators = dashboardItemDecorators;
  }

  @Override
  public boolean getIsShared() {
    return isShared;
  }

  @Override
  public boolean getIsEditor() {
    return isEditor;
  }

  @Override
  public Set<RoleMapEntry> getRoleMapEntries() {
    return roleMapEntries;
  }

  @Override
  public void setRoleMapEntries(Set<RoleMapEntry> roleMapEntries) {
    this.roleMapEntries = roleMapEntries;
  }

  @Override
  public Set<Role> getRoles() {
    // The same two roles for every instance, whatever its role map holds.
    return ALL_ROLES;
  }
}
