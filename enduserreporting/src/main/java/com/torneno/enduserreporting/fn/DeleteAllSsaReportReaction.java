/*
 * Handles the ssa.report.deleteAll reaction by calling the report service's deleteAll. No
 * arguments are read. Any exception from the service reaches the caller, and a null value is
 * returned on success.
 */
package com.torneno.enduserreporting.fn;

import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.reaction.ReactionFunction;
import com.torneno.enduserreporting.service.SsaReportService;

/**
 * {@code ssa.report.deleteAll}
 * Delete all self-service analytics reports
 */
public class DeleteAllSsaReportReaction implements ReactionFunction {

  private static final String REACTION_KEY = "ssa.report.deleteAll";
  private final SsaReportService ssaReportService;

  public DeleteAllSsaReportReaction(SsaReportService ssaReportService) {
    this.ssaReportService = ssaReportService;
  }

  @Override
  public String getKey() {
    return REACTION_KEY;
  }

  @Override
  public Value activate(Value[] args) {
    ssaReportService.deleteAll();
    return Type.NULL.nullValue();
  }

}
