// Stand-in for the host platform: only what the project calls.
package com.torneno.rdbms.hb;

import com.torneno.common.persistence.GenericDaoWithRoleMap;
import com.torneno.security.acl.HasRoleMap;
import com.torneno.security.acl.Role;
import com.torneno.security.acl.RoleMap;
import com.torneno.security.acl.RoleMapEntry;
import com.torneno.security.auth.SecurityContext;
import com.torneno.security.changelog.EntityRoleMapUpdateResult;
import com.torneno.security.user.Group;
import com.torneno.security.user.User;
import com.torneno.security.user.service.KdbRdbmsIdBinder;

import java.io.Serializable;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;

import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.sql.JoinType;

/**
 * The DAO base of entities secured by a role map (their {@code roleMapEntries}). An update of an
 * instance whose role map was discarded keeps the stored role map.
 */
public abstract class GenericDaoWithRoleMapHbImpl<T extends HasRoleMap, I extends Serializable>
    extends GenericDaoHbImpl<T, I> implements GenericDaoWithRoleMap<T, I> {
  /** The alias {@link #createRoleMapEagerLoadingCriteria} gives the joined role-map entries. */
  protected static final String ROLE_MAP_ALIAS = "roleMap";
  protected static final String ROLE_MAP_ENTRIES_PROPERTY = "roleMapEntries";

  private KdbRdbmsIdBinder kdbRdbmsIdBinder;

  protected GenericDaoWithRoleMapHbImpl(DaoContext daoContext) {
    super(daoContext);
  }

  public void setKdbRdbmsIdBinder(KdbRdbmsIdBinder kdbRdbmsIdBinder) {
    this.kdbRdbmsIdBinder = kdbRdbmsIdBinder;
  }

  protected KdbRdbmsIdBinder getKdbRdbmsIdBinder() {
    return kdbRdbmsIdBinder;
  }

  @Override
  protected void beforeUpdate(T toWrite, T stored) {
    if (toWrite != stored && toWrite.getRoleMapEntries() == null) {
      toWrite.setRoleMapEntries(new HashSet<>(stored.getRoleMapEntries()));
    }
  }

  @Override
  public EntityRoleMapUpdateResult setRoleMap(T entity, RoleMap roleMap) {
    T managed = get(getId(entity));
    if (managed == null) {
      throw new IllegalArgumentException("Cannot set the role map of " + getEntityName() + ": it does not exist");
    }
    RoleMap oldRoleMap = managed.getRoleMap();
    Set<RoleMapEntry> entries = managed.getRoleMapEntries();
    if (entries == null) {
      entries = new HashSet<>();
      managed.setRoleMapEntries(entries);
    }
    entries.clear();
    if (roleMap != null) {
      for (RoleMapEntry entry : roleMap.getEntries()) {
        Set<User> users = new LinkedHashSet<>();
        entry.getUserEntities().forEach(user -> users.add(findUser(user)));
        Set<Group> groups = new LinkedHashSet<>();
        entry.getGroups().forEach(group -> groups.add(getEntityManager().find(Group.class, Objects.requireNonNull(group.getId(), "group id"))));
        users.remove(null);
        groups.remove(null);
        if (!users.isEmpty() || !groups.isEmpty()) {
          entries.add(new RoleMapEntry(entry.getRole(), users, groups));
        }
      }
    }
    getEntityManager().flush();
    if (entity != managed) {
      entity.setRoleMapEntries(new HashSet<>(entries));
    }
    return new EntityRoleMapUpdateResult(oldRoleMap, managed.getRoleMap());
  }

  private User findUser(User user) {
    if (user.getId() != null) {
      return getEntityManager().find(User.class, user.getId());
    }
    return getEntityManager().createQuery("select u from User u where u.username = :username", User.class)
        .setParameter("username", user.getUsername()).getResultStream().findFirst().orElse(null);
  }

  @Override
  public String getUserRoleName(T entity) {
    Set<RoleMapEntry> entries = entity.getRoleMapEntries();
    if (entries == null) {
      return null;
    }
    SecurityContext securityContext = getSecurityContext();
    String username = securityContext.getUserRef().getUsername();
    Set<String> groupUuids = securityContext.getMemberGroupUuids();
    return entries.stream()
        .filter(entry -> entry.getUserEntities().stream().anyMatch(user -> Objects.equals(user.getUsername(), username))
            || entry.getGroups().stream().anyMatch(group -> groupUuids.contains(group.getUuid())))
        .map(RoleMapEntry::getRole)
        .max(Comparator.comparingInt(Role::getPrivilege))
        .map(Role::getName)
        .orElse(null);
  }

  /**
   * Left-joins the role-map entries of the criteria's root (given by its alias) under the alias
   * {@value #ROLE_MAP_ALIAS}, so restrictions can name {@code roleMap.role}.
   */
  protected DetachedCriteria createRoleMapEagerLoadingCriteria(DetachedCriteria detachedCriteria, String rootAlias) {
    return detachedCriteria.createAlias(rootAlias + "." + ROLE_MAP_ENTRIES_PROPERTY, ROLE_MAP_ALIAS, JoinType.LEFT_OUTER_JOIN);
  }
}
