/*
 * Saves, loads and converts dashboards together with their dashboard items, and looks up providers
 * and converters by type. Each lookup streams an injected list and takes the first entry whose
 * supports or canConvert check accepts, so list order decides ties and an unmatched type throws
 * IllegalArgumentException. createOrUpdateDashboardWithDecorators first deletes stored items
 * missing from the incoming dashboard, then saves the dashboard, then saves each named item
 * against the saved dashboard. The two convert methods map a dashboard and its item list between
 * entity and DTO form, choosing a converter per item.
 */
package com.torneno.enduserreporting.service;

import com.torneno.enduserreporting.entities.SsaDashboardItemDecorator;
import com.torneno.enduserreporting.entities.SsaDashboardItemDecoratorProvider;
import com.torneno.enduserreporting.entities.SsaDashboardItemDecoratorProviderRegistry;
import com.torneno.enduserreporting.entities.SsaDashboardItemDecoratorType;
import com.torneno.enduserreporting.entities.SsaDashboardType;
import com.torneno.enduserreporting.entities.SsaObject;
import com.torneno.enduserreporting.entities.SsaObjectType;
import com.torneno.enduserreporting.persistence.SsaLibraryObjectCfg;
import com.torneno.exceptions.ObjectNotFoundException;
import com.torneno.type.cdt.value.GeneratedCdt;
import com.torneno.type.cdt.value.SsaDashboardCfgDto;
import com.torneno.type.cdt.value.SsaMiningKpiDto;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import javax.transaction.Transactional;

/**
 * Also serves as the registry that hands out dashboard item providers by type.
 */
public class SsaObjectControllerImpl implements SsaObjectController<SsaDashboardCfgDto>, SsaDashboardItemDecoratorProviderRegistry {
  private final SsaDashboardProvider dashboardProvider;
  /**
   * Providers and converters are matched in list order; the lists are stored as passed in, not
   * copied.
   */
  private final List<SsaObjectProvider<? extends SsaObject>> objectProviders;
  private final List<SsaDashboardItemDecoratorProvider<? extends SsaDashboardItemDecorator>> dashboardItemProviders;
  private final List<SsaObjectConverter<? extends SsaObject, ? extends GeneratedCdt>> ssaConverters;
  private final SsaObjectConverter<SsaLibraryObjectCfg, SsaDashboardCfgDto> dashboardConverter;


  public SsaObjectControllerImpl(SsaDashboardProvider dashboardProvider,
                                 List<SsaObjectProvider<? extends SsaObject>> objectProviders,
                                 List<SsaDashboardItemDecoratorProvider<? extends SsaDashboardItemDecorator>> dashboardItemProviders,
                                 List<SsaObjectConverter<? extends SsaObject, ? extends GeneratedCdt>> ssaConverters,
                                 SsaObjectConverter<SsaLibraryObjectCfg, SsaDashboardCfgDto> dashboardConverter) {
    this.objectProviders = objectProviders;
    this.dashboardItemProviders = dashboardItemProviders;
    this.dashboardProvider = dashboardProvider;
    this.ssaConverters = ssaConverters;
    this.dashboardConverter = dashboardConverter;
  }

  /**
   * Returns the first object provider whose supports accepts the type, or throws
   * IllegalArgumentException if none does.
   */
  public SsaObjectProvider<? extends SsaObject> getObjectProviderByType(SsaObjectType objectType) {
    return objectProviders.stream()
      .filter(provider -> provider.supports(objectType))
      .findFirst()
      .orElseThrow(() -> new IllegalArgumentException("No AnalyticsObjectProvider found for type: " + objectType));
  }

