/*
 * Answers the record-type catalog questions for the current user, read from the DaoContext's
 * security context on each call. The list goes through EndUserRecordQuery, and the count reruns
 * the list unpaged and takes its size. The single record type and the source metadata are native
 * SQL built from getStandardFilters and getSecurityFilter. setStandardParameters and
 * setSecurityParameters then bind those filters' named parameters, branching on the same flags,
 * since every bound name must appear in the SQL and every name in the SQL must be bound.
 */
package com.torneno.enduserreporting.persistence;

import com.torneno.enduserreporting.records.EndUserRecordType;
import com.torneno.enduserreporting.records.SelfServiceAnalyticsRecordLookup;
import com.torneno.rdbms.hb.DaoContext;
import com.torneno.record.domain.RecordTypeDefinition;
import com.torneno.record.domain.RecordTypeEnabledFeatures;
import com.torneno.record.relatedrecords.RelationshipType;
import com.torneno.record.replicaloadevent.ReplicaLoadEventStatus;
import com.torneno.security.acl.Role;
import com.torneno.security.acl.Roles;
import com.torneno.security.auth.SecurityContext;
import com.torneno.suiteapi.common.paging.PagingInfo;
import com.torneno.type.refs.RecordsReplicaDataType;

import java.util.List;
import java.util.Optional;
import java.util.Set;

import javax.transaction.Transactional;

import org.hibernate.query.NativeQuery;

/**
 * The record-type catalog's lookup. The list and its count run EndUserRecordQuery; the single record type
 * and the source metadata use their own SQL under the same security: a system administrator sees every
 * record type, others those with public security or a role-map entry naming them or one of their groups
 * with an allowed role; requiring the data steward role needs that role, even for an administrator.
 */
@Transactional
public class SelfServiceAnalyticsRecordLookupImpl implements SelfServiceAnalyticsRecordLookup {

  /**
   * Roles that let a user see a record type in the normal catalog; the data steward role is among
   * them.
   */
  private static final Set<Long> VIEWER_ROLE_IDS = Set.of(Roles.RECORD_TYPE_ADMINISTRATOR.getId(), Roles.RECORD_TYPE_EDITOR.getId(),
      Roles.RECORD_TYPE_VIEWER.getId(), Roles.RECORD_TYPE_DATA_STEWARD.getId());
  /**
   * The only role accepted when the data steward role is required.
   */
  private static final Set<Long> DATA_STEWARD_ROLE_IDS = Set.of(Roles.RECORD_TYPE_DATA_STEWARD.getId());
  /**
   * Only load events in these statuses can be joined as a record type's latest load.
   */
  private static final List<Byte> FINISHED_LOADS = List.of(ReplicaLoadEventStatus.COMPLETED.getCode(), ReplicaLoadEventStatus.FAILED.getCode());

  private final DaoContext daoContext;

  public SelfServiceAnalyticsRecordLookupImpl(DaoContext daoContext) {
    this.daoContext = daoContext;
  }

  @Override
  public List<EndUserRecordType> getEndUserRecordTypesForRole(PagingInfo pagingInfo, String searchTerm, List<Byte> sourceTypes,
      List<String> sourceNames, Optional<Boolean> hasRecordEventsConfig, Optional<Long> oneToManyParentRtdId, boolean requireDataStewardRole) {
    // The role set follows requireDataStewardRole, as setSecurityParameters does for the native
    // queries.
    EndUserRecordQuery query = new EndUserRecordQuery(pagingInfo, daoContext.getSecurityContextProvider().get(), requireDataStewardRole)
        .withRoleMapFilter(requireDataStewardRole ? DATA_STEWARD_ROLE_IDS : VIEWER_ROLE_IDS);
    if (searchTerm != null) {
      query.withSearchTerm(searchTerm);
    }
    // Empty lists add no filter; the tests show that several types or names match any one of them.
    sourceTypes.forEach(query::withSourceType);
    sourceNames.forEach(query::withSourceName);
    // Empty optionals add nothing; Optional.of(false) selects record types without an events
    // config, as the filter tests show.
    hasRecordEventsConfig.ifPresent(query::withRecordEventsConfigured);
    oneToManyParentRtdId.ifPresent(query::withOneToManyParentRtdId);
    return query.executeQuery(daoContext.getSession(), daoContext.getDatabaseType(), false, false);
  }

