// Stand-in for the host platform: only what the project calls.
package com.torneno.record.domain;

import com.torneno.security.acl.HasRoleMap;
import com.torneno.security.acl.Role;
import com.torneno.security.acl.RoleMapEntry;
import com.torneno.security.acl.Roles;
import com.torneno.record.sources.ReadOnlyRecordSource;
import com.torneno.record.sources.RecordSourceType;
import com.google.common.collect.ImmutableSet;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.persistence.CollectionTable;
import javax.persistence.Column;
import javax.persistence.ElementCollection;
import javax.persistence.Embeddable;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import org.hibernate.annotations.Fetch;
import org.hibernate.annotations.FetchMode;
import org.hibernate.annotations.Immutable;

/**
 * A record type, read-only: a row of {@code record_type} with its role map ({@code record_type_rm}),
 * its source ({@code record_type_sources}) and its actions ({@code record_type_actions}). A
 * security of 32767 makes it readable by everybody.
 */
@Entity
@Immutable
@Table(name = "record_type")
public class RecordTypeDefinition implements SupportsReadOnlyReplicatedRecordType, HasRoleMap, Serializable {
  private static final long serialVersionUID = 1L;
  /** The roles of a record type, most privileged first. */
  public static final Set<Role> ALL_ROLES =
      ImmutableSet.of(Roles.RECORD_TYPE_ADMINISTRATOR, Roles.RECORD_TYPE_EDITOR, Roles.RECORD_TYPE_VIEWER);
  public static final short PUBLIC_SECURITY = Short.MAX_VALUE;

  @Id
  @Column(name = "id")
  private Long id;

  @Column(name = "uuid", nullable = false)
  private String uuid;

  @Column(name = "plural_name")
  private String pluralName;

  @Column(name = "description")
  private String description;

  @Column(name = "security")
  private short security;

  @Column(name = "is_visible_in_data_fabric")
  private boolean isVisibleInDataFabric;

  @OneToMany(fetch = FetchType.EAGER)
  @Fetch(FetchMode.SELECT)
  @JoinTable(name = "record_type_rm", joinColumns = @JoinColumn(name = "record_type_id"),
      inverseJoinColumns = @JoinColumn(name = "rm_entry_id"))
  private Set<RoleMapEntry> roleMapEntries = new HashSet<>();

  @ElementCollection(fetch = FetchType.EAGER)
  @Fetch(FetchMode.SELECT)
  @CollectionTable(name = "record_type_sources", joinColumns = @JoinColumn(name = "record_type_id"))
  private Set<Source> sources = new HashSet<>();

  @ElementCollection(fetch = FetchType.EAGER)
  @Fetch(FetchMode.SELECT)
  @CollectionTable(name = "record_type_actions", joinColumns = @JoinColumn(name = "record_type_id"))
  private List<Action> actions = new ArrayList<>();

  public Long getId() {
    return id;
  }

  @Override
  public String getUuid() {
    return uuid;
  }

  public String getPluralName() {
    return pluralName;
  }

  public String getDescription() {
    return description;
  }

  public short getSecurity() {
    return security;
  }

  @Override
  public boolean getIsVisibleInDataFabric() {
    return isVisibleInDataFabric;
  }

  @Override
  public List<? extends ReadOnlyRecordAction> getRecordListActionCfgsReadOnly() {
    return actions.stream().filter(Action::isListAction).collect(Collectors.toList());
  }

  @Override
  public List<? extends ReadOnlyRecordAction> getRelatedActionCfgsReadOnly() {
    return actions.stream().filter(action -> !action.isListAction()).collect(Collectors.toList());
  }

  /** The record type's source (the first, when several rows exist); null without one. */
  @Override
  public ReadOnlyRecordSource getSourceConfiguration() {
    return sources.stream().findFirst().orElse(null);
  }

  @Override
  public Set<RoleMapEntry> getRoleMapEntries() {
    return roleMapEntries;
  }

  @Override
  public void setRoleMapEntries(Set<RoleMapEntry> roleMapEntries) {
    this.roleMapEntries = roleMapEntries;
  }

  @Override
  public Set<Role> getRoles() {
    return ALL_ROLES;
  }

  /** A row of {@code record_type_sources}. */
  @Embeddable
  public static class Source implements ReadOnlyRecordSource, Serializable {
    private static final long serialVersionUID = 1L;

    @Column(name = "source_uuid")
    private String sourceUuid;

    @Column(name = "source_type")
    private Byte sourceTypeCode;

    @Column(name = "friendly_name")
    private String friendlyName;

    @Override
    public RecordSourceType getSourceType() {
      return RecordSourceType.getByCode(sourceTypeCode);
    }

    @Override
    public String getSourceUuid() {
      return sourceUuid;
    }

  }

  /** A row of {@code record_type_actions}: a record list action or a related action. */
  @Embeddable
  public static class Action implements ReadOnlyRecordAction, Serializable {
    private static final long serialVersionUID = 1L;

    @Column(name = "action_uuid")
    private String uuid;

    @Column(name = "is_list_action")
    private boolean listAction;

    @Override
    public String getUuid() {
      return uuid;
    }

    public boolean isListAction() {
      return listAction;
    }
  }
}