  @Transactional
  @Override
  public SsaLibraryObjectCfg createOrUpdateDashboardWithDecorators(SsaLibraryObjectCfg dashboard) throws ObjectNotFoundException{
    // Only the dashboard object type is accepted; any other type is rejected before anything is
    // read or written.
    if (!SsaDashboardType.DASHBOARD_TYPE.equals(dashboard.getObjectType())) {
      throw new IllegalArgumentException("createOrUpdateDashboardWithItems() is not supported by the type: " + dashboard.getObjectType());
    }
    // Stored items are compared with this full incoming list, while only the named subset below is
    // saved, so an existing item sent back with a null or empty name is neither deleted nor saved
    // again.
    List<SsaDashboardItemDecorator> dashboardItems = dashboard.getDashboardItemDecorators();
    // A null id marks a dashboard never stored, which has no stored items to prune.
    boolean isNewDashboard = dashboard.getId() == null;

    // Find out if any dashboard items were removed and delete them from the database
    if (!isNewDashboard) {
      // Each item provider is asked for its own items of this dashboard, so every item type is
      // checked.
      for (SsaDashboardItemDecoratorProvider<? extends SsaDashboardItemDecorator> dashboardItemProvider : dashboardItemProviders) {
        Set<? extends SsaDashboardItemDecorator> existingDashboardItems = dashboardItemProvider.getDashboardItems(dashboard.getId());
        for (SsaDashboardItemDecorator existingDashboardItem : existingDashboardItems) {
          // Items are matched by uuid only. For example, stored uuids a, b and c with incoming a,
          // c and d delete only b, while d is created further down.
          boolean isDashboardItemObsolete = dashboardItems.stream()
            .noneMatch(item -> item.getUuid().equals(existingDashboardItem.getUuid()));
          if (isDashboardItemObsolete) {
            dashboardItemProvider.delete(existingDashboardItem.getUuid());
          }
        }
      }
    }

    // Create or update the dashboard
    SsaLibraryObjectCfg savedDashboard = dashboard.getId() != null ? dashboardProvider.updateDashboard(dashboard) : dashboardProvider.createDashboard(dashboard);

    // Create or update the dashboard items
    List<SsaDashboardItemDecorator> savedDashboardItems = new ArrayList<>();
    //filter out Dashboard Items whose name is empty or null
    List<SsaDashboardItemDecorator> availableDashboardItems = dashboardItems.stream().filter(item -> null != item.getName() && !item.getName().isEmpty()).toList();
    for (SsaDashboardItemDecorator dashboardItem : availableDashboardItems) {
      @SuppressWarnings("unchecked")
      SsaObjectProvider<SsaDashboardItemDecorator> dashboardItemProvider = (SsaObjectProvider<SsaDashboardItemDecorator>) getDashboardItemDecoratorProviderByType(dashboardItem.getDashboardItemDecoratorType());
      // Links the item to the saved dashboard instead of the incoming one.
      dashboardItem.setDashboard(savedDashboard);
      SsaDashboardItemDecorator savedDashboardItem = dashboardItemProvider.createOrUpdate(dashboardItem);
      savedDashboardItems.add(savedDashboardItem);
    }
    // The returned dashboard carries only the items just saved, in input order, not the skipped
    // unnamed ones.
    savedDashboard.setDashboardItemDecorators(savedDashboardItems);
    return savedDashboard;
  }

  @Override
  public SsaLibraryObjectCfg convertToDashboardWithDashboardItemDecorators(SsaDashboardCfgDto dashboardDto) {
    SsaLibraryObjectCfg dashboardEntity = dashboardConverter.convertFromDto(dashboardDto);
    // Null entries in the DTO item list are dropped before conversion.
    List<SsaMiningKpiDto> nonNullDashboardItemDecorators = dashboardDto.getDashboardItemDecorators().stream().filter(Objects::nonNull).toList();
    List<SsaDashboardItemDecorator> dashboardItems = new ArrayList<>();
    for (GeneratedCdt dashboardItemDto : nonNullDashboardItemDecorators) {
      // Each item DTO gets the first converter whose canConvertFromDto accepts it.
      SsaObjectConverter<SsaObject, GeneratedCdt> converter = getConverterFromDto(dashboardItemDto);
      // The cast throws ClassCastException if the chosen converter yields an object that is not a
      // dashboard item.
      SsaDashboardItemDecorator ssaObject = (SsaDashboardItemDecorator) converter.convertFromDto(dashboardItemDto);
      dashboardItems.add(ssaObject);
    }
    dashboardEntity.setDashboardItemDecorators(dashboardItems);
    return dashboardEntity;
  }

