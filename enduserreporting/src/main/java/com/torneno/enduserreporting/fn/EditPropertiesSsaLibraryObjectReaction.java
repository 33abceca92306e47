/*
 * Exposes a reaction, registered under a fixed key, that changes the name and description of a
 * library object through the injected service. activate takes three positional string arguments
 * (uuid, name, description), forwards them in that order to editProperties, and reports the
 * outcome as a boolean value rather than propagating service exceptions.
 */
package com.torneno.enduserreporting.fn;

import com.torneno.core.expr.exceptions.ParameterCountException;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.reaction.ReactionFunction;
import com.torneno.core.util.PortablePreconditions;
import com.torneno.enduserreporting.service.SsaLibraryObjectService;

import org.apache.log4j.Logger;

public class EditPropertiesSsaLibraryObjectReaction implements ReactionFunction {

  private static final String REACTION_KEY = "ssa.libraryObject.editProperties";

  private final SsaLibraryObjectService ssaLibraryObjectService;

  private static final Logger LOG = Logger.getLogger(EditPropertiesSsaLibraryObjectReaction.class);

  public EditPropertiesSsaLibraryObjectReaction(final SsaLibraryObjectService ssaLibraryObjectService) {
    // Rejecting a null service here lets activate call it without its own null check.
    PortablePreconditions.checkNotNull(ssaLibraryObjectService);

    this.ssaLibraryObjectService = ssaLibraryObjectService;
  }

  @Override
  public String getKey() {
    return REACTION_KEY;
  }

  @Override
  public Value activate(Value[] value) {
    // With minimum and maximum both 3, any other argument count is rejected before the casts below
    // index into the array.
    ParameterCountException.check(value, 3, 3);
    String objectUuid = (String) value[0].getRuntimeValue().getValue();
    String name = (String) value[1].getRuntimeValue().getValue();
    String description = (String) value[2].getRuntimeValue().getValue();

    try {
      ssaLibraryObjectService.editProperties(objectUuid, name, description);
    } catch (Exception e) {
      LOG.debug("An error occurred while editing the name and description of the report or dashboard with uuid: " + objectUuid, e);
      return Value.FALSE;
    }
    return Value.TRUE;
  }
}
