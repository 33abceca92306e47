package com.torneno.enduserreporting.entities;

import com.torneno.enduserreporting.service.SsaObjectProvider;

import java.util.Set;

/**
 * <p>
 *     Provides a way to retrieve EUR Dashboard Item Decorators filtered by dashboard ID. It's a generic-based interface
 *     that retrieves an <i>implementation</i> of {@link SsaDashboardItemDecorator}.
 * </p>
 *
 */
public interface SsaDashboardItemDecoratorProvider<T extends SsaDashboardItemDecorator> extends SsaObjectProvider<T>
{
    /**
     * <p>
     *     Verifies whether the T of this provider supports the given {@link SsaDashboardItemDecoratorType}
     * </p>
     *
     * @param dashboardItemDecoratorType The dashboard item decorator type to verify if it's supported or not
     * @return true if the given dashboard item decorator type is supported. Otherwise, returns false
     */
    boolean supportsDashboardItem(SsaDashboardItemDecoratorType dashboardItemDecoratorType);

    /**
     * <p>
     *     Returns the {@link SsaDashboardItemDecorator}s of type T associated to an EUR Dashboard
     * </p>
     *
     * @param dashboardId The EUR Dashboard ID
     * @return The set of {@link SsaDashboardItemDecorator}s associated to the EUR Dashboard
     */
    Set<T> getDashboardItems(Long dashboardId);
}
