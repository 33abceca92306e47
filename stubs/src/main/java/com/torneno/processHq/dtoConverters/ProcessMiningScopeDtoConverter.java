// Stand-in for the host platform's mining scope DTO converter, written from the project's callers.
package com.torneno.processHq.dtoConverters;

import com.torneno.processHq.persistence.entities.MiningScope;
import com.torneno.type.cdt.value.ProcessMiningScopeDto;

/** Turns a KPI's mining scope into the DTO expressions see. */
public class ProcessMiningScopeDtoConverter {

  /** A KPI without a scope (it covers its whole process) gives a DTO whose fields are all null. */
  public ProcessMiningScopeDto convertToDtoFromScope(MiningScope scope) {
    ProcessMiningScopeDto dto = new ProcessMiningScopeDto();
    if (scope != null) {
      dto.setId(scope.getId());
      dto.setUuid(scope.getUuid());
      dto.setName(scope.getName());
      dto.setMiningProcessId(scope.getMiningProcess() == null ? null : scope.getMiningProcess().getId());
    }
    return dto;
  }
}
