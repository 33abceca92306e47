/*
 * Reaction that removes every library object through the service's deleteAll. It ignores its
 * arguments and returns a null value when the call completes; exceptions from the service
 * propagate to the caller.
 */
package com.torneno.enduserreporting.fn;

import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.reaction.ReactionFunction;
import com.torneno.enduserreporting.service.SsaLibraryObjectService;

public class DeleteAllSsaLibraryObjectsReaction implements ReactionFunction {
    private static final String REACTION_KEY = "ssa.libraryObject.deleteAll";
    private final SsaLibraryObjectService ssaLibraryObjectService;

    public DeleteAllSsaLibraryObjectsReaction(SsaLibraryObjectService ssaLibraryObjectService) {
        this.ssaLibraryObjectService = ssaLibraryObjectService;
    }

    public String getKey() {
        return REACTION_KEY;
    }

    /**
     * args is never read, so any number of arguments, including none, is accepted.
     */
    public Value activate(Value[] args) {
        ssaLibraryObjectService.deleteAll();
        return Type.NULL.nullValue();
    }
}
