package com.torneno.enduserreporting.entities;

import com.torneno.analyticslibrary.AnalyticsLibraryType;
import com.torneno.enduserreporting.persistence.SsaReportCfg;
import com.torneno.enduserreporting.persistence.SsaSupportedComponentType;
import com.torneno.security.audit.AuditInfo;

import java.sql.Timestamp;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

import org.hibernate.annotations.Where;

/**
 * The older view of a report: the same {@code ssa_library_object} table as
 * {@link SsaLibraryObjectCfgImpl}, seeing only report rows, so a report saved either way shows in
 * both libraries.
 */
@Entity
@Table(name = "ssa_library_object")
@Where(clause = "object_type = 1")
public class SsaReportCfgImpl extends SsaObjectEntity implements SsaReportCfg {

  @Column(name = "record_type_uuid")
  private String recordTypeUuid;

  @Column(name = "selected_component")
  private Byte selectedComponentByte;

  /** Always the report type; kept so a report inserted here is a report row. */
  @Column(name = "object_type", nullable = false)
  private byte objectTypeByte = SsaReportType.REPORT_TYPE.getObjectTypeByte();

  @Column(name = "is_published", nullable = false)
  private boolean isPublished;

  public SsaReportCfgImpl() {
  }

  /** The columns the report list selects (no config JSON). */
  public SsaReportCfgImpl(Long id, String uuid, String name, String description, String recordTypeUuid,
      boolean isPublished, AuditInfo auditInfo, Byte selectedComponentByte) {
    this.id = id;
    this.uuid = uuid;
    this.name = name;
    this.description = description;
    this.recordTypeUuid = recordTypeUuid;
    this.isPublished = isPublished;
    this.auditInfo = auditInfo;
    this.selectedComponentByte = selectedComponentByte;
  }

  /** A new, unpublished copy of another report under a new name and description. */
  public SsaReportCfgImpl(SsaReportCfg copyFrom, String name, String description, AuditInfo auditInfo) {
    this.name = name;
    this.description = description;
    this.auditInfo = auditInfo;
    this.recordTypeUuid = copyFrom.getRecordTypeUuid();
    setSelectedComponent(copyFrom.getSelectedComponent());
    this.configJson = copyFrom.getConfigJson();
  }

  @Override
  public AnalyticsLibraryType getType() {
    return AnalyticsLibraryType.REPORT;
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
  public SsaSupportedComponentType getSelectedComponent() {
    return SsaSupportedComponentType.getComponentTypeByByte(selectedComponentByte);
  }

  @Override
  public void setSelectedComponent(SsaSupportedComponentType type) {
    this.selectedComponentByte = type == null ? null : type.getComponentByte();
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
  public Timestamp getCreatedByTs() {
    return auditInfo == null ? null : auditInfo.getCreatedTs();
  }
}
