// Stand-in for the host platform's user-or-group references: only what this project (and the start) calls.
package com.torneno.type.refs;

import java.util.Objects;

import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;

/** A user or a group; as a value, a USERNAME (the username) or a GROUP (the group id). */
public final class UserOrGroup {

  private final UserRef user;
  private final Long groupId;

  public UserOrGroup(UserRef user) {
    this.user = Objects.requireNonNull(user, "user");
    this.groupId = null;
  }

  public UserOrGroup(Long groupId) {
    this.user = null;
    this.groupId = Objects.requireNonNull(groupId, "groupId");
  }

  /** The user, or null for a group. */
  public UserRef getUser() {
    return user;
  }

  /** A USERNAME value for a user, a GROUP value for a group. */
  public Value<?> toValue() {
    return user != null ? Type.USERNAME.valueOf(user.getUsername()) : Type.GROUP.valueOf(groupId);
  }

  /** The user or group of a USERNAME or GROUP value (through variants); null for a null value. */
  public static UserOrGroup fromValue(Value<?> value) {
    Value<?> runtime = value == null ? null : value.getRuntimeValue();
    if (runtime == null || runtime.isNull()) {
      return null;
    }
    if (runtime.getType() == Type.USERNAME) {
      return new UserOrGroup(new UserRefImpl((String) runtime.getValue(), null));
    }
    if (runtime.getType() == Type.GROUP) {
      return new UserOrGroup((Long) runtime.getValue());
    }
    throw new IllegalArgumentException("Not a user or group: a value of type " + runtime.getType());
  }

  @Override
  public String toString() {
    return toValue().toString();
  }
}
