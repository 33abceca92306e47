// Stand-in for the host platform's generated CDT classes: the fields its saved-object CDTs share.
package com.torneno.type.cdt.value;

import java.sql.Timestamp;

import javax.xml.namespace.QName;

import com.torneno.core.expr.portable.Value;

/** A saved report, dashboard or dashboard item: a named CDT with who created and last updated it, and when. */
public abstract class SsaObjectCdt extends NamedCdt {

  protected SsaObjectCdt(QName qname) {
    super(qname);
  }

  protected SsaObjectCdt(QName qname, Value<?> value) {
    super(qname, value);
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
