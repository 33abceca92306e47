// Stand-in for the host platform: only what the project calls.
package com.torneno.security.auth;

import com.torneno.security.authz.SystemRole;
import com.torneno.security.user.User;
import com.torneno.security.user.service.UserService;

import java.util.LinkedHashSet;
import java.util.Set;

import javax.sql.DataSource;

import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Gives the current user. {@link #setCurrentUser(String)} reads the user from {@code usr} and the
 * groups from {@code grp_members}; until it is called the current user is {@link #DEFAULT_USERNAME}.
 * A user is a sysadmin by {@code usr.is_sys_admin} or by membership in the sysadmin group.
 */
public class SecurityContextProvider {
  public static final String DEFAULT_USERNAME = "admin";

  private final JdbcTemplate jdbcTemplate;
  private final UserService userService;
  private volatile SecurityContext current;

  public SecurityContextProvider(DataSource dataSource) {
    this.jdbcTemplate = new JdbcTemplate(dataSource);
    this.userService = new UserService(dataSource);
  }

  public SecurityContext get() {
    SecurityContext context = current;
    if (context == null) {
      context = setCurrentUser(DEFAULT_USERNAME);
    }
    return context;
  }

  /** Makes the named user current (read now from the tables); InvalidUserException if unknown. */
  public SecurityContext setCurrentUser(String username) {
    SecurityContext context = load(username);
    current = context;
    return context;
  }

  /** Reads the current user's row and groups again. */
  public SecurityContext refresh() {
    return setCurrentUser(get().getName());
  }

  private SecurityContext load(String username) {
    User user = (User) userService.getUserRef(username);
    Set<String> groupUuids = new LinkedHashSet<>();
    Set<Long> groupIds = new LinkedHashSet<>();
    jdbcTemplate.query("SELECT g.id, g.uuid FROM grp g JOIN grp_members m ON m.group_id = g.id WHERE m.usr_id = ? ORDER BY g.id",
        rs -> {
          groupIds.add(rs.getLong("id"));
          groupUuids.add(rs.getString("uuid"));
        }, user.getId());
    boolean sysAdmin = user.isSysAdmin() || groupUuids.contains(SystemRole.SYS_ADMIN.getGroupUuid());
    return new SecurityContext(user, groupUuids, groupIds, sysAdmin);
  }
}
