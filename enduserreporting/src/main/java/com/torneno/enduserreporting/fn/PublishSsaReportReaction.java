/*
 * Handles the ssa.report.publish reaction. It takes a report uuid and a flag and forwards them to
 * the report service's publish. It returns TRUE on success, or FALSE when the service throws.
 */
package com.torneno.enduserreporting.fn;

import com.torneno.core.expr.exceptions.ParameterCountException;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.reaction.ReactionFunction;
import com.torneno.core.util.PortablePreconditions;
import com.torneno.enduserreporting.service.SsaReportService;

import org.apache.log4j.Logger;

/**
 * {@code ssa.report.publish}
 * Publish/unpublish self-service analytics report
 */
public class PublishSsaReportReaction implements ReactionFunction {

  private static final String REACTION_KEY = "ssa.report.publish";
  private final SsaReportService ssaReportService;
  private static final Logger LOG = Logger.getLogger(PublishSsaReportReaction.class);

  public PublishSsaReportReaction(SsaReportService ssaReportService) {
    PortablePreconditions.checkNotNull(ssaReportService);
    this.ssaReportService = ssaReportService;
  }

  @Override
  public String getKey() {
    return REACTION_KEY;
  }

  @Override
  public Value activate(Value[] value) {
    // Exactly two arguments are required: the uuid, then the flag.
    ParameterCountException.check(value, 2, 2);
    String reportUuid = (String) value[0].getRuntimeValue().getValue();
    // The flag's runtime value must be an integer. 1 publishes, and any other number, such as 0 or
    // 2, unpublishes.
    Boolean publish = (int)value[1].getRuntimeValue().getValue() == 1 ? Boolean.TRUE : Boolean.FALSE;

    try {
      ssaReportService.publish(reportUuid, publish);
    } catch (Exception e) {
      // Unlike the delete reaction, the exception itself is passed to the logger, so its stack
      // trace is kept at debug level.
      LOG.debug("An error occurred while publishing report with uuid: " + reportUuid, e);
      return Value.FALSE;
    }
    return Value.TRUE;
  }
}