  @Override
  public EndUserRecordType getEndUserRecordTypeByUuid(String uuid) {
    // Read once and used both for the two security filters (alias target for related record types,
    // alias rt for this one) and for binding their shared parameters. The latest finished load is
    // the one with the greatest end time, null end times last, then the higher status. Example: a
    // record type whose target is not visible in the data fabric counts only its other targets.
    SecurityContext securityContext = daoContext.getSecurityContextProvider().get();
    // The columns of EndUserRecordQuery; related record types count only those the user may see.
    NativeQuery<?> query = daoContext.getSession().createNativeQuery("SELECT rt.id, rt.uuid, rt.plural_name, rt.description, "
        + "src.source_uuid, src.source_type, src.friendly_name, rels.rel_uuids, rels.rel_count, rle.replica_rows_written, rle.status "
        + "FROM record_type rt INNER JOIN record_type_sources src ON rt.id = src.record_type_id "
        + "LEFT JOIN (SELECT rtr.src_rt_id, STRING_AGG(DISTINCT rtr.target_rt_uuid, ',' ORDER BY rtr.target_rt_uuid) rel_uuids, "
        + "COUNT(DISTINCT rtr.target_rt_uuid) rel_count FROM record_type_relationships rtr INNER JOIN record_type target ON target.uuid = rtr.target_rt_uuid "
        + "WHERE rtr.relationship_type IN (:relationshipTypes)" + getSecurityFilter("target", false, securityContext)
        + " GROUP BY rtr.src_rt_id) rels ON rt.id = rels.src_rt_id "
        + "LEFT JOIN replica_load_event rle ON rle.id = (SELECT e.id FROM replica_load_event e WHERE e.record_type_uuid = rt.uuid "
        + "AND e.status IN (:replicaLoadEventStatuses) ORDER BY e.end_time_ms DESC NULLS LAST, e.status DESC LIMIT 1) "
        + "WHERE rt.uuid = :uuid AND " + getStandardFilters() + getSecurityFilter("rt", false, securityContext))
        .setParameter("uuid", uuid)
        .setParameter("relationshipTypes", List.of(RelationshipType.MANY_TO_ONE.getCode(), RelationshipType.ONE_TO_ONE.getCode()))
        .setParameter("replicaLoadEventStatuses", FINISHED_LOADS);
    // None (or a record type that is hidden from the user) gives NoResultException.
    return new EndUserRecordTypeImpl((Object[]) setSecurityParameters(setStandardParameters(query), false, securityContext).getSingleResult());
  }

  @Override
  public int getEndUserRecordTypeCountForRole(String searchTerm, List<Byte> sourceTypes, List<String> sourceNames,
      Optional<Boolean> hasRecordEventsConfig, Optional<Long> oneToManyParentRtdId, boolean requireDataStewardRole) {
    // Page 0 to Integer.MAX_VALUE with no sort, so the count applies exactly the list's filters,
    // fetching every matching row to count it.
    return getEndUserRecordTypesForRole(new PagingInfo(0, Integer.MAX_VALUE, null), searchTerm, sourceTypes, sourceNames,
        hasRecordEventsConfig, oneToManyParentRtdId, requireDataStewardRole).size();
  }

  /**
   * Rows of record type uuid, name, source type (Byte), source uuid, source friendly name, record events
   * config id, visible in the data fabric, data fabric override (Byte). The metrics request counts every
   * record type, whoever asks and whether visible or not.
   */
  @Override
  @SuppressWarnings("unchecked")
  public List<Object[]> getEndUserSourceMetadataForRole(Optional<Long> oneToManyParentRtdId, boolean requireDataStewardRole,
      boolean isMetricsRequest) {
    // For a metrics request the security filter is left out of the SQL and no security parameter
    // is bound, so neither role maps nor data fabric visibility limit the rows.
    SecurityContext securityContext = daoContext.getSecurityContextProvider().get();
    // The one-to-many clause keeps record types that are targets of a one-to-many relationship
    // from the given parent id; its two parameters are bound below only when the id is present,
    // matching the clause.
    NativeQuery<?> query = daoContext.getSession().createNativeQuery("SELECT rt.uuid, rt.plural_name, src.source_type, src.source_uuid, "
        + "src.friendly_name, rt.record_events_config_id, rt.is_visible_in_data_fabric, rt.show_in_data_fabric_override "
        + "FROM record_type rt INNER JOIN record_type_sources src ON rt.id = src.record_type_id WHERE " + getStandardFilters()
        + (oneToManyParentRtdId.isPresent() ? " AND rt.uuid IN (SELECT target_rt_uuid FROM record_type_relationships "
            + "WHERE relationship_type = :oneToManyRelationshipType AND src_rt_id = :oneToManyParentRtdId)" : "")
        + (isMetricsRequest ? "" : getSecurityFilter("rt", requireDataStewardRole, securityContext)) + " ORDER BY rt.plural_name");
    setStandardParameters(query);
    oneToManyParentRtdId.ifPresent(id -> query.setParameter("oneToManyParentRtdId", id)
        .setParameter("oneToManyRelationshipType", RelationshipType.ONE_TO_MANY.getCode()));
    // The same choice as in the SQL: binding security parameters on a metrics query would name
    // parameters the SQL lacks.
    List<Object[]> rows = (List<Object[]>) (isMetricsRequest ? query : setSecurityParameters(query, requireDataStewardRole, securityContext)).list();
    // PostgreSQL's smallint comes back as Short; the callers cast to Byte.
    rows.forEach(row -> {
      // Columns 2 and 7 are source type and data fabric override; going through Number converts
      // whatever numeric type the driver returns, and a null in either throws
      // NullPointerException.
      row[2] = ((Number) row[2]).byteValue();
      row[7] = ((Number) row[7]).byteValue();
    });
    return rows;
  }

