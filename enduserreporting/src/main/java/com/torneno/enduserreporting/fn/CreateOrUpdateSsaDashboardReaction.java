/*
 * Saves one dashboard configuration as a new or existing library object and returns the saved
 * result as a portable value. activate reads the KPI toggle on every call. When the toggle is on,
 * the controller converts, saves and converts back with dashboard item decorators. When it is off,
 * the dashboard converter and the library object service do the same without decorators. Any
 * RuntimeException raised while saving becomes an ObjectNotFoundException, which activate turns
 * into a string error-code value instead of a dashboard.
 */
package com.torneno.enduserreporting.fn;

import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.reaction.ReactionFunction;
import com.torneno.enduserreporting.EndUserReportingSpringConfig;
import com.torneno.enduserreporting.persistence.SsaLibraryObjectCfg;
import com.torneno.enduserreporting.service.SsaLibraryObjectService;
import com.torneno.enduserreporting.service.SsaObjectController;
import com.torneno.enduserreporting.service.SsaObjectConverter;
import com.torneno.exceptions.ObjectNotFoundException;
import com.torneno.features.FeatureToggleClient;
import com.torneno.suiteapi.common.exceptions.ErrorCode;
import com.torneno.type.cdt.value.SsaDashboardCfgDto;

public class CreateOrUpdateSsaDashboardReaction implements ReactionFunction {
  private final SsaObjectController<SsaDashboardCfgDto> ssaObjectController;
  private final SsaLibraryObjectService ssaLibraryObjectService;
  private final SsaObjectConverter<SsaLibraryObjectCfg, SsaDashboardCfgDto> ssaDashboardConverter;
  private final FeatureToggleClient featureToggleClient;

  public CreateOrUpdateSsaDashboardReaction(SsaObjectController<SsaDashboardCfgDto> ssaObjectController,
      SsaLibraryObjectService ssaLibraryObjectService,
      SsaObjectConverter<SsaLibraryObjectCfg, SsaDashboardCfgDto> ssaDashboardConverter,
      FeatureToggleClient featureToggleClient) {
    this.ssaObjectController = ssaObjectController;
    this.ssaLibraryObjectService = ssaLibraryObjectService;
    this.ssaDashboardConverter = ssaDashboardConverter;
    this.featureToggleClient = featureToggleClient;
  }

  @Override
  public String getKey() {
    return "eur_db_createOrUpdateSsaDashboard";
  }

  @Override
  public Value activate(Value[] args) {
    SsaDashboardCfgDto createdOrUpdatedSsaDashboardCfgDto;

    try {
      // The toggle is read on every activation, so changing it affects the next call with no
      // rebuild of this reaction.
      createdOrUpdatedSsaDashboardCfgDto =
          featureToggleClient.isFeatureEnabled(EndUserReportingSpringConfig.KPI_IN_DASHBOARD_FT) ?
              createOrUpdateDashboardWithKpis(args[0]) : createOrUpdateDashboardWithoutKpis(args[0]);
    } catch (ObjectNotFoundException e) {
      // On failure the caller receives a STRING value holding the error code instead of a
      // dashboard value, so callers have to tell the two result types apart.
      return Type.STRING.valueOf(ErrorCode.SSA_LIBRARY_OBJECT_NOT_FOUND.toString());
    }

    return createdOrUpdatedSsaDashboardCfgDto.toValue();
  }

  private SsaDashboardCfgDto createOrUpdateDashboardWithoutKpis(Value<?> dashboardValue)
          throws ObjectNotFoundException {
    SsaDashboardCfgDto ssaDashboardCfgDto = new SsaDashboardCfgDto(dashboardValue);
    // Conversion happens before the inner try, so an exception thrown here is not rewrapped. It
    // reaches the caller as is unless it is itself an ObjectNotFoundException.
    SsaLibraryObjectCfg ssaLibraryObjectCfg = ssaDashboardConverter.convertFromDto(ssaDashboardCfgDto);
    SsaLibraryObjectCfg createdOrUpdatedSsaLibraryObjectCfg = null;
    try {
      // A null id means the dashboard has never been stored, so it is created; any other id means
      // an update of the existing object.
      createdOrUpdatedSsaLibraryObjectCfg =
          ssaLibraryObjectCfg.getId() != null ?
              ssaLibraryObjectService.updateDashboard(ssaLibraryObjectCfg) :
              ssaLibraryObjectService.createDashboard(ssaLibraryObjectCfg);
    } catch (RuntimeException e) {
      // Every RuntimeException, whatever its cause, is reported as object-not-found for this uuid.
      throw new ObjectNotFoundException(ssaLibraryObjectCfg.getUuid(), ErrorCode.SSA_LIBRARY_OBJECT_NOT_FOUND);
    }
    return ssaDashboardConverter.convertFromEntity(createdOrUpdatedSsaLibraryObjectCfg);
  }


  private SsaDashboardCfgDto createOrUpdateDashboardWithKpis(Value<?> dashboardValue) throws ObjectNotFoundException {
    SsaDashboardCfgDto dashboardCfgDto = new SsaDashboardCfgDto(dashboardValue);
    // Unlike the other path, the controller builds the entity so that the dashboard item
    // decorators are included.
    SsaLibraryObjectCfg dashboardEntity = ssaObjectController.convertToDashboardWithDashboardItemDecorators(dashboardCfgDto);
    SsaLibraryObjectCfg createdOrUpdatedSsaLibraryObjectCfg = null;

    try {
      createdOrUpdatedSsaLibraryObjectCfg = ssaObjectController.createOrUpdateDashboardWithDecorators(dashboardEntity);
    } catch (RuntimeException e) {
      throw new ObjectNotFoundException(dashboardEntity.getUuid(), ErrorCode.SSA_LIBRARY_OBJECT_NOT_FOUND);
    }

    // Converts back through the controller so that the returned value carries the decorators that
    // were saved.
    return ssaObjectController.convertFromDashboardWithDashboardItemDecorators(createdOrUpdatedSsaLibraryObjectCfg);
  }
}
