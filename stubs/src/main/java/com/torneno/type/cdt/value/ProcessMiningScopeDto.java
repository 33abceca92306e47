// Stand-in for the host platform's generated CDT classes: only what this project (and the stand-ins) call.
package com.torneno.type.cdt.value;

import javax.xml.namespace.QName;

import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;

/** The scope of a process-mining KPI, as expressions see it (record type {@link #QNAME}): id, uuid, name, miningProcessId. */
public class ProcessMiningScopeDto extends NamedCdt {

  public static final QName QNAME = new QName(Type.NAMESPACE, "ProcessMiningScopeDto");

  public ProcessMiningScopeDto() {
    super(QNAME);
  }

  /** From a ProcessMiningScopeDto record or a map with the same keys. */
  public ProcessMiningScopeDto(Value<?> value) {
    super(QNAME, value);
  }

  public void setMiningProcessId(Long miningProcessId) {
    setField("miningProcessId", miningProcessId);
  }
}
