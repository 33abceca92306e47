/*
 * Implements the SYS-domain expression function getRecordTypeSourceInfo, which takes a required,
 * non-null recordTypeUuid keyword and returns a map describing where that record type's data comes
 * from. The record type is read through the replicated lookup, and its source configuration
 * supplies the source type and source uuid. Those pick an icon provider and an icon, which give
 * the icon URI, display name and caption. The suite base URI is read once in the constructor and
 * prefixed to the icon path, and the dark-theme flag picks which icon URI is used. A record type
 * that cannot be found, or that the caller lacks privileges for, yields a null map instead of an
 * error.
 */
package com.torneno.enduserreporting.fn;

import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.fn.KeywordedFunctionHelper;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.portable.environment.SettingsProvider;
import com.torneno.core.util.FluentImmutableDictionary;
import com.torneno.exceptions.InsufficientPrivilegesException;
import com.torneno.exceptions.ObjectNotFoundException;
import com.torneno.processHq.branding.ProcessHqBrandingFacade;
import com.torneno.record.domain.SupportsReadOnlyReplicatedRecordType;
import com.torneno.record.service.ReplicatedRecordTypeLookup;
import com.torneno.record.sources.ReadOnlyRecordSource;
import com.torneno.record.sources.RecordSourceType;
import com.torneno.record.sources.icons.RecordSourceIconProvider;
import com.torneno.record.sources.icons.RecordSourceIconProviderProvider;
import com.torneno.record.sources.icons.RecordSourceNameProvider;
import com.torneno.record.sources.icons.SourceIcon;
import com.torneno.services.spring.ServiceContextProvider;

import org.apache.log4j.Logger;

@SuppressWarnings("squid:MaximumInheritanceDepth")
public class GetRecordTypeSourceInfoFunction extends Function {
  /**
   * Combined with the SYS domain to form FN_ID, the identifier under which the function is
   * registered.
   */
  private final static String FN_NAME = "getRecordTypeSourceInfo";
  private static final long serialVersionUID = 1L;

  public static final Id FN_ID = new Id(Domain.SYS, FN_NAME);

  /**
   * Keyword name of the only parameter this function reads.
   */
  private final static String RECORD_TYPE_UUID = "recordTypeUuid";

  private final transient ReplicatedRecordTypeLookup replicatedRecordTypeLookup;

  /**
   * Built from this during field initialisation and declares recordTypeUuid as required and
   * non-null for toKeywordedMap in eval.
   */
  private final transient KeywordedFunctionHelper functionHelper = KeywordedFunctionHelper
      .builder()
      .requiredNotNull(RECORD_TYPE_UUID)
      .build(this);

  private final transient RecordSourceIconProviderProvider recordSourceIconProviderProvider;
  private final transient RecordSourceNameProvider recordSourceNameProvider;
  /**
   * Holds the suite base URI captured at construction. Every returned icon URI starts with it, so
   * a settings change is not seen by an existing instance.
   */
  private String baseUri;
  private transient ServiceContextProvider serviceContextProvider;
   private final transient ProcessHqBrandingFacade processHqBrandingFacade;

  private static final Logger LOG = Logger.getLogger(GetRecordTypeSourceInfoFunction.class);

  public GetRecordTypeSourceInfoFunction(
      ReplicatedRecordTypeLookup replicatedRecordTypeLookup,
      RecordSourceIconProviderProvider recordSourceIconProviderProvider,
      RecordSourceNameProvider recordSourceNameProvider,
      SettingsProvider settingsProvider,
      ServiceContextProvider serviceContextProvider,
      ProcessHqBrandingFacade processHqBrandingFacade) {
    this.replicatedRecordTypeLookup = replicatedRecordTypeLookup;
    this.recordSourceIconProviderProvider = recordSourceIconProviderProvider;
    this.recordSourceNameProvider = recordSourceNameProvider;

    // Read once here rather than per call, so eval does no settings lookup.
    baseUri = settingsProvider.getSuiteBaseUri();
    this.serviceContextProvider = serviceContextProvider;
    this.processHqBrandingFacade = processHqBrandingFacade;
  }

  @Override
  @SuppressWarnings("resource")
  public Value eval(EvalPath evalPath,
      Value[] args,
      AppianScriptContext context) throws ScriptException {
    final KeywordedFunctionHelper.KeywordedParamMap keywordMap = functionHelper.toKeywordedMap(args);
    final String recordTypeUuid = keywordMap.getString(RECORD_TYPE_UUID);
    SupportsReadOnlyReplicatedRecordType recordType;
    try {
      // The read-only variant of the lookup is used because eval only reads the source
      // configuration.
      recordType = replicatedRecordTypeLookup.getByUuid_readOnly(recordTypeUuid);
    } catch (InsufficientPrivilegesException | ObjectNotFoundException e) {
      LOG.debug("Failed to retrieve record type to identify source for record type with uuid: "
          + recordTypeUuid, e);
      // Missing or inaccessible record types become a null map, logged only at debug level, so
      // callers must treat a null result as "no source info".
      return Type.MAP.nullValue();
    }

    ReadOnlyRecordSource recordSource = recordType.getSourceConfiguration();
    RecordSourceType sourceType = recordSource.getSourceType();

    // The provider depends on the record type uuid, the source type and the source uuid together.
    // Icon and name resolution therefore differ per source kind.
    RecordSourceIconProvider recordSourceIconProvider = recordSourceIconProviderProvider.getRecordSourceIconProvider(recordTypeUuid, sourceType,
        recordSource.getSourceUuid());
    SourceIcon sourceIcon = recordSourceIconProvider.get(recordSource.getSourceUuid(), true);
    // The Process HQ branding setting decides which of the icon's two URI variants is used.
    boolean isDarkThemeEnabled = processHqBrandingFacade.shouldUseDarkThemeForPhq();
    // Plain string concatenation with no separator added: base URI B and icon path P give exactly
    // B+P, so any slash between them must already be in one of the two parts.
    Value<String> sourceIconImageUri = Type.STRING.valueOf(baseUri + sourceIcon.getUri(isDarkThemeEnabled));    
    // The result map always has these four keys when a record type was found. Each value is built
    // as a string Value.
    ImmutableDictionary sourceInfo = FluentImmutableDictionary.create()
        .put("sourceType", Type.STRING.valueOf(sourceType.getText()))
        .put("sourceName", Type.STRING.valueOf(recordSourceNameProvider.getSourceNameForIcon(sourceIcon)))
        .put("sourceIconImage", sourceIconImageUri)
        .put("sourceIconCaption", Type.STRING.valueOf(sourceIcon.getCaption(serviceContextProvider.get().getLocale())))
        .toImmutableDictionary();

    return Type.MAP.valueOf(sourceInfo);
  }
}
