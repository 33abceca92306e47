/*
 * Implements the SYS-domain function getSsaLibraryObjectRoleMaps, which takes one required,
 * non-null uuid keyword and returns that library object's role map as a value of the role map
 * definition CDT. The RoleMap is fetched from the library object service and converted by the
 * security utils into a definition record. That record is then wrapped in the type registered
 * under the CDT's qualified name. A missing object is logged at debug level and rethrown as a
 * RuntimeException with the original exception as its cause. The function declares itself
 * RDBMS-bound.
 */
package com.torneno.enduserreporting.fn;

import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.fn.KeywordedFunctionHelper;
import com.torneno.core.expr.fn.ResourceBoundCategory;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.portable.cdt.RoleMapDefinitionConstants;
import com.torneno.enduserreporting.service.SsaLibraryObjectSecurityUtils;
import com.torneno.enduserreporting.service.SsaLibraryObjectService;
import com.torneno.exceptions.ObjectNotFoundException;
import com.torneno.security.acl.RoleMap;

import org.apache.log4j.Logger;

public class GetSsaLibraryObjectRoleMapsFunction extends Function {

  private static final long serialVersionUID = 1L;
  private static final Logger LOG = Logger.getLogger(SetSsaLibraryObjectRoleMapsReaction.class);
  public static final Id FN_ID = new Id(Domain.SYS, "getSsaLibraryObjectRoleMaps");

  /**
   * Keyword name of the single parameter. It is package-private, unlike the other constants.
   */
  static final String SSA_LIBRARY_OBJECT_UUID_PARAM = "uuid";

  private final transient SsaLibraryObjectSecurityUtils ssaLibraryObjectSecurityUtils;
  private final transient SsaLibraryObjectService ssaLibraryObjectService;

  private final transient KeywordedFunctionHelper keywordHelper = KeywordedFunctionHelper.builder()
      .requiredNotNull(SSA_LIBRARY_OBJECT_UUID_PARAM)
      .build(this);

  public GetSsaLibraryObjectRoleMapsFunction(SsaLibraryObjectService ssaLibraryObjectService,
                                             SsaLibraryObjectSecurityUtils ssaLibraryObjectSecurityUtils) {
    this.ssaLibraryObjectService = ssaLibraryObjectService;
    this.ssaLibraryObjectSecurityUtils = ssaLibraryObjectSecurityUtils;
  }

  @Override
  public Value eval(EvalPath evalPath, Value[] args, AppianScriptContext context) throws ScriptException {
    check(args, 1, 1);
    KeywordedFunctionHelper.KeywordedParamMap params = keywordHelper.toKeywordedMap(args);
    // Converts the raw Value with toString rather than getString, so the uuid is whatever text the
    // Value's toString produces.
    String uuid = params.get(SSA_LIBRARY_OBJECT_UUID_PARAM).toString();

    try {
      RoleMap ssaLibraryObjectRoleMap = ssaLibraryObjectService.getRoleMap(uuid);
      // The definition is turned into a Value and unwrapped to its underlying Record, so it can be
      // rewrapped below with the CDT type.
      com.torneno.core.data.Record roleMapDefinition = ssaLibraryObjectSecurityUtils.convertToRoleMapDefinition(ssaLibraryObjectRoleMap).toValue().getValue();
      // The type is looked up by the role map definition qualified name at each call, not cached.
      return Type.getType(RoleMapDefinitionConstants.QNAME).valueOf(roleMapDefinition);
    } catch (ObjectNotFoundException objectNotFoundException) {
      LOG.debug("Error while getting the role map for ssa library object with uuid of " + uuid, objectNotFoundException);
      // Unlike a null return, a missing object makes the expression fail, with the
      // ObjectNotFoundException kept as the cause.
      throw new RuntimeException("Error while getting the role map for ssa library object with uuid of " + uuid, objectNotFoundException);
    }
  }

  @Override
  public ResourceBoundCategory getResourceBoundCategory() {
    // Reports that evaluation of this function is bound by relational database access.
    return ResourceBoundCategory.RDBMS;
  }
}
