/*
 * Converts report library objects into dictionaries for expressions and adds availability flags to
 * each one. It first gathers the distinct record type UUIDs of all reports. It then makes one
 * replica-metadata lookup and one record-type lookup for that set, instead of looking them up per
 * report. Each report is then checked against two sets: record types with an invalid replica and
 * record types that are visible in the data fabric. The flags isReplicaValid,
 * isRecordTypeAccessible and isDisabled come from those two sets.
 */
package com.torneno.analyticslibrary;

import com.torneno.core.Constants;
import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.type.Cast;
import com.torneno.core.util.FluentImmutableDictionary;
import com.torneno.record.domain.ReadOnlyReplicaMetadata;
import com.torneno.record.domain.RecordTypeUniqueIdentifier;
import com.torneno.record.domain.SupportsReadOnlyReplicatedRecordType;
import com.torneno.record.service.ReplicaMetadataService;
import com.torneno.record.service.ReplicatedRecordTypeLookup;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public class AnalyticsLibraryObjectConverterImpl implements AnalyticsLibraryObjectConverter {

    private final ReplicaMetadataService replicaMetadataService;
    private final ReplicatedRecordTypeLookup recordTypeLookup;

    public AnalyticsLibraryObjectConverterImpl(ReplicaMetadataService replicaMetadataService,
            ReplicatedRecordTypeLookup recordTypeLookup) {
        this.replicaMetadataService = replicaMetadataService;
        this.recordTypeLookup = recordTypeLookup;
    }

    @Override
    public ImmutableDictionary[] convertToDictionaryArray(List<AnalyticsLibraryObject> allReports) {
        // The Set removes duplicates, so ten reports on one record type cause a single UUID
        // lookup.
        final Set<String> recordTypeUuids = allReports.stream()
                .map(AnalyticsLibraryObject::getRecordTypeUuid)
                .collect(Collectors.toSet());

        final List<ReadOnlyReplicaMetadata> replicaMetadataForUuids = replicaMetadataService.getReplicaMetadata(recordTypeUuids);

        // Holds the UUIDs whose replicas the service reports as invalid. A UUID absent from this
        // set counts as valid.
        final Set<String> recordTypesWithInvalidReplica = replicaMetadataService.getInvalidReplicasFromAds(replicaMetadataForUuids).stream()
                .map(invalidReplica -> invalidReplica.getRecordTypeUuid())
                .collect(Collectors.toSet());

        // Only types that the lookup returns and that are visible in the data fabric count as
        // accessible. A UUID the lookup does not return is therefore treated as inaccessible.
        final Set<String> availableRecordTypeUuids = recordTypeLookup.getByUuids_readOnly(recordTypeUuids).stream()
                .filter(SupportsReadOnlyReplicatedRecordType::getIsVisibleInDataFabric)
                .map(RecordTypeUniqueIdentifier::getUuid)
                .collect(Collectors.toSet());

        return allReports.stream()
                .map(reportCfg -> {
                    final boolean isReplicaValid = !recordTypesWithInvalidReplica.contains(reportCfg.getRecordTypeUuid());
                    final boolean isRecordTypeAccessible = availableRecordTypeUuids.contains(reportCfg.getRecordTypeUuid());
                    return FluentImmutableDictionary
                            .create()
                            .put("id", Type.INTEGER.valueOf(reportCfg.getId().intValue()))
                            .put("uuid", Type.STRING.valueOf(reportCfg.getUuid()))
                            .put("type", Type.STRING.valueOf(reportCfg.getType().toString()))
                            .put("name", Type.STRING.valueOf(reportCfg.getName()))
                            .put("description", Type.STRING.valueOf(reportCfg.getDescription()))
                            .put("createdBy", Type.STRING.valueOf(reportCfg.getCreatedByUsername()))
                            .put("updatedBy", Type.STRING.valueOf(reportCfg.getUpdatedByUsername()))
                            .put("updatedTs", Type.TIMESTAMP.valueOf(Cast.toKTimestamp(reportCfg.getLastUpdatedTs())))
                            .put("isPublished", Type.BOOLEAN.valueOf(reportCfg.getIsPublished() ? Constants.BOOLEAN_TRUE : Constants.BOOLEAN_FALSE))
                            .put("componentName", Type.STRING.valueOf(reportCfg.getSelectedComponent().getComponentName()))
                            .put("isReplicaValid", Type.BOOLEAN.valueOf(isReplicaValid ? Constants.BOOLEAN_TRUE : Constants.BOOLEAN_FALSE))
                            .put("isRecordTypeAccessible", Type.BOOLEAN.valueOf(isRecordTypeAccessible ? Constants.BOOLEAN_TRUE : Constants.BOOLEAN_FALSE))
                            .put("isDisabled", Type.BOOLEAN.valueOf(isReplicaValid && isRecordTypeAccessible ? Constants.BOOLEAN_FALSE : Constants.BOOLEAN_TRUE))
                            .toImmutableDictionary();
                }).toArray(ImmutableDictionary[]::new);
    }
}
