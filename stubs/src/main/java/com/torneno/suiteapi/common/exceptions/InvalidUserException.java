// Stand-in for the host platform: only what the project calls.
package com.torneno.suiteapi.common.exceptions;

/** No user has the given name. */
public class InvalidUserException extends RuntimeException {
  public InvalidUserException(String message) {
    super(message);
  }
}
