// Stand-in for the host platform's user references: only what this project (and the stand-ins) call.
package com.torneno.type.refs;

import java.util.Objects;

/** A plain user reference. Equal when the usernames are. */
public class UserRefImpl implements UserRef {

  private final Long id;
  private final String username;
  private final String uuid;

  /** A reference by username (and uuid, when known; null otherwise). */
  public UserRefImpl(String username, String uuid) {
    this(null, username, uuid);
  }

  public UserRefImpl(Long id, String username, String uuid) {
    this.id = id;
    this.username = username;
    this.uuid = uuid;
  }

  @Override
  public Long getId() {
    return id;
  }

  @Override
  public String getUuid() {
    return uuid;
  }

  @Override
  public String getUsername() {
    return username;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof UserRefImpl && Objects.equals(username, ((UserRefImpl) o).username);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(username);
  }

  @Override
  public String toString() {
    return username;
  }
}
