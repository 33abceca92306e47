/*
 * Contract for one kind of SSA object: supports() lets a caller pick this provider, then fetch,
 * save, edit or delete.
 */
package com.torneno.enduserreporting.service;

import com.torneno.enduserreporting.entities.SsaObject;
import com.torneno.enduserreporting.entities.SsaObjectType;

import java.util.List;
import java.util.Set;

public interface SsaObjectProvider<T extends SsaObject> {

    boolean supports(SsaObjectType ssaObjectType);

    T getByUuid(String uuid);

    List<T> getByUuids(Set<String> uuids);

    T createOrUpdate(T ssaObject);

    void editProperties(String uuid, String name, String description);

    /**
     * Deletes by numeric ids; the overload below deletes by UUID.
     */
    void delete(Set<Long> ids);

    void delete(String uuid);

    void deleteAll();

}
