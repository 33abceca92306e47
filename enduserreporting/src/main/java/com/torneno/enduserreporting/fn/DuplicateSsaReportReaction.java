/*
 * Copies one report under a new name and description through the service's duplicate and returns
 * TRUE on success or FALSE when the service throws.
 */
package com.torneno.enduserreporting.fn;

import com.torneno.core.expr.exceptions.ParameterCountException;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.reaction.ReactionFunction;
import com.torneno.core.util.PortablePreconditions;
import com.torneno.enduserreporting.service.SsaLibraryObjectService;

import org.apache.log4j.Logger;

public class DuplicateSsaReportReaction implements ReactionFunction {
    private static final String REACTION_KEY = "ssa.report.duplicate";

    private final SsaLibraryObjectService ssaLibraryObjectService;
    private static final Logger LOG = Logger.getLogger(DuplicateSsaReportReaction.class);

    public DuplicateSsaReportReaction(final SsaLibraryObjectService ssaLibraryObjectService) {
        PortablePreconditions.checkNotNull(ssaLibraryObjectService);
        this.ssaLibraryObjectService = ssaLibraryObjectService;
    }

    @Override
    public String getKey() {
        return REACTION_KEY;
    }

    @Override
    public Value activate(Value[] args) {
        // Exactly three arguments are required, in the order report uuid, new name, new
        // description.
        ParameterCountException.check(args, 3, 3);
        // Each argument is cast to String before the try, so a non-text value throws
        // ClassCastException instead of returning FALSE.
        String reportUuid = (String) args[0].getRuntimeValue().getValue();
        String name = (String) args[1].getRuntimeValue().getValue();
        String description = (String) args[2].getRuntimeValue().getValue();

        try {
            ssaLibraryObjectService.duplicate(reportUuid, name, description);
        } catch (Exception e) {
            LOG.debug("An error occurred while publishing report with uuid: " + reportUuid, e);
            // Every exception from duplicate becomes FALSE; the cause appears only in the debug
            // log.
            return Value.FALSE;
        }

        return Value.TRUE;
    }
}
