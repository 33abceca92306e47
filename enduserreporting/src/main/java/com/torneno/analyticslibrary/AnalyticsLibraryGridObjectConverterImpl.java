/*
 * Converts library object configurations into script dictionaries for the analytics grid, one per
 * object and in input order. convertToDictionaryArray first gathers the distinct record type uuids
 * of report objects. It makes one lookup for record types whose synced data is invalid and one for
 * record types available for analysis. createDictionaries then builds each dictionary, reading
 * both result sets for report objects. Every dictionary carries isDisabled, and report
 * dictionaries also get component and record-type status keys. The whole conversion runs inside a
 * debug tracing span.
 */
package com.torneno.analyticslibrary;

import com.torneno.core.Constants;
import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.type.Cast;
import com.torneno.core.util.FluentImmutableDictionary;
import com.torneno.enduserreporting.entities.SsaReportType;
import com.torneno.enduserreporting.persistence.SsaLibraryObjectCfg;
import com.torneno.enduserreporting.service.SsaLibraryObjectSecurityUtils;
import com.torneno.processhqrecord.service.ProcessHqRecordTypeService;
import com.torneno.record.data.recordloaders.SyncedDataValidityHelper;
import com.torneno.tracing.CloseableSpan;
import com.torneno.tracing.SafeTracer;
import com.google.common.collect.ImmutableSet;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public class AnalyticsLibraryGridObjectConverterImpl implements AnalyticsLibraryGridObjectConverter {
  private final SyncedDataValidityHelper syncedDataValidityHelper;
  private final ProcessHqRecordTypeService processHqRecordTypeService;
  private final SsaLibraryObjectSecurityUtils ssaLibraryObjectSecurityUtils;
  private final SafeTracer safeTracer;

  public AnalyticsLibraryGridObjectConverterImpl(
      SyncedDataValidityHelper syncedDataValidityHelper,
      ProcessHqRecordTypeService processHqRecordTypeService,
      SsaLibraryObjectSecurityUtils ssaLibraryObjectSecurityUtils,
      SafeTracer safeTracer) {
    this.syncedDataValidityHelper = syncedDataValidityHelper;
    this.processHqRecordTypeService = processHqRecordTypeService;
    this.ssaLibraryObjectSecurityUtils = ssaLibraryObjectSecurityUtils;
    this.safeTracer = safeTracer;
  }

  @Override
  public ImmutableDictionary[] convertToDictionaryArray(List<SsaLibraryObjectCfg> ssaLibraryObjectCfgs) {
    try (CloseableSpan span = safeTracer
        .createDebugCloseableSpan("AnalyticsLibraryGridObjectConverterImpl#convertToDictionaryArray")) {

      // Collecting into a set passes each uuid to the lookups only once, even when several reports
      // share a record type.
      Set<String> recordTypeUuids = ssaLibraryObjectCfgs.stream()
          .filter(ssaLibraryObjectCfg -> ssaLibraryObjectCfg.getObjectType() == SsaReportType.REPORT_TYPE)
          .map(SsaLibraryObjectCfg::getRecordTypeUuid)
          .collect(Collectors.toSet());

      // With no report objects, both lookups are skipped and empty sets are passed. No report then
      // reads those sets, because none is in the list.
      return createDictionaries(
          ssaLibraryObjectCfgs,
          recordTypeUuids.isEmpty() ? ImmutableSet.of() : syncedDataValidityHelper.findInvalid(recordTypeUuids),
          recordTypeUuids.isEmpty() ? ImmutableSet.of()
              : processHqRecordTypeService.getAnalyticsLibraryAvailableObjects(recordTypeUuids));
    }
  }

  /**
   * The first set holds record type uuids with invalid synced data. The second holds uuids
   * available for analysis. Both are only consulted for report objects.
   */
  private ImmutableDictionary[] createDictionaries(
      List<SsaLibraryObjectCfg> ssaLibraryObjectCfgs,
      Set<String> recordTypesWithInvalidSync,
      Set<String> governanceAvailableRecordTypeUuids) {
    return ssaLibraryObjectCfgs.stream()
        .map(objectCfg -> {
          // Boolean fields are mapped to Constants.BOOLEAN_TRUE or BOOLEAN_FALSE before being
          // wrapped as Type.BOOLEAN values. permissionLevel is computed per object by the security
          // utils.
          FluentImmutableDictionary dictionary = FluentImmutableDictionary.create()
              .put("id", Type.INTEGER.valueOf(objectCfg.getId().intValue()))
              .put("uuid", Type.STRING.valueOf(objectCfg.getUuid()))
              .put("objectType", Type.STRING.valueOf(objectCfg.getObjectType().getObjectTypeName()))
              .put("name", Type.STRING.valueOf(objectCfg.getName()))
              .put("description", Type.STRING.valueOf(objectCfg.getDescription()))
              .put("createdBy", Type.STRING.valueOf(objectCfg.getCreatedByUsername()))
              .put("updatedBy", Type.STRING.valueOf(objectCfg.getUpdatedByUsername()))
              .put("updatedTs", Type.TIMESTAMP.valueOf(Cast.toKTimestamp(objectCfg.getLastUpdatedTs())))
              .put("isPublished", Type.BOOLEAN.valueOf(objectCfg.getIsPublished() ? Constants.BOOLEAN_TRUE : Constants.BOOLEAN_FALSE))
              .put("isSharedWithPhq", Type.BOOLEAN.valueOf(objectCfg.getIsSharedWithPhq() ? Constants.BOOLEAN_TRUE : Constants.BOOLEAN_FALSE))
              .put("isShared", Type.BOOLEAN.valueOf(objectCfg.getIsShared() ? Constants.BOOLEAN_TRUE : Constants.BOOLEAN_FALSE))
              .put("permissionLevel", Type.STRING
                  .valueOf(ssaLibraryObjectSecurityUtils.getUserPermissionLevelForAnalyticsGrid(objectCfg)));

          if (objectCfg.getObjectType() == SsaReportType.REPORT_TYPE) {
            // A uuid counts as valid unless findInvalid returned it, so a uuid absent from both
            // sets is valid but not accessible.
            boolean isSyncValid = !recordTypesWithInvalidSync.contains(objectCfg.getRecordTypeUuid());
            boolean isRecordTypeAccessible = governanceAvailableRecordTypeUuids
                .contains(objectCfg.getRecordTypeUuid());
            // isDisabled is false only when both checks pass. For example, a valid replica (true)
            // with an inaccessible record type (false) gives isDisabled true.
            dictionary
                .put("componentName", Type.STRING.valueOf(objectCfg.getSelectedComponentName()))
                .put("isReplicaValid", Type.BOOLEAN.valueOf(isSyncValid ? Constants.BOOLEAN_TRUE : Constants.BOOLEAN_FALSE))
                .put("isRecordTypeAccessible", Type.BOOLEAN.valueOf(isRecordTypeAccessible ? Constants.BOOLEAN_TRUE : Constants.BOOLEAN_FALSE))
                .put("isDisabled", Type.BOOLEAN
                    .valueOf(isSyncValid && isRecordTypeAccessible ? Constants.BOOLEAN_FALSE : Constants.BOOLEAN_TRUE));

          } else {
            // Non-report objects are never disabled and get none of the three report-only keys.
            dictionary.put("isDisabled", Type.BOOLEAN.valueOf(Constants.BOOLEAN_FALSE));
          }

          return dictionary.toImmutableDictionary();
        }).toArray(ImmutableDictionary[]::new);
  }
}
