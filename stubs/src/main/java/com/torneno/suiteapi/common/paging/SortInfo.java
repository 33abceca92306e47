// Stand-in for the host platform's paging: only what this project (and the start) calls.
package com.torneno.suiteapi.common.paging;

import java.util.Objects;

import javax.xml.namespace.QName;

import com.torneno.core.expr.portable.Type;

/** Sort by one field, ascending or descending. Its expression record type is {@link #QNAME}. */
public final class SortInfo {

  /** The record type of sort infos in expressions: fields "field" (Text) and "ascending" (Boolean). */
  public static final QName QNAME = new QName(Type.NAMESPACE, "SortInfo");

  private final String field;
  private final boolean ascending;

  public SortInfo(String field, boolean ascending) {
    this.field = Objects.requireNonNull(field, "field");
    this.ascending = ascending;
  }

  public String getField() {
    return field;
  }

  public boolean isAscending() {
    return ascending;
  }

  @Override
  public String toString() {
    return field + (ascending ? " ASC" : " DESC");
  }
}
