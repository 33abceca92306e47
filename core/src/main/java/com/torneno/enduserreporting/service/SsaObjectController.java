package com.torneno.enduserreporting.service;

import com.torneno.enduserreporting.entities.SsaObject;
import com.torneno.enduserreporting.entities.SsaObjectType;
import com.torneno.enduserreporting.persistence.SsaLibraryObjectCfg;
import com.torneno.exceptions.ObjectNotFoundException;
import com.torneno.type.cdt.value.GeneratedCdt;

/**
 * Object controller working with {@link GeneratedCdt} representations of SSA objects.
 *
 * It has a function for retrieving the right SsaObjectProvider based on the {@link SsaObjectType} passed in.
 *
 * @param <T> the generated CDT type handled by this controller
 */
public interface SsaObjectController<T extends GeneratedCdt> {

    /**
     * The wildcard return means callers cannot assume the provider's object type statically.
     */
    SsaObjectProvider<? extends SsaObject> getObjectProviderByType(SsaObjectType type);

    SsaLibraryObjectCfg createOrUpdateDashboardWithDecorators(SsaLibraryObjectCfg objectCfg) throws ObjectNotFoundException;

    /**
     * Inverse of convertFromDashboardWithDashboardItemDecorators; a change to one mapping usually
     * needs the matching change in the other.
     */
    SsaLibraryObjectCfg convertToDashboardWithDashboardItemDecorators(T dashboardCdtWithFullItemDecorators);

    T convertFromDashboardWithDashboardItemDecorators(SsaLibraryObjectCfg objectCfg);

}
