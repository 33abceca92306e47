// Stand-in for the host platform's paging: only what this project (and the start) calls.
package com.torneno.suiteapi.common.paging;

import java.util.Collections;
import java.util.List;

import javax.xml.namespace.QName;

import com.torneno.core.expr.portable.Type;

/**
 * A page to fetch: the 0-based index of its first item, the number of items, and the sort. Its
 * expression record type is {@link #QNAME} (see {@link PagingInfoConverter} for how the two differ).
 */
public final class PagingInfo {

  /**
   * The record type of paging infos in expressions: "startIndex" (Integer, 1-based), "batchSize"
   * (Integer, -1 for all) and "sort" (a list of SortInfo).
   */
  public static final QName QNAME = new QName(Type.NAMESPACE, "PagingInfo");

  private final int startIndex;
  private final int batchSize;
  private final List<SortInfo> sort;

  /**
   * @param startIndex 0-based index of the first item
   * @param batchSize number of items (at least 0)
   * @param sort sort order, first entry first (null for none)
   */
  public PagingInfo(int startIndex, int batchSize, List<SortInfo> sort) {
    if (startIndex < 0 || batchSize < 0) {
      throw new IllegalArgumentException("startIndex and batchSize must not be negative");
    }
    this.startIndex = startIndex;
    this.batchSize = batchSize;
    this.sort = sort == null ? Collections.emptyList() : List.copyOf(sort);
  }

  /** The 0-based index of the first item. */
  public int getStartIndex() {
    return startIndex;
  }

  public int getBatchSize() {
    return batchSize;
  }

  /** The sort order (never null; empty for none). */
  public List<SortInfo> getSort() {
    return sort;
  }

  @Override
  public String toString() {
    return "PagingInfo[startIndex=" + startIndex + ", batchSize=" + batchSize + ", sort=" + sort + "]";
  }
}
