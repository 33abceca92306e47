// Stand-in for the host platform: only what the project calls.
package com.torneno.rdbms.hb;

import com.torneno.common.persistence.SpringDao;
import com.torneno.security.audit.AuditInfo;
import com.torneno.security.auth.SecurityContext;
import com.torneno.security.user.User;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import javax.persistence.EntityManager;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Root;

import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Projections;
import org.hibernate.engine.spi.SessionFactoryImplementor;
import org.hibernate.engine.spi.SharedSessionContractImplementor;
import org.hibernate.persister.entity.EntityPersister;
import org.springframework.transaction.annotation.Transactional;

/**
 * The DAO base over Hibernate. Every public method runs in a Spring transaction (joining the
 * caller's). On create an entity gets a new uuid when it has a {@code uuid} property left empty; an
 * {@code auditInfo} property is filled on create (creator and updater: the current user) and on
 * update (updater; the creator stays the stored one). Times are epoch millis.
 */
@Transactional
public abstract class GenericDaoHbImpl<T, I extends Serializable> implements SpringDao<T, I> {
  protected static final String UUID_PROPERTY = "uuid";
  protected static final String AUDIT_INFO_PROPERTY = "auditInfo";

  private final DaoContext daoContext;

  protected GenericDaoHbImpl(DaoContext daoContext) {
    this.daoContext = daoContext;
  }

  /** The mapped entity class (its name is the Hibernate entity name). */
  public abstract Class<? extends T> getEntityClass();

  protected DaoContext getDaoContext() {
    return daoContext;
  }

  protected String getEntityName() {
    return getEntityClass().getName();
  }

  protected EntityManager getEntityManager() {
    return daoContext.getEntityManager();
  }

  protected Session getSession() {
    return daoContext.getSession();
  }

  protected SecurityContext getSecurityContext() {
    return daoContext.getSecurityContextProvider().get();
  }

  @Override
  public T get(I id) {
    return id == null ? null : getEntityManager().find(getEntityClass(), id);
  }

  @Override
  public List<T> get(Set<I> ids) {
    if (ids == null || ids.isEmpty()) {
      return new ArrayList<>();
    }
    return listWhereIn(getPersister().getIdentifierPropertyName(), ids);
  }

  /** All stored entities. */
  public List<T> getAll() {
    return listWhereIn(null, null);
  }

  /** The entity with this uuid, or null. */
  public T getByUuid(String uuid) {
    if (uuid == null) {
      return null;
    }
    List<T> found = listWhereIn(UUID_PROPERTY, Arrays.asList(uuid));
    return found.isEmpty() ? null : found.get(0);
  }

  /** The entities with these uuids that exist (any order). */
  public List<T> getByUuid(Set<String> uuids) {
    if (uuids == null || uuids.isEmpty()) {
      return new ArrayList<>();
    }
    return listWhereIn(UUID_PROPERTY, uuids);
  }

  @Override
  public I create(T entity) {
    EntityPersister persister = getPersister();
    if (hasProperty(UUID_PROPERTY) && "".equals(Objects.toString(persister.getPropertyValue(entity, UUID_PROPERTY), ""))) {
      persister.setPropertyValue(entity, propertyIndex(UUID_PROPERTY), UUID.randomUUID().toString());
    }
    if (hasAuditInfo()) {
      User currentUser = getCurrentUserEntity();
      long now = System.currentTimeMillis();
      persister.setPropertyValue(entity, propertyIndex(AUDIT_INFO_PROPERTY), new AuditInfo(currentUser, now, currentUser, now));
    }
    getEntityManager().persist(entity);
    getEntityManager().flush();
    return getId(entity);
  }

  @Override
  public T createOrUpdate(T entity) {
    if (getId(entity) == null) {
      create(entity);
      return entity;
    }
    return merge(entity);
  }

  @Override
  public void update(T entity) {
    merge(entity);
  }

