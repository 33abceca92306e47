/*
 * Saves one report configuration, creating it when it has no id and updating it otherwise, and
 * returns the saved report as a portable value. Any RuntimeException thrown while saving is logged
 * at debug level and answered with a string error-code value instead of a report.
 */
package com.torneno.enduserreporting.fn;

import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.reaction.ReactionFunction;
import com.torneno.enduserreporting.persistence.SsaLibraryObjectCfg;
import com.torneno.enduserreporting.service.SsaLibraryObjectService;
import com.torneno.enduserreporting.service.SsaObjectConverter;
import com.torneno.suiteapi.common.exceptions.ErrorCode;
import com.torneno.type.cdt.value.SsaReportCfgDto;

import org.apache.log4j.Logger;

public class CreateOrUpdateSsaReportReaction implements ReactionFunction {
  private static final Logger LOG = Logger.getLogger(CreateOrUpdateSsaReportReaction.class);
  private final SsaLibraryObjectService ssaLibraryObjectService;
  private final SsaObjectConverter<SsaLibraryObjectCfg, SsaReportCfgDto> ssaReportConverter;

  public CreateOrUpdateSsaReportReaction(SsaLibraryObjectService ssaLibraryObjectService,
      SsaObjectConverter<SsaLibraryObjectCfg, SsaReportCfgDto> ssaReportConverter) {
    this.ssaLibraryObjectService = ssaLibraryObjectService;
    this.ssaReportConverter = ssaReportConverter;
  }

  @Override
  public String getKey() {
    return "eur_vb_createOrUpdateSsaReport";
  }

  @Override
  public Value activate(Value[] args) {
    // Reads only args[0], with no count check; an empty array throws
    // ArrayIndexOutOfBoundsException.
    SsaReportCfgDto ssaReportCfgDto = new SsaReportCfgDto(args[0]);
    SsaLibraryObjectCfg ssaLibraryObjectCfg = ssaReportConverter.convertFromDto(ssaReportCfgDto);
    SsaLibraryObjectCfg createdOrUpdatedSsaLibraryObjectCfg;

    try {
      // The null id check decides the path: a new report goes to createReport, an existing one to
      // updateReport.
      createdOrUpdatedSsaLibraryObjectCfg =
          ssaLibraryObjectCfg.getId() != null ?
                  ssaLibraryObjectService.updateReport(ssaLibraryObjectCfg) :
                  ssaLibraryObjectService.createReport(ssaLibraryObjectCfg);
    } catch (RuntimeException e) {
      // The exception is logged only at debug level, so by default the caller sees just the
      // error-code string and the log holds no trace of it.
      LOG.debug("An error occurred while saving report with uuid: " + ssaLibraryObjectCfg.getUuid(), e);
      return Type.STRING.valueOf(ErrorCode.SSA_LIBRARY_OBJECT_NOT_FOUND.toString());
    }
    // Converts the entity returned by the service, not the input, so the result shows what the
    // service stored.
    SsaReportCfgDto createdOrUpdatedReportCfgDto = ssaReportConverter.convertFromEntity(createdOrUpdatedSsaLibraryObjectCfg);
    return createdOrUpdatedReportCfgDto.toValue();
  }
}
