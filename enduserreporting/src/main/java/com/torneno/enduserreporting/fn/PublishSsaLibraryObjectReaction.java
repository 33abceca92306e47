/*
 * Provides a reaction, registered under the key ssa.libraryObject.publish, that publishes or
 * unpublishes a library object through the service and reports the outcome as a boolean Value
 * rather than throwing.
 */
package com.torneno.enduserreporting.fn;

import com.torneno.core.expr.exceptions.ParameterCountException;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.reaction.ReactionFunction;
import com.torneno.core.util.PortablePreconditions;
import com.torneno.enduserreporting.service.SsaLibraryObjectService;

import org.apache.log4j.Logger;

public class PublishSsaLibraryObjectReaction implements ReactionFunction {

  private static final String REACTION_KEY = "ssa.libraryObject.publish";
  private static final Logger LOG = Logger.getLogger(PublishSsaLibraryObjectReaction.class);
  private final SsaLibraryObjectService ssaLibraryObjectService;

  public PublishSsaLibraryObjectReaction(SsaLibraryObjectService ssaLibraryObjectService) {
    PortablePreconditions.checkNotNull(ssaLibraryObjectService);
    this.ssaLibraryObjectService = ssaLibraryObjectService;
  }

  @Override
  public String getKey() {
    return REACTION_KEY;
  }

  /**
   * Publishes or unpublishes the SsaObject by uuid
   * @param args Assumed to be String objectUuid&nbsp;
   *             Integer publish &nbsp; &nbsp; (1 to publish)
   * @return TRUE if success, FALSE if error
   */
  @Override
  public Value activate(Value[] args) {
    // Exactly two arguments are accepted, and this check runs before either argument is read.
    ParameterCountException.check(args, 2, 2);
    // Both casts sit outside the try block, so a wrong argument type is not converted into FALSE.
    String objectUuid = (String) (args[0].getRuntimeValue().getValue());
    // Only the integer 1 publishes; 0 or any other number, such as 2, unpublishes.
    Boolean publish = ((Integer) args[1].getRuntimeValue().getValue()) == 1;
    try {
      ssaLibraryObjectService.publish(objectUuid, publish);
    } catch (Exception e) {
      LOG.debug("An error occurred while publishing report or dashboard with uuid: " + objectUuid, e);
      return Value.FALSE;
    }
    return Value.TRUE;
  }

}
