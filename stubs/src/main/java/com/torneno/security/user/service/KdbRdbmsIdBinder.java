// Stand-in for the host platform: only what the project calls.
package com.torneno.security.user.service;

import com.torneno.security.acl.RoleMap;
import com.torneno.security.acl.RoleMapEntry;
import com.torneno.security.user.Group;
import com.torneno.security.user.User;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.sql.DataSource;

import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Binds the two ways a role map names its members: by username and group id (as users write them),
 * and by table rows ({@code usr}, {@code grp}) as the database keeps them.
 */
public class KdbRdbmsIdBinder {
  private final UserService userService;
  private final JdbcTemplate jdbcTemplate;

  public KdbRdbmsIdBinder(DataSource dataSource, UserService userService) {
    this.jdbcTemplate = new JdbcTemplate(dataSource);
    this.userService = userService;
  }

  /**
   * Resolves each username to its {@code usr} row and each group id to its {@code grp} row;
   * InvalidUserException for an unknown username, IllegalArgumentException for an unknown group.
   */
  public RoleMap bindRoleMapFromKToRdbms(RoleMap roleMap) {
    RoleMap.Builder builder = RoleMap.builder();
    for (RoleMapEntry entry : roleMap.getEntries()) {
      Set<User> users = new LinkedHashSet<>();
      entry.getUserEntities().forEach(user -> users.add(new User(userService.getUserRef(user.getUsername()))));
      Set<Group> groups = new LinkedHashSet<>();
      entry.getGroups().forEach(group -> groups.add(getGroup(group.getId())));
      builder.entry(entry.getRole(), users, groups);
    }
    return builder.build();
  }

  /** A detached copy naming users by username (with uuid) and groups by id (with uuid). */
  public RoleMap bindRoleMapFromRdbmsToK(RoleMap roleMap) {
    RoleMap.Builder builder = RoleMap.builder();
    if (roleMap != null) {
      for (RoleMapEntry entry : roleMap.getEntries()) {
        Set<User> users = new LinkedHashSet<>();
        entry.getUserEntities().forEach(user -> users.add(new User(null, user.getUuid(), user.getUsername())));
        Set<Group> groups = new LinkedHashSet<>();
        entry.getGroups().forEach(group -> groups.add(new Group(group.getId(), group.getUuid(), group.getName())));
        builder.entry(entry.getRole(), users, groups);
      }
    }
    return builder.build();
  }

  private Group getGroup(Long groupId) {
    List<Group> groups = jdbcTemplate.query("SELECT id, uuid, name FROM grp WHERE id = ?",
        (rs, i) -> new Group(rs.getLong("id"), rs.getString("uuid"), rs.getString("name")), groupId);
    if (groups.isEmpty()) {
      throw new IllegalArgumentException("No group with id [" + groupId + "]");
    }
    return groups.get(0);
  }
}