  /**
   * Applied in every native query: the rtdFieldReferences bit must be set in enabled_features, and
   * the source type must be the records replica type. Example: enabled_features 0 ANDs to 0, so
   * the record type is left out. Callers supply the leading WHERE or AND.
   */
  private static String getStandardFilters() {
    return "rt.enabled_features & :enabledFeatures <> 0 AND rt.src_type = :replicaSourceType";
  }

  /** EndUserRecordQuery's security and data fabric visibility, for the record type aliased {@code alias}. */
  private static String getSecurityFilter(String alias, boolean requireDataStewardRole, SecurityContext securityContext) {
    // True when some role-map entry of the record type has an allowed role and names the current
    // user or one of the user's groups; the left joins let an entry with only users or only groups
    // match.
    String roleMapFilter = "EXISTS (SELECT 1 FROM record_type_rm rm INNER JOIN rm_entry rmEntry ON rm.rm_entry_id = rmEntry.id "
        + "LEFT JOIN rm_entry_users rmUser ON rmEntry.id = rmUser.rm_entry_id LEFT JOIN usr ON usr.id = rmUser.usr_id "
        + "LEFT JOIN rm_entry_groups rmGroup ON rmEntry.id = rmGroup.rm_entry_id LEFT JOIN grp ON rmGroup.group_id = grp.id "
        + "WHERE rm.record_type_id = " + alias + ".id AND rmEntry.role_id IN (:allowedRoles) "
        + "AND (usr.username = :currentUser OR grp.uuid IN (:groups)))";
    // With the steward role required, only the role-map test applies: there is no system
    // administrator bypass, no public-security pass and no data fabric visibility check.
    if (requireDataStewardRole) {
      return " AND " + roleMapFilter;
    }
    // Otherwise the record type must be visible in the data fabric. A system administrator needs
    // nothing more; anyone else needs security at or above publicSecurity or a matching role-map
    // entry.
    return " AND " + alias + ".is_visible_in_data_fabric = true"
        + (securityContext.isSysAdmin() ? "" : " AND (" + alias + ".security >= :publicSecurity OR " + roleMapFilter + ")");
  }

  private static NativeQuery<?> setStandardParameters(NativeQuery<?> query) {
    // Every native query here calls this, since getStandardFilters appears in each.
    return query.setParameter("enabledFeatures", RecordTypeEnabledFeatures.getBitMask("rtdFieldReferences"))
        .setParameter("replicaSourceType", RecordsReplicaDataType.QNAME.toString());
  }

  private static NativeQuery<?> setSecurityParameters(NativeQuery<?> query, boolean requireDataStewardRole, SecurityContext securityContext) {
    // Bound exactly when getSecurityFilter includes the role-map test: when the steward role is
    // required, or when the user is not a system administrator.
    if (requireDataStewardRole || !securityContext.isSysAdmin()) {
      query.setParameter("currentUser", securityContext.getName())
          .setParameter("groups", securityContext.getMemberGroupUuids())
          .setParameter("allowedRoles", requireDataStewardRole ? DATA_STEWARD_ROLE_IDS : VIEWER_ROLE_IDS);
    }
    // publicSecurity appears only in the branch for a non-steward request by a non-administrator.
    if (!requireDataStewardRole && !securityContext.isSysAdmin()) {
      query.setParameter("publicSecurity", RecordTypeDefinition.PUBLIC_SECURITY);
    }
    return query;
  }
}
