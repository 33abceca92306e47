/*
 * Provides a reaction, keyed setSsaLibraryObjectRoleMaps, that replaces the role map of a library
 * object. It reads one dictionary argument holding the object's uuid and an optional
 * roleMapEntries list. The security utilities build a RoleMap from the entries, and the map is
 * then handed to the service. A failure in either step returns FALSE.
 */
package com.torneno.enduserreporting.fn;

import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.data.Record;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.reaction.ReactionFunction;
import com.torneno.core.util.PortablePreconditions;
import com.torneno.enduserreporting.service.SsaLibraryObjectSecurityUtils;
import com.torneno.enduserreporting.service.SsaLibraryObjectService;
import com.torneno.security.acl.RoleMap;

import org.apache.log4j.Logger;

public class SetSsaLibraryObjectRoleMapsReaction implements ReactionFunction {

  /**
   * Keys looked up in the dictionary passed as the first argument.
   */
  static final String SSA_LIBRARY_OBJECT_UUID_PARAM = "uuid";
  static final String ROLE_MAP_ENTRIES_PARAM = "roleMapEntries";

  private static final Logger LOG = Logger.getLogger(SetSsaLibraryObjectRoleMapsReaction.class);
  private final SsaLibraryObjectService ssaLibraryObjectService;
  private final SsaLibraryObjectSecurityUtils ssaLibraryObjectSecurityUtils;

  public SetSsaLibraryObjectRoleMapsReaction(SsaLibraryObjectService ssaLibraryObjectService, SsaLibraryObjectSecurityUtils ssaLibraryObjectSecurityUtils) {
    PortablePreconditions.checkNotNull(ssaLibraryObjectService);
    this.ssaLibraryObjectService = ssaLibraryObjectService;
    this.ssaLibraryObjectSecurityUtils = ssaLibraryObjectSecurityUtils;
  }

  @Override
  public String getKey() {
    return "setSsaLibraryObjectRoleMaps";
  }

  @Override
  public Value activate(Value[] args) {
    // Only args[0] is read; further arguments are ignored and no argument count check is made.
    ImmutableDictionary argMap = (ImmutableDictionary) args[0].getValue();
    String ssaLibraryObjectUuid = argMap.get(SSA_LIBRARY_OBJECT_UUID_PARAM).getValue().toString();

    Value roleMapEntriesValue = argMap.get(ROLE_MAP_ENTRIES_PARAM);
    // Missing, null, or variant-typed entries become an empty array, so the role map is built from
    // no entries instead of failing on the cast; only a typed value is cast to Record[].
    Record[] roleMapEntries = (roleMapEntriesValue != null && !roleMapEntriesValue.isNull() && !roleMapEntriesValue.getType().isVariantOrListOfVariant()) ? (Record[]) roleMapEntriesValue.getRuntimeValue().getValue() : new Record[0];

    // buildRoleMap also runs inside the try, so entries it cannot handle end in FALSE instead of
    // an exception.
    try {
      RoleMap roleMap = ssaLibraryObjectSecurityUtils.buildRoleMap(roleMapEntries);
      ssaLibraryObjectService.setRoleMap(ssaLibraryObjectUuid, roleMap);
    } catch (Exception e) {
      LOG.debug("Error while setting the role map for ssa library object with uuid of " + ssaLibraryObjectUuid, e);
      return Value.FALSE;
    }
    return Value.TRUE;
  }
}
