// Stand-in for the host platform's generated CDT classes: only what this project (and the start) calls.
package com.torneno.type.cdt.value;

import javax.xml.namespace.QName;

import com.torneno.core.data.Record;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.portable.cdt.ProcessMiningFilterGroupAnalysisTimePeriod;

/**
 * A process-mining KPI on a dashboard, as expressions see it (record type {@link #QNAME}): id, uuid, name,
 * description, miningKpi (ProcessMiningCustomKpiDto), miningScope (ProcessMiningScopeDto), timePeriod,
 * showThreshold, createdBy, createdTs, updatedBy, updatedTs.
 */
public class SsaMiningKpiDto extends SsaObjectCdt {

  public static final QName QNAME = new QName(Type.NAMESPACE, "SsaMiningKpiDto");

  public SsaMiningKpiDto() {
    super(QNAME);
  }

  /** From a SsaMiningKpiDto record or a map with the same keys. */
  public SsaMiningKpiDto(Value<?> value) {
    super(QNAME, value);
  }

  /** The KPI, or null when not set. */
  public ProcessMiningCustomKpiDto getMiningKpi() {
    Record record = getRecordField("miningKpi");
    return record == null ? null : new ProcessMiningCustomKpiDto(record.toValue());
  }

  public void setMiningKpi(ProcessMiningCustomKpiDto miningKpi) {
    setCdtField("miningKpi", miningKpi);
  }

  /** The KPI's scope, or null when not set. */
  public ProcessMiningScopeDto getMiningScope() {
    Record record = getRecordField("miningScope");
    return record == null ? null : new ProcessMiningScopeDto(record.toValue());
  }

  public void setMiningScope(ProcessMiningScopeDto miningScope) {
    setCdtField("miningScope", miningScope);
  }

  /** The time period, or null when not set. */
  public ProcessMiningFilterGroupAnalysisTimePeriod getTimePeriod() {
    String text = getText("timePeriod");
    return text.isEmpty() ? null : ProcessMiningFilterGroupAnalysisTimePeriod.fromValue(text);
  }

  public void setTimePeriod(ProcessMiningFilterGroupAnalysisTimePeriod timePeriod) {
    setField("timePeriod", timePeriod == null ? null : timePeriod.value());
  }

  /** Whether the KPI's threshold is shown (false when not set). */
  public boolean isShowThreshold() {
    return Boolean.TRUE.equals(getBooleanField("showThreshold"));
  }

  public void setShowThreshold(Boolean showThreshold) {
    setField("showThreshold", showThreshold);
  }
}
