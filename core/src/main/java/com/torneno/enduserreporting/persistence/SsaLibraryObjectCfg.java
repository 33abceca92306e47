/*
 * Describes a persisted self-service analytics library object as a bean of getters and setters. It
 * adds identity, naming, record type, component, publish and sharing flags, audit data and
 * dashboard item decorators to what SsaObject and HasRoleMap declare. The config JSON accessors
 * restate those of a supertype.
 */
package com.torneno.enduserreporting.persistence;

import com.torneno.enduserreporting.entities.SsaDashboardItemDecorator;
import com.torneno.enduserreporting.entities.SsaObject;
import com.torneno.enduserreporting.entities.SsaObjectType;
import com.torneno.security.acl.HasRoleMap;
import com.torneno.security.audit.AuditInfo;

import java.util.List;
import java.util.Set;

/**
 * Interface to cfg a SSA library object.
 */
public interface SsaLibraryObjectCfg extends SsaObject, HasRoleMap {
  public Long getId();

  public void setId(Long id);

  public String getUuid();

  public void setUuid(String uuid);

  public String getName();

  public void setName(String name);

  public String getDescription();

  public void setDescription(String description);

  public String getRecordTypeUuid();

  public void setRecordTypeUuid(String recordTypeUuid);

  Set<Long> getSsaObjectReferenceChildIds();

  /**
   * Takes a set of child ids, which getSsaObjectReferenceChildIds reads back; the two names
   * differ, so search for both when changing either.
   */
  void setSsaObjectReferencesByChildIds(Set<Long> ssaObjectReferenceChildIds);

  String getSelectedComponentName();

  /**
   * Takes the enum, while the matching getter returns only its name as a String.
   */
  void setSelectedComponent(SsaSupportedComponentType selectedComponent);

  SsaObjectType getObjectType();

  void setObjectType(SsaObjectType objectType);

  @Override
  public String getConfigJson();

  @Override
  public void setConfigJson(String configJson);

  public boolean getIsPublished();

  public void setIsPublished(boolean isPublished);

  public boolean getIsSharedWithPhq();

  public void setIsSharedWithPhq(boolean isSharedWithPhq);

  public AuditInfo getAuditInfo();

  public void setAuditInfo(AuditInfo auditInfo);

  public List<SsaDashboardItemDecorator> getDashboardItemDecorators();

  public void setDashboardItemDecorators(List<SsaDashboardItemDecorator> dashboardItemDecorators);

  /**
   * Both flags are read-only here, with no setter declared.
   */
  boolean getIsShared();

  boolean getIsEditor();

}
