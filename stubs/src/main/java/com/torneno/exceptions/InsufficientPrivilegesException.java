// Stand-in for the host platform: only what the project calls.
package com.torneno.exceptions;

/** The current user lacks the privileges an operation needs. */
public class InsufficientPrivilegesException extends RuntimeException {
  public InsufficientPrivilegesException(String message) {
    super(message);
  }
}
