package com.torneno.enduserreporting.entities;

import com.torneno.enduserreporting.persistence.SsaLibraryObjectCfg;

/**
 * <p>
 *     Represents an EUR Dashboard Item Decorator.
 * </p>
 *
 */
public interface SsaDashboardItemDecorator extends SsaObject
{
    /**
     * <p>
     *     Gets the Dashboard Item Decorator Type.
     * </p>
     *
     * @return The Dashboard Item Decorator Type
     */
    SsaDashboardItemDecoratorType getDashboardItemDecoratorType();

    /**
     * <p>
     *     Gets the Dashboard associated with the Dashboard Item Decorator.
     * </p>
     *
     * @return The Dashboard
     */
    SsaLibraryObjectCfg getDashboard();

    /**
     * <p>
     *     Sets the Dashboard associated with the Dashboard Item Decorator.
     * </p>
     *
     * @param dashboard The Dashboard
     */
    void setDashboard(SsaLibraryObjectCfg dashboard);
}
