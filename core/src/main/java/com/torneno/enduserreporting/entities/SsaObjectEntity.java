/*
 * Holds the columns shared by the library-object and report entities as a JPA mapped superclass,
 * so each subclass's table carries them. The id is generated by the database on insert and stays
 * null until then; uuid is required and unique. The four audit getters read through the embedded
 * AuditInfo and return null while it is unset.
 */
package com.torneno.enduserreporting.entities;

import com.torneno.security.audit.AuditInfo;

import java.sql.Timestamp;

import javax.persistence.Column;
import javax.persistence.Embedded;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.MappedSuperclass;

/**
 * The columns every stored SSA object has: id, uuid, name, description, config JSON and who
 * created and last updated it, and when.
 */
@MappedSuperclass
public abstract class SsaObjectEntity {

  /**
   * IDENTITY generation makes Hibernate insert at persist time to learn the id.
   */
  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  @Column(name = "id")
  protected Long id;

  /**
   * Must be set before insert: the column is not null and unique, and nothing here generates it.
   */
  @Column(name = "uuid", nullable = false, unique = true)
  protected String uuid;

  @Column(name = "name")
  protected String name;

  @Column(name = "description")
  protected String description;

  @Column(name = "config_json")
  protected String configJson;

  @Embedded
  protected AuditInfo auditInfo;

  public Long getId() {
    return id;
  }

  public void setId(Long id) {
    this.id = id;
  }

  public String getUuid() {
    return uuid;
  }

  public void setUuid(String uuid) {
    this.uuid = uuid;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public String getConfigJson() {
    return configJson;
  }

  public void setConfigJson(String configJson) {
    this.configJson = configJson;
  }

  public AuditInfo getAuditInfo() {
    return auditInfo;
  }

  public void setAuditInfo(AuditInfo auditInfo) {
    this.auditInfo = auditInfo;
  }

  public String getCreatedByUsername() {
    return auditInfo == null ? null : auditInfo.getCreatedByUsername();
  }

  public Timestamp getCreatedTs() {
    return auditInfo == null ? null : auditInfo.getCreatedTs();
  }

  public String getUpdatedByUsername() {
    return auditInfo == null ? null : auditInfo.getUpdatedByUsername();
  }

  /**
   * Reads AuditInfo's getUpdatedTs under a different name.
   */
  public Timestamp getLastUpdatedTs() {
    return auditInfo == null ? null : auditInfo.getUpdatedTs();
  }
}