  @SuppressWarnings("unchecked")
  private <T extends SsaObject, K extends GeneratedCdt> SsaObjectConverter<T,K>getConverterFromDto(GeneratedCdt ssaDto) {
    return (SsaObjectConverter<T, K>) ssaConverters.stream()
      .filter(ssaConverter -> ssaConverter.canConvertFromDto(ssaDto))
      .findFirst()
      .orElseThrow(() -> new IllegalArgumentException("No SsaObjectStorageFormConverter found for type: " + ssaDto));
  }

  @Override
  public SsaDashboardCfgDto convertFromDashboardWithDashboardItemDecorators(SsaLibraryObjectCfg dashboard) {
    // The dashboard fields are converted first; the item list is then replaced with items
    // converted one by one.
    SsaDashboardCfgDto dashboardDto = dashboardConverter.convertFromEntity(dashboard);
    List<SsaMiningKpiDto> dashboardItems = new ArrayList<>();
    for (SsaDashboardItemDecorator dashboardItem : dashboard.getDashboardItemDecorators()) {
      SsaObjectConverter<SsaObject, GeneratedCdt> converter = getConverterFromEntity(dashboardItem);
      // The converter chosen for the entity must produce an SsaMiningKpiDto, or this cast throws
      // ClassCastException.
      SsaMiningKpiDto ssaMiningKpiDto = (SsaMiningKpiDto) converter.convertFromEntity(dashboardItem);
      dashboardItems.add(ssaMiningKpiDto);
    }
    dashboardDto.setDashboardItemDecorators(dashboardItems);
    return dashboardDto;
  }

  @SuppressWarnings("unchecked")
  private <T extends SsaObject, K extends GeneratedCdt> SsaObjectConverter<T,K>getConverterFromEntity(T ssaEntity) {
    return (SsaObjectConverter<T, K>) ssaConverters.stream()
      .filter(ssaConverter -> ssaConverter.canConvertFromEntity(ssaEntity))
      .findFirst()
      .orElseThrow(() -> new IllegalArgumentException("No SsaObjectStorageFormConverter found for type: " + ssaEntity));
  }

  public Set<? extends SsaDashboardItemDecorator> getAllDashboardItemDecorators(Long dashboardId) {
    // Items from all providers are merged into one HashSet, so items that are equal collapse into
    // one entry and the order is not kept.
    Set<SsaDashboardItemDecorator> dashboardItems = new HashSet<>();
    for (SsaDashboardItemDecoratorProvider<? extends SsaDashboardItemDecorator> provider : dashboardItemProviders) {
      dashboardItems.addAll(provider.getDashboardItems(dashboardId));
    }
    return dashboardItems;
  }

  public Set<? extends SsaDashboardItemDecorator> getDashboardItemDecoratorsForType(Long dashboardId, SsaDashboardItemDecoratorType itemType) {
    SsaDashboardItemDecoratorProvider<? extends SsaDashboardItemDecorator> provider = getDashboardItemDecoratorProviderByType(itemType);
    return provider.getDashboardItems(dashboardId);
  }

  public List<SsaDashboardItemDecoratorProvider<? extends SsaDashboardItemDecorator>> getAllDashboardItemDecoratorProviders() {
    // Returns the injected list itself.
    return dashboardItemProviders;
  }

  public SsaDashboardItemDecoratorProvider<? extends SsaDashboardItemDecorator> getDashboardItemDecoratorProviderByType(SsaDashboardItemDecoratorType itemType) {
    // First provider whose supportsDashboardItem accepts the type; IllegalArgumentException when
    // none does.
    return dashboardItemProviders.stream()
      .filter(provider -> provider.supportsDashboardItem(itemType))
      .findFirst()
      .orElseThrow(() -> new IllegalArgumentException("No SsaDashboardItemProvider found for type: " + itemType));
  }

}
