// Stand-in for the host platform: only what the project calls.
package com.torneno.security.acl;

import com.torneno.security.user.Group;
import com.torneno.security.user.User;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * The users and groups that hold each role on an object. Built from usernames and group ids
 * ({@link #builder()}); {@code KdbRdbmsIdBinder} binds them to table rows and back.
 */
public final class RoleMap implements Serializable {
  private static final long serialVersionUID = 1L;

  private final Set<RoleMapEntry> entries;

  public RoleMap(Collection<RoleMapEntry> entries) {
    this.entries = Collections.unmodifiableSet(new LinkedHashSet<>(entries == null ? Set.of() : entries));
  }

  public static Builder builder() {
    return new Builder();
  }

  public Set<RoleMapEntry> getEntries() {
    return entries;
  }

  public boolean isEmpty() {
    return entries.stream().allMatch(e -> e.getUsers().isEmpty() && e.getGroups().isEmpty());
  }

  /** True when the user (by uuid) or one of the groups (by uuid) holds exactly this role. */
  public boolean isInRole(String userUuid, Set<String> groupUuids, Role role) {
    return entries.stream().filter(e -> e.getRole().equals(role)).anyMatch(e ->
        e.getUserEntities().stream().anyMatch(u -> userUuid != null && userUuid.equals(u.getUuid()))
            || e.getGroups().stream().anyMatch(g -> groupUuids != null && groupUuids.contains(g.getUuid())));
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof RoleMap && toString().equals(o.toString());
  }

  @Override
  public int hashCode() {
    return toString().hashCode();
  }

  @Override
  public String toString() {
    return "RoleMap" + entries;
  }

  /** Collects usernames and group ids per role; one entry per role. */
  public static final class Builder {
    private final Map<Role, Set<User>> users = new LinkedHashMap<>();
    private final Map<Role, Set<Group>> groups = new LinkedHashMap<>();

    private Builder() {
    }

    public Builder users(Role role, String... usernames) {
      Set<User> set = users.computeIfAbsent(role, r -> new LinkedHashSet<>());
      for (String username : usernames) {
        set.add(new User(null, null, username));
      }
      groups.computeIfAbsent(role, r -> new LinkedHashSet<>());
      return this;
    }

    public Builder groups(Role role, Long... groupIds) {
      Set<Group> set = groups.computeIfAbsent(role, r -> new LinkedHashSet<>());
      for (Long groupId : groupIds) {
        set.add(new Group(groupId, null, null));
      }
      users.computeIfAbsent(role, r -> new LinkedHashSet<>());
      return this;
    }

    /** Adds an entry as given (users and groups already resolved). */
    public Builder entry(Role role, Set<User> entryUsers, Set<Group> entryGroups) {
      users.computeIfAbsent(role, r -> new LinkedHashSet<>()).addAll(entryUsers);
      groups.computeIfAbsent(role, r -> new LinkedHashSet<>()).addAll(entryGroups);
      return this;
    }

    public RoleMap build() {
      Set<RoleMapEntry> built = new LinkedHashSet<>();
      users.forEach((role, roleUsers) -> built.add(new RoleMapEntry(role, roleUsers, groups.get(role))));
      return new RoleMap(built);
    }
  }
}
