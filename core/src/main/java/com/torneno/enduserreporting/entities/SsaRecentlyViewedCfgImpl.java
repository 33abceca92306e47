/*
 * Maps one recently viewed entry: the viewing user, joined eagerly and required, plus the viewed
 * object's uuid and type byte. The view time is stored as a Long of epoch milliseconds, and
 * getTimestamp and setTimestamp convert between it and Timestamp, passing null through in both
 * directions.
 */
package com.torneno.enduserreporting.entities;

import com.torneno.enduserreporting.persistence.SsaRecentlyViewedCfg;
import com.torneno.security.user.User;

import java.sql.Timestamp;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * One object a user viewed: a row of {@code ssa_recently_viewed}. The time is kept as epoch millis.
 */
@Entity
@Table(name = "ssa_recently_viewed")
public class SsaRecentlyViewedCfgImpl implements SsaRecentlyViewedCfg {

  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  @Column(name = "id")
  private Long id;

  @ManyToOne(fetch = FetchType.EAGER, optional = false)
  @JoinColumn(name = "usr_id", nullable = false)
  private User user;

  @Column(name = "object_uuid", nullable = false)
  private String objectUuid;

  /**
   * Nullable and unchecked: any byte is stored, not only RecentlyViewedType's codes.
   */
  @Column(name = "object_type")
  private Byte objectType;

  /**
   * Timestamp.getTime keeps whole milliseconds only, so any finer nanoseconds are lost on the way
   * in.
   */
  @Column(name = "viewed_ts", nullable = false)
  private Long timestampLong;

  @Override
  public Long getId() {
    return id;
  }

  @Override
  public void setId(Long id) {
    this.id = id;
  }

  @Override
  public String getObjectUuid() {
    return objectUuid;
  }

  @Override
  public void setObjectUuid(String uuid) {
    this.objectUuid = uuid;
  }

  @Override
  public Byte getObjectType() {
    return objectType;
  }

  @Override
  public void setObjectType(Byte objectType) {
    this.objectType = objectType;
  }

  @Override
  public User getUser() {
    return user;
  }

  @Override
  public void setUser(User user) {
    this.user = user;
  }

  @Override
  public Timestamp getTimestamp() {
    // A new Timestamp per call, so changing the returned one leaves the entity unchanged.
    return timestampLong == null ? null : new Timestamp(timestampLong);
  }

  @Override
  public void setTimestamp(Timestamp timestamp) {
    this.timestampLong = timestamp == null ? null : timestamp.getTime();
  }
}
