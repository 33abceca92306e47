/*
 * Exposes an expression function that records that the current effective user viewed an object,
 * given by the required objectUuid and objectType keywords. objectType is resolved to a
 * RecentlyViewedType constant first. The effective username is then read from the context, and
 * only after that is the service's create called. Every failure path logs and returns FALSE
 * instead of throwing, and TRUE means the entry was created.
 */
package com.torneno.enduserreporting.fn;

import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.fn.KeywordedFunctionHelper;
import com.torneno.core.expr.portable.Value;
import com.torneno.enduserreporting.persistence.RecentlyViewedType;
import com.torneno.enduserreporting.service.SsaRecentlyViewedService;

import org.apache.log4j.Logger;

public class WriteRecentlyViewedObjectForUserFunction extends Function {

  private static final Logger LOG = Logger.getLogger(WriteRecentlyViewedObjectForUserFunction.class);
  public static final String FN_NAME = "ssa_writeRecentlyViewedForUser";
  public static final Id FN_ID = new Id(Domain.SYS, FN_NAME);
  private static final String OBJECT_UUID = "objectUuid";
  private static final String OBJECT_TYPE = "objectType";

  /**
   * transient keeps the service and the helper out of Java serialization of the function object.
   */
  private final transient SsaRecentlyViewedService recentlyViewedService;
  private final transient KeywordedFunctionHelper keywordedFunctionHelper;

  public WriteRecentlyViewedObjectForUserFunction(SsaRecentlyViewedService recentlyViewedService) {
    this.recentlyViewedService = recentlyViewedService;
    // Built in the constructor after the service is assigned; both keywords must be supplied and
    // must be non-null.
    keywordedFunctionHelper = KeywordedFunctionHelper.builder()
        .requiredNotNull(OBJECT_UUID)
        .requiredNotNull(OBJECT_TYPE)
        .build(this);
  }

  @Override
  public Value eval(EvalPath evalPath, Value args[], AppianScriptContext context) throws ScriptException {
    KeywordedFunctionHelper.KeywordedParamMap keywordedParamMap = keywordedFunctionHelper.toKeywordedMap(args);
    String objectUuid = keywordedParamMap.getString(OBJECT_UUID);
    String objectType = keywordedParamMap.getString(OBJECT_TYPE);
    RecentlyViewedType recentlyViewedType;

    // objectType should map to an object in RecentlyViewedType enum
    try {
      // Enum.valueOf needs the exact constant name, including case; any other string lands in the
      // catch below.
      recentlyViewedType = RecentlyViewedType.valueOf(objectType);
    } catch (IllegalArgumentException e) {
      // An unknown type is logged at debug level only, unlike the error-level logging of the later
      // failures.
      LOG.debug("Could not create recently viewed for type " + objectType + " with uuid " + objectUuid);
      return Value.FALSE;
    }

    // Checked after the type, so a bad type returns FALSE even when no user is present.
    String effectiveUsername = context.getEffectiveUsername();
    if (effectiveUsername != null) {
      try {
        this.recentlyViewedService.create(objectUuid, recentlyViewedType, effectiveUsername);
      } catch (Exception e) {
        LOG.error("Could not create recently viewed for " + recentlyViewedType + " with uuid " + objectUuid, e);
        return Value.FALSE;
      }
    } else {
      LOG.error("Could not create recently viewed - No user found for execution of createRecentlyViewed");
      return Value.FALSE;
    }

    return Value.TRUE;
  }
}
