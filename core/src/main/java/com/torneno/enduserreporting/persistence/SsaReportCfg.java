package com.torneno.enduserreporting.persistence;

import com.torneno.analyticslibrary.AnalyticsLibraryObject;
import com.torneno.security.audit.AuditInfo;

/**
 * Writable form of AnalyticsLibraryObject for reports. The config JSON and audit info are only
 * available on this type, not through the library view.
 */
public interface SsaReportCfg extends AnalyticsLibraryObject {

  /**
   * Get system database id of this report.
   *
   * @return id
   */
  @Override
  Long getId();
  void setId(Long id);

  /**
   * Returns the UUID of the report config object.
   *
   * @return UUID of report config
   */
  @Override
  String getUuid();
  void setUuid(String uuid);

  @Override
  String getName();
  void setName(String name);

  @Override
  String getDescription();
  void setDescription(String description);

  /**
   * Returns the UUID of the record type associated with this report
   * configuration.
   *
   * @return String UUID of the record type this report references
   */
  @Override
  String getRecordTypeUuid();
  void setRecordTypeUuid(String recordTypeUuid);

  /**
   * Get the enum definition of the SSA component type (chart, grid, etc.)
   *
   * @return SsaSupportedComponentType of component configuration included in report.
   */
  @Override
  SsaSupportedComponentType getSelectedComponent();
  void setSelectedComponent(SsaSupportedComponentType type);

  /**
   * Represents the entire report configuration as a JSON string.
   *
   * @return String config JSON
   */
  String getConfigJson();
  /**
   * Holds the whole report configuration, so it must stay consistent with the selected component.
   */
  void setConfigJson(String configJson);

  /**
   * Get the published state of this report.
   *
   * @return boolean true if report is published.
   */
  @Override
  boolean getIsPublished();
  void setIsPublished(boolean isPublished);

  /**
   * Audit info is read and written only through this pair.
   */
  AuditInfo getAuditInfo();
  void setAuditInfo(AuditInfo auditInfo);
}
