/*
 * Supplies the shared part of converting a library object DTO into the entity: a fixed entity
 * class plus setCommonFieldsOnEntity, which subclasses call from their own convertFromDto. It
 * checks whether the call is an update or a create, checks the required fields, and only then
 * copies the values. On bad input it throws FunctionException and leaves the entity only partly
 * set.
 */
package com.torneno.enduserreporting.service;

import com.torneno.core.expr.exceptions.FunctionException;
import com.torneno.enduserreporting.entities.SsaObjectType;
import com.torneno.enduserreporting.persistence.SsaLibraryObjectCfg;
import com.torneno.type.cdt.value.GeneratedCdt;

public abstract class AbstractSsaLibraryObjectConverter<K extends GeneratedCdt> implements SsaObjectConverter<SsaLibraryObjectCfg, K> {

  @Override
  public final Class<SsaLibraryObjectCfg> getEntityClass() {
    return SsaLibraryObjectCfg.class;
  }

  public void setCommonFieldsOnEntity(
      SsaLibraryObjectCfg objectToModify,
      Long id,
      String uuid,
      String name,
      String description,
      SsaObjectType ssaObjectType,
      boolean isPublished,
      String configJson
  ) {
    // An id equal to Integer.MIN_VALUE counts as absent, just like null.
    boolean idValueIsNull = id == null || id == Integer.MIN_VALUE;
    // uuid, name and configJson are dereferenced directly, so a null in any of them throws
    // NullPointerException rather than the FunctionException below. Only an empty string counts as
    // absent.
    boolean uuidValueIsEmpty = uuid.isEmpty();
    // Update case: both id and uuid are present. In the create case neither is set on the entity.
    if (!idValueIsNull && !uuidValueIsEmpty) {
      objectToModify.setId(id);
      objectToModify.setUuid(uuid);

    } else if (idValueIsNull && uuidValueIsEmpty) {
      //CREATE CASE

    } else {
      //If only one of id or uuid is provided
      throw new FunctionException("Only one of the following parameters was not null/empty: id, uuid. Either both should be provided for an update case, or neither should be provided for a create case.");
    }

    //Neither name nor configJson should be empty for either a create or update case
    if (!(name.isEmpty() || configJson.isEmpty())) {
      // Reached only when both name and configJson are non-empty; description is not checked and
      // may be empty or null.
      objectToModify.setName(name);
      objectToModify.setDescription(description);
      objectToModify.setObjectType(ssaObjectType);
      objectToModify.setIsPublished(isPublished);
      objectToModify.setConfigJson(configJson);

    } else {
      // Thrown after any id and uuid have already been set on objectToModify.
      throw new FunctionException("An expected key in the input map was not found. The following inputs are required: name, configJsonValue");
    }

  }

}
