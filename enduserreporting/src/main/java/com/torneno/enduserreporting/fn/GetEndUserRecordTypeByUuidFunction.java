/*
 * Looks up one end-user record type by uuid and returns a dictionary that describes it for
 * display. createSourceInfo builds the source fields first: source type, source name, an absolute
 * icon image URI and a localized caption. createRecordTypeInfo then copies those fields and adds
 * the record type's own fields: uuid, description, names, deduplicated related uuids, counts and
 * replica validity. Synced-data validity is checked once per helper, so it is queried twice per
 * call. While the data is invalid, both the isReplicaValid flag and the icon image are affected.
 */
package com.torneno.enduserreporting.fn;

import com.torneno.core.Constants;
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
import com.torneno.enduserreporting.records.EndUserRecordType;
import com.torneno.enduserreporting.records.SelfServiceAnalyticsRecordLookup;
import com.torneno.processHq.branding.ProcessHqBrandingFacade;
import com.torneno.record.data.recordloaders.SyncedDataValidityHelper;
import com.torneno.record.sources.icons.RecordSourceIconProvider;
import com.torneno.record.sources.icons.RecordSourceIconProviderProvider;
import com.torneno.record.sources.icons.RecordSourceNameProvider;
import com.torneno.record.sources.icons.SourceIcon;
import com.torneno.record.sources.icons.UnavailableSourceIcon;
import com.torneno.services.spring.ServiceContextProvider;

import java.util.Arrays;

public class GetEndUserRecordTypeByUuidFunction extends Function  {

    private static final long serialVersionUID = 1L;

    public static final Id FN_ID = new Id(Domain.SYS, "getEndUserRecordTypeByUuid");

    private static final String PARAM_UUID = "uuid";

    /**
     * Captured once in the constructor and prefixed to relative icon URIs by plain string
     * concatenation, with no separator added.
     */
    private final String baseUri;

    private final transient SelfServiceAnalyticsRecordLookup ssaRecordTypeLookup;

    private final transient SyncedDataValidityHelper syncedDataValidityHelper;

    private final transient ProcessHqBrandingFacade processHqBrandingFacade;

    private final transient RecordSourceIconProviderProvider recordSourceIconProviderProvider;

    private final transient RecordSourceNameProvider recordSourceNameProvider;

    private final transient ServiceContextProvider serviceContextProvider;

    /**
     * The uuid must be passed but may be null; it goes unchanged to the lookup.
     */
    private final transient KeywordedFunctionHelper functionHelper = KeywordedFunctionHelper.builder()
            .requiredNullable(PARAM_UUID)
            .build(this);

    public GetEndUserRecordTypeByUuidFunction(SettingsProvider settingsProvider,
                                              SelfServiceAnalyticsRecordLookup ssaRecordTypeLookup,
                                              SyncedDataValidityHelper syncedDataValidityHelper,
                                              ProcessHqBrandingFacade processHqBrandingFacade,
                                              RecordSourceIconProviderProvider recordSourceIconProviderProvider,
                                              RecordSourceNameProvider recordSourceNameProvider,
                                              ServiceContextProvider serviceContextProvider) {
        // The base URI is read at construction time, so this instance keeps whatever value the
        // settings held then.
        this.baseUri = settingsProvider.getSuiteBaseUri();
        this.ssaRecordTypeLookup = ssaRecordTypeLookup;
        this.syncedDataValidityHelper = syncedDataValidityHelper;
        this.processHqBrandingFacade = processHqBrandingFacade;
        this.recordSourceIconProviderProvider = recordSourceIconProviderProvider;
        this.recordSourceNameProvider = recordSourceNameProvider;
        this.serviceContextProvider = serviceContextProvider;
    }

