// Stand-in for the host platform: only what the project calls.
package com.torneno.exceptions;

import com.torneno.suiteapi.common.exceptions.ErrorCode;

import java.util.Arrays;

/** Checked: the object with the given id does not exist (or must look as if it did not). */
public class ObjectNotFoundException extends Exception {
  private final Object objectId;
  private final ErrorCode errorCode;

  public ObjectNotFoundException(Object objectId, ErrorCode errorCode, Object... args) {
    super(errorCode + ": object not found [id=" + objectId + "]" + (args == null || args.length == 0 ? "" : " " + Arrays.toString(args)));
    this.objectId = objectId;
    this.errorCode = errorCode;
  }

  /** Without an error code of the project's. */
  public ObjectNotFoundException(Object objectId, String message) {
    super(message);
    this.objectId = objectId;
    this.errorCode = null;
  }

  public ErrorCode getErrorCode() {
    return errorCode;
  }
}
