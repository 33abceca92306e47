// Stand-in for the host platform's mining KPI DTO converter, written from the project's callers.
package com.torneno.processHq.dtoConverters.customKpi;

import com.torneno.processHq.persistence.entities.customKpi.MiningKpi;
import com.torneno.type.cdt.value.ProcessMiningCustomKpiDto;

/** Turns a mining KPI into the DTO expressions see. */
public class CustomKpiDtoConverter {

  public ProcessMiningCustomKpiDto convertFromEntity(MiningKpi miningKpi) {
    if (miningKpi == null) {
      throw new IllegalArgumentException("No mining KPI to convert");
    }
    ProcessMiningCustomKpiDto dto = new ProcessMiningCustomKpiDto();
    dto.setId(miningKpi.getId());
    dto.setUuid(miningKpi.getUuid());
    dto.setName(miningKpi.getName());
    dto.setDescription(miningKpi.getDescription());
    return dto;
  }
}