    @Override
    public Value eval(EvalPath evalPath, Value[] values, AppianScriptContext appianScriptContext) throws ScriptException {
        KeywordedFunctionHelper.KeywordedParamMap keywordedParamMap = functionHelper.toKeywordedMap(values);
        String uuid = keywordedParamMap.getString(PARAM_UUID);
        EndUserRecordType recordType = ssaRecordTypeLookup.getEndUserRecordTypeByUuid(uuid);
        // The lookup result is turned into a fluent dictionary and then into the returned value.
        return createRecordTypeInfo(recordType).toValue();
    }

    private FluentImmutableDictionary createRecordTypeInfo(EndUserRecordType endUserRecordType) {
        ImmutableDictionary sourceInfo = createSourceInfo(endUserRecordType);
        // The validity check is converted into the platform's boolean value form through the
        // shared true and false constants.
        Value<Integer> isReplicaValid = syncedDataValidityHelper.isValid(
                endUserRecordType.getUuid())
                ? Type.BOOLEAN.valueOf(Constants.BOOLEAN_TRUE)
                : Type.BOOLEAN.valueOf(Constants.BOOLEAN_FALSE);

        // distinct on this ordered stream keeps the first occurrence of each uuid in its original
        // position: [a, b, a, c] becomes [a, b, c].
        String[] distinctRecordTypeUuids = Arrays.stream(endUserRecordType.getRelatedRecordTypeUuids()).distinct().toArray(String[]::new);

        // Starting from the source-info dictionary puts the source keys into the result next to
        // the record type keys added here.
        return FluentImmutableDictionary.fromExistingImmutableDictionary(sourceInfo)
                .put("uuid", Type.STRING.valueOf(endUserRecordType.getUuid()))
                .put("description", Type.STRING.valueOf(endUserRecordType.getDescription()))
                .put("pluralName", Type.STRING.valueOf(endUserRecordType.getPluralName()))
                .put("relatedRecordTypeUuids", Type.LIST_OF_STRING.valueOf(distinctRecordTypeUuids))
                .put("relatedRecordCount", Type.INTEGER.valueOf(endUserRecordType.getRelatedRecordCount()))
                .put("replicaRowCount", Type.INTEGER.valueOf(endUserRecordType.getReplicaRowCount()))
                .put("displayName", Type.STRING.valueOf(endUserRecordType.getDisplayName()))
                .put("isReplicaValid", isReplicaValid)
                ;
    }

    private ImmutableDictionary createSourceInfo(EndUserRecordType endUserRecordType) {
        // The icon provider is chosen from the record type uuid, its source type and its source
        // uuid together.
        RecordSourceIconProvider recordSourceIconProvider = recordSourceIconProviderProvider.getRecordSourceIconProvider(
                endUserRecordType.getUuid(),
                endUserRecordType.getSourceType(),
                endUserRecordType.getSourceUuid()
        );
        SourceIcon sourceIcon = recordSourceIconProvider.get(
                endUserRecordType.getSourceUuid(),
                true
        );
        // The dark-theme flag selects the URI variant for both the real icon and the unavailable
        // icon.
        boolean isPhqDarkThemeEnabled = processHqBrandingFacade.shouldUseDarkThemeForPhq();
        // When synced data is not valid, the image switches to the unavailable icon. The source
        // name and caption below still come from the resolved sourceIcon, so only the image
        // changes.
        Value<String> sourceIconImageUri = syncedDataValidityHelper.isValid(
                endUserRecordType.getUuid())
                ? Type.STRING.valueOf(baseUri + sourceIcon.getUri(isPhqDarkThemeEnabled))
                : Type.STRING.valueOf(baseUri + UnavailableSourceIcon.getInstance().getUri(isPhqDarkThemeEnabled))
                ;
        return FluentImmutableDictionary.create()
                .put("sourceType", Type.STRING.valueOf(endUserRecordType.getSourceType().getText()))
                .put("sourceName", Type.STRING.valueOf(recordSourceNameProvider.getSourceNameForIcon(sourceIcon)))
                .put("sourceIconImage", sourceIconImageUri)
                .put("sourceIconCaption", Type.STRING.valueOf(sourceIcon.getCaption(serviceContextProvider.get().getLocale())))
                .toImmutableDictionary();
    }
}
