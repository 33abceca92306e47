// Stand-in for the host platform's generated CDT classes: only what this project (and the start) calls.
package com.torneno.type.cdt.value;

import javax.xml.namespace.QName;

import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.portable.cdt.SelfServiceAnalyticsSupportedComponentType;

/**
 * A saved report, as expressions see it (record type {@link #QNAME}): id, uuid, name, description,
 * recordTypeUuid, selectedComponent, configJson, isPublished, createdBy, createdTs, updatedBy, updatedTs.
 */
public class SsaReportCfgDto extends SsaObjectCdt {

  public static final QName QNAME = new QName(Type.NAMESPACE, "SsaReportCfgDto");

  public SsaReportCfgDto() {
    super(QNAME);
  }

  /** From a SsaReportCfgDto record or a map with the same keys. */
  public SsaReportCfgDto(Value<?> value) {
    super(QNAME, value);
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
}
