/*
 * Provides a reaction, under the key shareSsaObjectWithPhq, that shares or unshares a library
 * object with Phq through the service and returns TRUE or FALSE instead of propagating service
 * errors.
 */
package com.torneno.enduserreporting.fn;

import com.torneno.core.expr.exceptions.ParameterCountException;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.reaction.ReactionFunction;
import com.torneno.core.util.PortablePreconditions;
import com.torneno.enduserreporting.service.SsaLibraryObjectService;

import org.apache.log4j.Logger;

public class ShareWithPhqSsaLibraryObjectReaction implements ReactionFunction {

  private static final String REACTION_KEY = "shareSsaObjectWithPhq";
  private static final Logger LOG = Logger.getLogger(ShareWithPhqSsaLibraryObjectReaction.class);
  private final SsaLibraryObjectService ssaLibraryObjectService;

  public ShareWithPhqSsaLibraryObjectReaction(SsaLibraryObjectService ssaLibraryObjectService) {
    PortablePreconditions.checkNotNull(ssaLibraryObjectService);
    this.ssaLibraryObjectService = ssaLibraryObjectService;
  }

  @Override
  public String getKey() {
    return REACTION_KEY;
  }

  /**
   * Shares or unshares a report or dashboard with Phq.
   * @param args Assumed to be String objectUuid&nbsp;
   *             Integer share (1 to share)
   * @return TRUE if success, FALSE if error
   */
  @Override
  public Value activate(Value[] args) {
    // The argument count is checked before anything is read; any count other than two is rejected
    // here.
    ParameterCountException.check(args, 2, 2);
    // The casts happen before the try block, so a wrongly typed argument is not turned into FALSE.
    String objectUuid = (String) (args[0].getRuntimeValue().getValue());
    // Only the integer 1 shares; every other value, including 0, unshares.
    boolean share = ((Integer) args[1].getRuntimeValue().getValue()) == 1;
    try {
      ssaLibraryObjectService.shareWithPhq(objectUuid, share);
    } catch (Exception e) {
      LOG.debug("An error occurred while sharing the report or dashboard with uuid: " + objectUuid, e);
      return Value.FALSE;
    }
    return Value.TRUE;
  }

}
