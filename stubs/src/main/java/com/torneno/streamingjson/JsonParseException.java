// Stand-in for the host platform's JSON errors: only what this project (and the start) calls.
package com.torneno.streamingjson;

/** JSON text could not be parsed. */
public class JsonParseException extends Exception {
  private static final long serialVersionUID = 1L;

  public JsonParseException(String message) {
    super(message);
  }

  public JsonParseException(String message, Throwable cause) {
    super(message, cause);
  }
}
