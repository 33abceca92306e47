// Stand-in for the host platform: only what the project calls.
package com.torneno.security.audit;

import com.torneno.security.user.User;

import java.io.Serializable;
import java.sql.Timestamp;

import javax.persistence.Column;
import javax.persistence.Embeddable;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

/**
 * Who created and last updated an entity, and when (epoch millis). Columns {@code created_by},
 * {@code created_ts}, {@code updated_by}, {@code updated_ts}. The DAO base fills it on create and
 * update.
 */
@Embeddable
public class AuditInfo implements Serializable {
  private static final long serialVersionUID = 1L;

  @ManyToOne(fetch = FetchType.EAGER)
  @JoinColumn(name = "created_by")
  private User createdByUser;

  @Column(name = "created_ts")
  private Long createdTsLong;

  @ManyToOne(fetch = FetchType.EAGER)
  @JoinColumn(name = "updated_by")
  private User updatedByUser;

  @Column(name = "updated_ts")
  private Long updatedTsLong;

  public AuditInfo() {
  }

  public AuditInfo(User createdByUser, Long createdTsLong, User updatedByUser, Long updatedTsLong) {
    this.createdByUser = createdByUser;
    this.createdTsLong = createdTsLong;
    this.updatedByUser = updatedByUser;
    this.updatedTsLong = updatedTsLong;
  }

  public User getCreatedByUser() {
    return createdByUser;
  }

  public void setCreatedByUser(User createdByUser) {
    this.createdByUser = createdByUser;
  }

  public Long getCreatedTsLong() {
    return createdTsLong;
  }

  public void setCreatedTsLong(Long createdTsLong) {
    this.createdTsLong = createdTsLong;
  }

  public void setUpdatedByUser(User updatedByUser) {
    this.updatedByUser = updatedByUser;
  }

  public void setUpdatedTsLong(Long updatedTsLong) {
    this.updatedTsLong = updatedTsLong;
  }

  public String getCreatedByUsername() {
    return createdByUser == null ? null : createdByUser.getUsername();
  }

  public Timestamp getCreatedTs() {
    return createdTsLong == null ? null : new Timestamp(createdTsLong);
  }

  public String getUpdatedByUsername() {
    return updatedByUser == null ? null : updatedByUser.getUsername();
  }

  public Timestamp getUpdatedTs() {
    return updatedTsLong == null ? null : new Timestamp(updatedTsLong);
  }
}
