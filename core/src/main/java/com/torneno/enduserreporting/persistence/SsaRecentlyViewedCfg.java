/*
 * Describes a recently viewed entry as a bean linking a user to an object's uuid and type byte,
 * with the view timestamp.
 */
package com.torneno.enduserreporting.persistence;

import com.torneno.security.user.User;

import java.sql.Timestamp;

/**
 * Interface to cfg recently viewed items.
 */
public interface SsaRecentlyViewedCfg {
  public Long getId();

  public void setId(Long id);

  public String getObjectUuid();

  public void setObjectUuid(String uuid);

  public Byte getObjectType();

  public void setObjectType(Byte objectType);

  public User getUser();

  public void setUser(User user);

  public Timestamp getTimestamp();

  public void setTimestamp(Timestamp timestamp);
}
