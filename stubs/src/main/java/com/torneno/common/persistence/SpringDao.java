// Stand-in for the host platform: only what the project calls.
package com.torneno.common.persistence;

import java.io.Serializable;
import java.util.List;
import java.util.Set;

/** Basic persistence operations of an entity type T with id type I. */
public interface SpringDao<T, I extends Serializable> {

  /** The entity with this id, or null. */
  T get(I id);

  /** The entities with these ids that exist (any order). */
  List<T> get(Set<I> ids);

  /** Persists a new entity (a new uuid if none is set) and returns its id. */
  I create(T entity);

  /** Creates the entity when it has no id, updates it otherwise; returns the stored instance. */
  T createOrUpdate(T entity);

  void update(T entity);

  void delete(I id);

  void delete(Set<I> ids);

  void deleteAll();
}
