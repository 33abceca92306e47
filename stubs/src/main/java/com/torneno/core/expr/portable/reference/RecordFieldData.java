// Stand-in for the host platform's record field references: only what this project (and the start) calls.
package com.torneno.core.expr.portable.reference;

import java.util.ArrayList;
import java.util.List;

/** What a record field reference resolves to. */
public class RecordFieldData {

  private final String recordTypeUuid;
  private final String queryInfo;

  public RecordFieldData(String recordTypeUuid, String queryInfo) {
    this.recordTypeUuid = recordTypeUuid;
    this.queryInfo = queryInfo;
  }

  /** The query info of a field: the relationship uuids and then the field uuid, joined by "/". */
  public static String queryInfoOf(List<String> relationshipPath, String fieldUuid) {
    List<String> parts = new ArrayList<>(relationshipPath == null ? List.of() : relationshipPath);
    parts.add(fieldUuid);
    return String.join("/", parts);
  }

  public String getRecordTypeUuid() {
    return recordTypeUuid;
  }

  /** The field's query info: relationship uuids then the field uuid, joined by "/". */
  public String getQueryInfo() {
    return queryInfo;
  }
}
