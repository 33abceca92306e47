// Stand-in for the host platform's generated CDT classes: only what this project (and the stand-ins) call.
package com.torneno.type.cdt.value;

import javax.xml.namespace.QName;

import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;

/** A process-mining KPI, as expressions see it (record type {@link #QNAME}): id, uuid, name, description. */
public class ProcessMiningCustomKpiDto extends NamedCdt {

  public static final QName QNAME = new QName(Type.NAMESPACE, "ProcessMiningCustomKpiDto");

  public ProcessMiningCustomKpiDto() {
    super(QNAME);
  }

  /** From a ProcessMiningCustomKpiDto record or a map with the same keys. */
  public ProcessMiningCustomKpiDto(Value<?> value) {
    super(QNAME, value);
  }
}