  /**
   * Stores the state of a managed or detached entity (with an id) and returns the managed instance.
   * A detached entity without an id but with a stored uuid takes that row's id.
   */
  protected T merge(T entity) {
    EntityPersister persister = getPersister();
    I id = getId(entity);
    if (id == null && hasProperty(UUID_PROPERTY)) {
      T stored = getByUuid((String) persister.getPropertyValue(entity, UUID_PROPERTY));
      if (stored == null) {
        throw new IllegalArgumentException("Cannot update " + getEntityName() + ": it has not been created");
      }
      id = getId(stored);
      persister.setIdentifier(entity, id, getSession().unwrap(SharedSessionContractImplementor.class));
    }
    T stored = get(id);
    if (stored == null) {
      throw new IllegalArgumentException("Cannot update " + getEntityName() + " " + id + ": it does not exist");
    }
    beforeUpdate(entity, stored);
    if (hasAuditInfo()) {
      AuditInfo storedAudit = (AuditInfo) persister.getPropertyValue(stored, AUDIT_INFO_PROPERTY);
      User currentUser = getCurrentUserEntity();
      User creator = storedAudit == null || storedAudit.getCreatedByUser() == null ? currentUser : storedAudit.getCreatedByUser();
      Long createdTs = storedAudit == null || storedAudit.getCreatedTsLong() == null ? System.currentTimeMillis() : storedAudit.getCreatedTsLong();
      persister.setPropertyValue(entity, propertyIndex(AUDIT_INFO_PROPERTY), new AuditInfo(creator, createdTs, currentUser, System.currentTimeMillis()));
    }
    T managed = entity == stored ? entity : getEntityManager().merge(entity);
    getEntityManager().flush();
    return managed;
  }

  /** Called before an update is stored, with the stored (managed) instance; nothing by default. */
  protected void beforeUpdate(T toWrite, T stored) {
  }

  @Override
  public void delete(I id) {
    T entity = get(id);
    if (entity != null) {
      getEntityManager().remove(entity);
      getEntityManager().flush();
    }
  }

  @Override
  public void delete(Set<I> ids) {
    if (ids != null) {
      ids.forEach(this::delete);
    }
  }

  @Override
  public void deleteAll() {
    for (T entity : getAll()) {
      getEntityManager().remove(entity);
    }
    getEntityManager().flush();
  }

  /** The number of stored entities. */
  public long count() {
    CriteriaBuilder cb = getEntityManager().getCriteriaBuilder();
    CriteriaQuery<Long> query = cb.createQuery(Long.class);
    query.select(cb.count(query.from(getEntityClass())));
    return getEntityManager().createQuery(query).getSingleResult();
  }

  /** The number of distinct entities the criteria matches. */
  protected long getCountByCriteria(DetachedCriteria detachedCriteria) {
    Criteria criteria = detachedCriteria.getExecutableCriteria(getSession());
    criteria.setProjection(Projections.countDistinct(getPersister().getIdentifierPropertyName()));
    Number count = (Number) criteria.uniqueResult();
    return count == null ? 0L : count.longValue();
  }

  /** The entities the criteria matches. */
  @SuppressWarnings("unchecked")
  protected List<T> getListByCriteria(DetachedCriteria detachedCriteria) {
    return new ArrayList<>(detachedCriteria.getExecutableCriteria(getSession()).list());
  }

  @SuppressWarnings("unchecked")
  protected I getId(T entity) {
    return (I) getEntityManager().getEntityManagerFactory().getPersistenceUnitUtil().getIdentifier(entity);
  }

  /** The current user as a loaded {@code usr} entity. */
  protected User getCurrentUserEntity() {
    Long userId = getSecurityContext().getUserRef().getId();
    User user = getEntityManager().find(User.class, userId);
    if (user == null) {
      throw new IllegalStateException("The current user " + userId + " is not in usr");
    }
    return user;
  }

  protected EntityPersister getPersister() {
    return getEntityManager().getEntityManagerFactory().unwrap(SessionFactoryImplementor.class)
        .getMetamodel().entityPersister(getEntityName());
  }

  private int propertyIndex(String name) {
    return getPersister().getEntityMetamodel().getPropertyIndex(name);
  }

  private boolean hasProperty(String name) {
    return Arrays.asList(getPersister().getPropertyNames()).contains(name);
  }

  private boolean hasAuditInfo() {
    return hasProperty(AUDIT_INFO_PROPERTY)
        && AuditInfo.class.equals(getPersister().getPropertyType(AUDIT_INFO_PROPERTY).getReturnedClass());
  }

  /** All entities, or those whose property is one of the values (property null: all). */
  @SuppressWarnings("unchecked")
  private List<T> listWhereIn(String property, Collection<?> values) {
    CriteriaBuilder cb = getEntityManager().getCriteriaBuilder();
    CriteriaQuery<T> query = (CriteriaQuery<T>) cb.createQuery(getEntityClass());
    Root<T> root = (Root<T>) query.from(getEntityClass());
    query.select(root);
    if (property != null) {
      query.where(root.get(property).in(values));
    }
    return new ArrayList<>(getEntityManager().createQuery(query).getResultList());
  }
}
