// Stand-in for the host platform's generated CDT classes: only what this project (and the start) calls.
package com.torneno.type.cdt.value;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.namespace.QName;

import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;

/**
 * A saved dashboard, as expressions see it (record type {@link #QNAME}): id, uuid, name, description,
 * configJson, isPublished, relatedReportIds (list of integers), dashboardItemDecorators (list of
 * SsaMiningKpiDto), createdBy, createdTs, updatedBy, updatedTs.
 */
public class SsaDashboardCfgDto extends SsaObjectCdt {

  public static final QName QNAME = new QName(Type.NAMESPACE, "SsaDashboardCfgDto");

  public SsaDashboardCfgDto() {
    super(QNAME);
  }

  /** From a SsaDashboardCfgDto record or a map with the same keys. */
  public SsaDashboardCfgDto(Value<?> value) {
    super(QNAME, value);
  }

  public String getConfigJson() {
    return getText("configJson");
  }

  public void setConfigJson(String configJson) {
    setField("configJson", configJson);
  }

  /** Whether the dashboard is published (false when not set). */
  public boolean isIsPublished() {
    return Boolean.TRUE.equals(getBooleanField("isPublished"));
  }

  public void setIsPublished(Boolean isPublished) {
    setField("isPublished", isPublished);
  }

  /** The ids of the reports the dashboard shows (empty when not set; items may be null). */
  public List<Long> getRelatedReportIds() {
    Object storage = getFieldStorage("relatedReportIds");
    List<Long> ids = new ArrayList<>();
    if (storage != null) {
      for (Integer id : (Integer[]) storage) {
        ids.add(id == null ? null : id.longValue());
      }
    }
    return ids;
  }

  public void setRelatedReportIds(List<Long> relatedReportIds) {
    setField("relatedReportIds", relatedReportIds);
  }

  /** The dashboard's KPI items (empty when not set; items may be null). */
  public List<SsaMiningKpiDto> getDashboardItemDecorators() {
    List<SsaMiningKpiDto> items = new ArrayList<>();
    Arrays.stream(getRecordListField("dashboardItemDecorators"))
        .forEach(record -> items.add(record == null ? null : new SsaMiningKpiDto(record.toValue())));
    return items;
  }

  public void setDashboardItemDecorators(List<SsaMiningKpiDto> dashboardItemDecorators) {
    setCdtListField("dashboardItemDecorators", dashboardItemDecorators);
  }
}
