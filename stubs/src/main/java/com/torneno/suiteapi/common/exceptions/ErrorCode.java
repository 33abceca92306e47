// Stand-in for the host platform's error codes: only what this project calls.
package com.torneno.suiteapi.common.exceptions;

/** Error codes that callers see (as text, e.g. in a result map's "errorCode"). */
public enum ErrorCode {
  SSA_LIBRARY_OBJECT_NOT_FOUND,
  SSA_REPORT_NOT_FOUND,
  SSA_MINING_KPI_NOT_FOUND
}
