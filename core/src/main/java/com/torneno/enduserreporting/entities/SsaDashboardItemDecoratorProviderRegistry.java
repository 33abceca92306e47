package com.torneno.enduserreporting.entities;

import java.util.List;
import java.util.Set;

/**
 * Looks up dashboard item decorator providers by decorator type and gathers the decorators they
 * hold for one dashboard.
 */
public interface SsaDashboardItemDecoratorProviderRegistry
{
    /**
     * <p>
     *     Returns the {@link SsaDashboardItemDecorator}s of all existing EUR Dashboard Items Decorators associated to a given EUR Dashboard
     * </p>
     *
     * @param dashboardId The EUR Dashboard ID
     * @return The set of {@link SsaDashboardItemDecorator}s of all existing EUR Dashboard Items Decorators associated to a given EUR Dashboard
     *
     */
    Set<? extends SsaDashboardItemDecorator> getAllDashboardItemDecorators(Long dashboardId);

    /**
     * <p>
     *     Returns the {@link SsaDashboardItemDecorator}s for a given EUR Dashboard and the given {@link SsaDashboardItemDecoratorType}
     * </p>
     *
     * @param dashboardId The ID of the EUR Dashboard
     * @param dashboardItemDecoratorType The type of dashboard item decorator to get
     * @return The set of {@link SsaDashboardItemDecorator}s associated with this EUR dashboard for the given dashboard item decorator type
     */
    Set<? extends SsaDashboardItemDecorator> getDashboardItemDecoratorsForType(
            Long dashboardId,
            SsaDashboardItemDecoratorType dashboardItemDecoratorType);

    /**
     * <p>
     *     Gets the list of all Dashboard Item Decorator Providers
     * </p>
     *
     * @return The list of all Dashboard Item Decorator Providers
     */
    List<SsaDashboardItemDecoratorProvider<? extends SsaDashboardItemDecorator>> getAllDashboardItemDecoratorProviders();

    /**
     * <p>
     *     Gets the Dashboard Item Decorator Provider for the given Dashboard Item Decorator Type
     * </p>
     *
     * @param dashboardItemDecoratorType The Dashboard Item Decorator Type
     * @return The Dashboard Item Decorator Provider
     */
    SsaDashboardItemDecoratorProvider<? extends SsaDashboardItemDecorator> getDashboardItemDecoratorProviderByType(SsaDashboardItemDecoratorType dashboardItemDecoratorType);
}
