// Stand-in for the host platform: only what the project calls.
package com.torneno.security.user.service;

import com.torneno.security.user.User;
import com.torneno.suiteapi.common.exceptions.InvalidUserException;
import com.torneno.type.refs.UserRef;

import java.util.List;

import javax.sql.DataSource;

import org.springframework.jdbc.core.JdbcTemplate;

/** Looks users up in {@code usr}. */
public class UserService {
  private final JdbcTemplate jdbcTemplate;

  public UserService(DataSource dataSource) {
    this.jdbcTemplate = new JdbcTemplate(dataSource);
  }

  /** The user with this username (id, uuid, username); InvalidUserException if there is none. */
  public UserRef getUserRef(String username) {
    List<User> users = jdbcTemplate.query("SELECT id, uuid, username, is_sys_admin FROM usr WHERE username = ?",
        (rs, i) -> {
          User user = new User(rs.getLong("id"), rs.getString("uuid"), rs.getString("username"));
          user.setSysAdmin(rs.getBoolean("is_sys_admin"));
          return user;
        }, username);
    if (users.isEmpty()) {
      throw new InvalidUserException("No user with username [" + username + "]");
    }
    return users.get(0);
  }
}
