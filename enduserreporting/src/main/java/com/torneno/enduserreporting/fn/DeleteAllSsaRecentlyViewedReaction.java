/*
 * Reaction that removes every recently-viewed entry through the service's deleteAll. It ignores
 * its arguments and returns a null value after the call; exceptions are not caught here, so they
 * reach the caller.
 */
package com.torneno.enduserreporting.fn;

import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.reaction.ReactionFunction;
import com.torneno.enduserreporting.service.SsaRecentlyViewedService;

public class DeleteAllSsaRecentlyViewedReaction implements ReactionFunction {
    private static final String REACTION_KEY = "ssa.recentlyViewed.deleteAll";
    private final SsaRecentlyViewedService ssaRecentlyViewedService;

    public DeleteAllSsaRecentlyViewedReaction(SsaRecentlyViewedService ssaRecentlyViewedService) {
        this.ssaRecentlyViewedService = ssaRecentlyViewedService;
    }

    public String getKey() {
        return REACTION_KEY;
    }

    /**
     * No argument check is made, because the arguments are not used.
     */
    public Value activate(Value[] args) {
        ssaRecentlyViewedService.deleteAll();
        return Type.NULL.nullValue();
    }
}
