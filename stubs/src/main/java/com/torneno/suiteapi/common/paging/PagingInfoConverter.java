// Stand-in for the host platform's paging: only what this project (and the start) calls.
package com.torneno.suiteapi.common.paging;

import java.util.ArrayList;
import java.util.List;

import com.torneno.core.data.Record;
import com.torneno.core.expr.exceptions.FunctionException;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;

/**
 * Converts a paging info value of an expression (a PagingInfo record, or a map with the same keys) to a
 * {@link PagingInfo}: the expression's 1-based startIndex becomes 0-based, a batchSize of -1 (all items)
 * becomes {@link Integer#MAX_VALUE}; a null value means the first item, all items, no sort.
 */
public class PagingInfoConverter {

  public PagingInfo convertValueToPagingInfo(Value<?> value) {
    Value<?> runtime = value == null ? null : value.getRuntimeValue();
    if (runtime == null || runtime.isNull()) {
      return new PagingInfo(0, Integer.MAX_VALUE, null);
    }
    Type<Record> pagingInfoType = Type.getType(PagingInfo.QNAME);
    Record record;
    try {
      record = pagingInfoType.castStorage(runtime, null);
    } catch (RuntimeException e) {
      throw new FunctionException("Invalid paging info: " + e.getMessage(), e);
    }
    Integer startIndex = (Integer) record.getValue("startIndex").getValue();
    Integer batchSize = (Integer) record.getValue("batchSize").getValue();
    if (startIndex == null || startIndex < 1) {
      throw new FunctionException("Invalid paging info: startIndex must be 1 or more, not " + startIndex);
    }
    if (batchSize == null || batchSize < -1) {
      throw new FunctionException("Invalid paging info: batchSize must be -1 (all) or more, not " + batchSize);
    }
    List<SortInfo> sort = new ArrayList<>();
    Record[] sortRecords = (Record[]) record.getValue("sort").getValue();
    if (sortRecords != null) {
      for (Record sortRecord : sortRecords) {
        if (sortRecord == null) {
          continue;
        }
        String field = (String) sortRecord.getValue("field").getValue();
        Integer ascending = (Integer) sortRecord.getValue("ascending").getValue();
        if (field == null || field.isEmpty()) {
          throw new FunctionException("Invalid paging info: a sort needs a field");
        }
        sort.add(new SortInfo(field, ascending == null || ascending != 0));
      }
    }
    return new PagingInfo(startIndex - 1, batchSize == -1 ? Integer.MAX_VALUE : batchSize, sort);
  }
}
