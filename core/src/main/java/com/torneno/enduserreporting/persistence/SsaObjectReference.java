package com.torneno.enduserreporting.persistence;

/**
 * Interface to describe reference relationships between SsaObjects.
 * This allows us to find all objects that are referencing or being referenced by another object.
 */
public interface SsaObjectReference {
  Long getId();

  void setId(Long id);

  /**
   * Each reference links one parent id to one child id.
   */
  Long getParentId();

  void setParentId(Long parentId);

  Long getChildId();

  void setChildId(Long childId);
}
