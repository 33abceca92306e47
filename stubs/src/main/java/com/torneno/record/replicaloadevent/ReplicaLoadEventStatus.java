// Stand-in for the host platform's replica load event status, written from the project's callers.
package com.torneno.record.replicaloadevent;

/** How a load of a record type's replica ended. The code is the value of {@code replica_load_event.status}. */
public enum ReplicaLoadEventStatus {
  COMPLETED((byte) 1),
  FAILED((byte) 2);

  private final byte code;

  ReplicaLoadEventStatus(byte code) {
    this.code = code;
  }

  public byte getCode() {
    return code;
  }

  /** Null for a code that is no finished load's status (e.g. 0 for "no load yet"). */
  public static ReplicaLoadEventStatus getByCode(Byte code) {
    if (code != null) {
      for (ReplicaLoadEventStatus status : values()) {
        if (status.code == code) {
          return status;
        }
      }
    }
    return null;
  }
}
