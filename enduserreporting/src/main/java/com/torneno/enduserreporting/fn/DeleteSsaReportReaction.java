/*
 * Handles the ssa.report.delete reaction. The first argument is read as a report uuid and passed
 * to the report service. The outcome comes back as a boolean value rather than as an exception.
 */
package com.torneno.enduserreporting.fn;

import com.torneno.core.expr.exceptions.ParameterCountException;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.reaction.ReactionFunction;
import com.torneno.core.util.PortablePreconditions;
import com.torneno.enduserreporting.service.SsaReportService;

import org.apache.log4j.Logger;

/**
 * {@code ssa.report.delete}
 * Delete an existing self-service analytics report
 */
public class DeleteSsaReportReaction implements ReactionFunction {

  private static final String REACTION_KEY = "ssa.report.delete";
  private final SsaReportService ssaReportService;
  private static final Logger LOG = Logger.getLogger(DeleteSsaReportReaction.class);

  public DeleteSsaReportReaction(SsaReportService ssaReportService) {
    PortablePreconditions.checkNotNull(ssaReportService);
    this.ssaReportService = ssaReportService;
  }

  @Override
  public String getKey() {
    return REACTION_KEY;
  }

  @Override
  public Value activate(Value[] value) {
    // Accepts one or two arguments, but only the first is ever read.
    ParameterCountException.check(value, 1, 2);
    String reportUuid = (String) value[0].getRuntimeValue().getValue();

    // Any exception from the service is logged at debug level with only its message and turned
    // into FALSE. Callers see a failure only through the return value.
    try {
      ssaReportService.delete(reportUuid);
    } catch (Exception e) {
      LOG.debug("An error occurred while deleting report with uuid: " + reportUuid + "\n" + e.getMessage());
      return Value.FALSE;
    }
    return Value.TRUE;
  }
}
