// Stand-in for the host platform's paging: only what this project (and the start) calls.
package com.torneno.suiteapi.common.paging;

import javax.xml.namespace.QName;

import com.torneno.core.expr.portable.Type;

/** A page of results; in expressions a record of type {@link #QNAME}. */
public final class DataSubset {

  /**
   * The record type of data subsets: "startIndex", "batchSize", "sort" (list of SortInfo),
   * "totalCount", "data" and "identifiers" (lists of variants).
   */
  public static final QName QNAME = new QName(Type.NAMESPACE, "DataSubset");

  private DataSubset() {
  }
}
