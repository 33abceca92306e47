// Stand-in for the host platform's generated CDT classes: only what this project (and the start) calls.
package com.torneno.type.cdt.value;

import java.sql.Timestamp;

import javax.xml.namespace.QName;

import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.portable.cdt.SelfServiceAnalyticsSupportedComponentType;

/**
 * A saved report, as expressions see it (record type {@link #QNAME}): id, uuid, name, description,
 * recordTypeUuid, selectedComponent, configJson, isPublished, createdBy, createdTs, updatedBy, updatedTs.
 */
public class SsaReportCfgDto extends GeneratedCdt {

  public static final QName QNAME = new QName(Type.NAMESPACE, "SsaReportCfgDto");

  public SsaReportCfgDto() {
    super(QNAME);
  }

  /** From a SsaReportCfgDto record or a map with the same keys. */
  public SsaReportCfgDto(Value<?> value) {
    super(QNAME, value);
  }

  public Long getId() {
    return getLongField("id");
  }

  public void setId(Long id) {
    setField("id", id);
  }

  public String getUuid() {
    return getText("uuid");
  }

  public void setUuid(String uuid) {
    setField("uuid", uuid);
  }

  public String getName() {
    return getText("name");
  }

  public void setName(String name) {
    setField("name", name);
  }

  public String getDescription() {
    return getText("description");
  }

  public void setDescription(String description) {
    setField("description", description);
  }

  public String getRecordTypeUuid() {
    return getText("recordTypeUuid");
  }

  public void setRecordTypeUuid(String recordTypeUuid) {
    setField("recordTypeUuid", recordTypeUuid);
  }

  /** The component, or null when none is set. */
  public SelfServiceAnalyticsSupportedComponentType getSelectedComponent() {
    String text = getText("selectedComponent");
    return text.isEmpty() ? null : SelfServiceAnalyticsSupportedComponentType.fromValue(text);
  }

  public void setSelectedComponent(SelfServiceAnalyticsSupportedComponentType selectedComponent) {
    setField("selectedComponent", selectedComponent == null ? null : selectedComponent.value());
  }

  public String getConfigJson() {
    return getText("configJson");
  }

  public void setConfigJson(String configJson) {
    setField("configJson", configJson);
  }

  /** Whether the report is published (false when not set). */
  public boolean isIsPublished() {
    return Boolean.TRUE.equals(getBooleanField("isPublished"));
  }

  public void setIsPublished(Boolean isPublished) {
    setField("isPublished", isPublished);
  }

  public void setCreatedBy(String createdBy) {
    setField("createdBy", createdBy);
  }

  public void setCreatedTs(Timestamp createdTs) {
    setField("createdTs", createdTs);
  }

  public void setUpdatedBy(String updatedBy) {
    setField("updatedBy", updatedBy);
  }

  public void setUpdatedTs(Timestamp updatedTs) {
    setField("updatedTs", updatedTs);
  }
}
