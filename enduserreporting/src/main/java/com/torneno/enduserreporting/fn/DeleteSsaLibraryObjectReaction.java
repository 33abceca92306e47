/*
 * Deletes one report or dashboard by uuid and reports the outcome as a boolean value: TRUE when
 * the service call returns normally, FALSE when it throws.
 */
package com.torneno.enduserreporting.fn;

import com.torneno.core.expr.exceptions.ParameterCountException;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.reaction.ReactionFunction;
import com.torneno.core.util.PortablePreconditions;
import com.torneno.enduserreporting.service.SsaLibraryObjectService;

import org.apache.log4j.Logger;

public class  DeleteSsaLibraryObjectReaction implements ReactionFunction {
    private static final String REACTION_KEY = "ssa.libraryObject.delete";

    private final SsaLibraryObjectService ssaLibraryObjectService;
    private static final Logger LOG = Logger.getLogger(DeleteSsaLibraryObjectReaction.class);

    public DeleteSsaLibraryObjectReaction(final SsaLibraryObjectService ssaLibraryObjectService) {
        // Rejects a null service when the reaction is built, not when it is first called.
        PortablePreconditions.checkNotNull(ssaLibraryObjectService);
        this.ssaLibraryObjectService = ssaLibraryObjectService;
    }

    @Override
    public String getKey() {
        return REACTION_KEY;
    }

    @Override
    public Value activate(Value[] args) {
        // Accepts one or two arguments; only the first is read, so a second one has no effect.
        ParameterCountException.check(args, 1, 2);
        // The first argument's runtime value is cast to String, so a non-text argument throws
        // ClassCastException here, outside the try.
        String objectUuid = (String) args[0].getRuntimeValue().getValue();

        try {
            ssaLibraryObjectService.delete(objectUuid);
        } catch (Exception e) {
            // Every exception from delete is turned into FALSE, with the cause logged only at
            // debug level.
            LOG.debug("An error occurred while deleting report or dashboard with uuid: " + objectUuid, e);
            return Value.FALSE;
        }

        return Value.TRUE;
    }
}
