// Stand-in for the host platform's generated CDT classes: the fields its named CDTs share.
package com.torneno.type.cdt.value;

import javax.xml.namespace.QName;

import com.torneno.core.expr.portable.Value;

/** A CDT with an id, uuid, name and description. */
public abstract class NamedCdt extends GeneratedCdt {

  protected NamedCdt(QName qname) {
    super(qname);
  }

  protected NamedCdt(QName qname, Value<?> value) {
    super(qname, value);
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
}
