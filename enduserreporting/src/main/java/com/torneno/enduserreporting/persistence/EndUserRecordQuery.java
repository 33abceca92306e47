package com.torneno.enduserreporting.persistence;

import com.torneno.enduserreporting.records.EndUserRecordType;
import com.torneno.rdbms.datasource.DatabaseType;
import com.torneno.record.domain.RecordTypeEnabledFeatures;
import com.torneno.record.relatedrecords.RelationshipType;
import com.torneno.record.replicaloadevent.ReplicaLoadEventStatus;
import com.torneno.security.auth.SecurityContext;
import com.torneno.suiteapi.common.paging.PagingInfo;
import com.torneno.type.refs.RecordsReplicaDataType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.hibernate.Session;
import org.hibernate.query.NativeQuery;

/**
 * Builds and runs one native SQL query listing record types for end-user reporting. Filters are
 * collected by the chained with* methods, and executeQuery turns them into SQL text plus bound
 * parameters.
 */
public final class EndUserRecordQuery {

  private PagingInfo pagingInfo;
  private Set<Long> allowedRoleIds = Collections.emptySet();
  private SecurityContext securityContext;
  private boolean requireDataStewardRole;
  private List<String> searchTerms = new ArrayList<>();
  private List<Byte> sourceTypes = new ArrayList<>();
  private List<String> sourceNames = new ArrayList<>();
  private Optional<Boolean> hasRecordEventsConfig = Optional.empty();
  private final int ONE_TO_MANY_RELATIONSHIP_TYPE = RelationshipType.ONE_TO_MANY.getCode();
  private final String ESCAPE_CHAR = "\\";

  /**
   * Optional filter to return only the ONE_TO_MANY related record types of a parent record type.
   */
  private Long oneToManyParentRtdId;

  /**
   * @param pagingInfo
   *          Provides pagination details
   * @param securityContext
   *          allows the query to filter out RecordTypes that the current user doesn't have access to.
   * @param requireDataStewardRole
   *          only return record types where the current user has one of the allowed roles in the role map
   */
  public EndUserRecordQuery(PagingInfo pagingInfo, SecurityContext securityContext, boolean requireDataStewardRole) {
    this.pagingInfo = pagingInfo;
    this.securityContext = securityContext;
    this.requireDataStewardRole = requireDataStewardRole;
  }

  /**
   * Provide a non-empty set of role IDs to return only a subset of records based on the role map.
   *
   * @param allowedRoleIds
   *          role IDs that are allowed to view the row
   * @return this
   */
  public EndUserRecordQuery withRoleMapFilter(Set<Long> allowedRoleIds) {
    this.allowedRoleIds = allowedRoleIds;
    return this;
  }

  public EndUserRecordQuery withSearchTerm(final String searchQuery) {
    // The term is lowercased because the SQL compares it against LOWER(plural_name) and
    // LOWER(description).
    this.searchTerms.add(searchQuery.toLowerCase());
    return this;
  }

  public EndUserRecordQuery withSourceType(final Byte sourceType) {
    this.sourceTypes.add(sourceType);
    return this;
  }

  public EndUserRecordQuery withSourceName(final String sourceName) {
    this.sourceNames.add(sourceName);
    return this;
  }

  /**
   * Optionally add a filter for whether or not the record type has an events config assigned to it
   *
   * @param hasRecordEventsConfig
   *          whether the records object should have record_events_config_id
   *          is_null = false
   *          is_not_null = true
   * @return this
   */
  public EndUserRecordQuery withRecordEventsConfigured(final Boolean hasRecordEventsConfig) {
    this.hasRecordEventsConfig = Optional.of(hasRecordEventsConfig);
    return this;
  }

  /**
   * Optional filter to return only the ONE_TO_MANY related record types of the given parent.
   *
   * @param oneToManyParentRtdId
   *          ID of parent RTD to look for related children from
   * @return this
   */
  public EndUserRecordQuery withOneToManyParentRtdId(final Long oneToManyParentRtdId) {
    this.oneToManyParentRtdId = oneToManyParentRtdId;
    return this;
  }

  public List<EndUserRecordType> executeQuery(
      final Session session,
      final DatabaseType databaseType,
      final boolean isOracle11g,
      final boolean isSqlServer2016
  ) {
    // The parameter maps must be built before getSql runs. getSearchQuery looks each term up in
    // this map. The same maps feed both getSql and addNativeQueryParameters, so placeholder names
    // in the SQL match the names bound.
    Map<String, String> searchParameters = getSearchParameters();
    Map<Byte, String> sourceTypeParameters = getSourceTypeParameters();
    Map<String, String> sourceNameParameters = getSourceNameParameters();
    final String QUERY = getSql(databaseType, isOracle11g, isSqlServer2016, searchParameters, sourceTypeParameters, sourceNameParameters);
    final NativeQuery endUserRecordTypeNativeQuery = session.createNativeQuery(QUERY);
    final NativeQuery queryWithParameters = addNativeQueryParameters(endUserRecordTypeNativeQuery, searchParameters, sourceTypeParameters, sourceNameParameters, isSqlServer2016);
    final List<Object[]> list = queryWithParameters.list();
    return list.stream()
        .map(EndUserRecordTypeImpl::new)
        .collect(Collectors.toList());
  }

  private NativeQuery addNativeQueryParameters(
      final NativeQuery<?> nativeQuery,
      final Map<String, String> searchParameters,
      final Map<Byte, String> sourceTypeParameters,
      final Map<String, String> sourceNameParameters,
      final boolean isSqlServer2016
  ) {
    nativeQuery.setParameter("enabledFeatures", RecordTypeEnabledFeatures.getBitMask("rtdFieldReferences"))
        .setParameter("replicaSourceType", RecordsReplicaDataType.QNAME.toString())
        .setParameter(
            "replicaLoadEventStatuses",
            Arrays.asList(new Byte[] {ReplicaLoadEventStatus.COMPLETED.getCode(), ReplicaLoadEventStatus.FAILED.getCode()})
        );

    // relationshipTypes appears only inside the relationships subquery, and that subquery is left
    // out for SQL Server 2016.
    if (!isSqlServer2016) {
      nativeQuery.setParameter("relationshipTypes", Arrays.asList(new Byte[] {RelationshipType.MANY_TO_ONE.getCode(), RelationshipType.ONE_TO_ONE.getCode()}));
    }

    // Each key is a term and each value is its placeholder name. Any backslash is doubled so LIKE
    // matches it literally, and the term is wrapped in % so LIKE finds it anywhere in the text.
    searchParameters.entrySet().stream().forEach(entry -> nativeQuery.setParameter(entry.getValue(),
        "%" + entry.getKey().replace(ESCAPE_CHAR, ESCAPE_CHAR.concat(ESCAPE_CHAR)) + "%"));
    sourceTypeParameters.entrySet().stream().forEach(entry -> nativeQuery.setParameter(entry.getValue(), entry.getKey()));
    sourceNameParameters.entrySet().stream().forEach(entry -> nativeQuery.setParameter(entry.getValue(), entry.getKey()));

    // This is the same condition under which getRoleMapJoins and getRoleMapFilters emit SQL. These
    // parameters are bound exactly when the query text references them.
    if (requireDataStewardRole || !securityContext.isSysAdmin()) {
      nativeQuery.setParameter("currentUser", securityContext.getName())
          .setParameter("groups", securityContext.getMemberGroupUuids())
          .setParameter("allowedRoles", this.allowedRoleIds);

      // publicSecurity is referenced only by the non-steward filter for users who are not admins.
      // Rows with security of at least Short.MAX_VALUE pass without a role-map match.
      if (!requireDataStewardRole && !securityContext.isSysAdmin()) {
        nativeQuery.setParameter("publicSecurity", Short.MAX_VALUE);
      }

    }

    // Both parameters are used only by the filter from getOneToManyChildRtdFilter, which is
    // present only when an ID is set.
    if (oneToManyParentRtdId != null) {
      nativeQuery.setParameter("oneToManyParentRtdId", oneToManyParentRtdId);
      nativeQuery.setParameter("oneToManyRelationshipType", ONE_TO_MANY_RELATIONSHIP_TYPE);
    }

    return nativeQuery;
  }

  private String getSql(
      final DatabaseType databaseType,
      final boolean isOracle11g,
      final boolean isSqlServer2016,
      final Map<String, String> searchParameters,
      final Map<Byte, String> sourceTypeParameters,
      final Map<String, String> sourceNameParameters
  ) {
    final StringBuilder stringBuilder = new StringBuilder();
    // getStandardFilters opens the WHERE clause without a leading AND. Every later fragment starts
    // with AND, so it must stay first. GROUP BY repeats the selected columns to collapse the extra
    // rows that the role-map outer joins produce for each matching user or group.
    stringBuilder.append("SELECT ").append(getSelectionFields(isOracle11g, isSqlServer2016, false))
        .append("FROM record_type rt " +
            "INNER JOIN record_type_sources src ON rt.id = src.record_type_id " +
            getRelationshipsSubquery(databaseType, isSqlServer2016) +
            "LEFT OUTER JOIN (SELECT record_type_uuid, MAX(end_time_ms) end_time_ms FROM replica_load_event " +
            "WHERE status IN :replicaLoadEventStatuses GROUP BY record_type_uuid) rleMax ON rleMax.record_type_uuid = rt.uuid " +
            "LEFT OUTER JOIN replica_load_event rle ON (rleMax.record_type_uuid = rle.record_type_uuid AND rleMax.end_time_ms = rle.end_time_ms AND rle.status IN :replicaLoadEventStatuses) "
        )
        .append(getRoleMapJoins())
        .append(" WHERE ").append(getStandardFilters(databaseType))
        .append(getRecordEventsConfigFilter())
        .append(getOneToManyChildRtdFilter())
        .append(getSSAAccessFlagFilter(databaseType))
        .append(getSearchQuery(searchParameters))
        .append(getSourceTypeQuery(sourceTypeParameters))
        .append(getSourceNameQuery(sourceNameParameters))
        .append(getRoleMapFilters())
        .append(" GROUP BY ").append(getSelectionFields(isOracle11g, isSqlServer2016, true))
        .append(getOrderBy())
        .append(getOffsetAndLimit(databaseType, isOracle11g));
    String query = stringBuilder.toString();
    // Oracle 11g has no OFFSET/FETCH, so the finished query is wrapped and paged by ROWNUM. With
    // startIndex 20 and batchSize 10, the inner query keeps ROWNUM <= 30 and the outer query keeps
    // row_no > 20, giving rows 21 to 30.
    if (isOracle11g) {
      final int endIndex = pagingInfo.getStartIndex() + pagingInfo.getBatchSize();
      query = "SELECT outer.* FROM (SELECT inner.*, ROWNUM row_no FROM (" + query + ") inner " +
          "WHERE ROWNUM <= " + endIndex + ") outer WHERE outer.row_no > " + pagingInfo.getStartIndex();
    }
    return query;
  }

  /**
   * Produces one row per source record type, holding the comma-separated distinct UUIDs of its
   * MANY_TO_ONE and ONE_TO_ONE targets plus their count. The targets are made distinct before they
   * are aggregated, since the role-map joins repeat a target for each of its users and groups. SQL
   * Server 2016 gets no subquery; its select list supplies NULL for both columns instead.
   */
  private String getRelationshipsSubquery(final DatabaseType databaseType, final boolean isSqlServer2016) {
    if (isSqlServer2016) {
      return "";
    }

    final String relUuidGroupingFunction;
    switch (databaseType) {
      case ORACLE:
        relUuidGroupingFunction = "LISTAGG(target_rt_uuid, ',') WITHIN GROUP (ORDER BY target_rt_uuid)";
        break;
      case DB2:
        relUuidGroupingFunction = "LISTAGG(DISTINCT target_rt_uuid, ',') WITHIN GROUP (ORDER BY target_rt_uuid)";
        break;
      case POSTGRESQL:
        relUuidGroupingFunction = "STRING_AGG(DISTINCT target_rt_uuid, ',' ORDER BY target_rt_uuid)";
        break;
      case SQLSERVER:
        relUuidGroupingFunction = "STRING_AGG(target_rt_uuid, ',') WITHIN GROUP (ORDER BY target_rt_uuid)";
        break;
      default:
        relUuidGroupingFunction = "GROUP_CONCAT(DISTINCT target_rt_uuid ORDER BY target_rt_uuid SEPARATOR ',')";
        break;
    }

    final StringBuilder sb = new StringBuilder();
    sb.append("LEFT JOIN ");
    sb.append("(SELECT src_rt_id, " + relUuidGroupingFunction + " AS rel_uuids, COUNT(DISTINCT target_rt_uuid) AS rel_count ");
    sb.append("FROM (SELECT DISTINCT rtr.src_rt_id, rtr.target_rt_uuid FROM record_type_relationships rtr ");
    sb.append("INNER JOIN record_type rt ON rt.uuid = rtr.target_rt_uuid ");
    // Inside the subquery, the alias rt refers to the target record type. The visibility and
    // role-map filters below therefore apply to each related target.
    sb.append(getRoleMapJoins());
    sb.append("WHERE rtr.relationship_type IN :relationshipTypes ");
    sb.append(getSSAAccessFlagFilter(databaseType));
    sb.append(getRoleMapFilters());
    sb.append(") rtr GROUP BY rtr.src_rt_id) ");
    sb.append("rels ON rt.id = rels.src_rt_id ");
    return sb.toString();
  }

  private String getRecordEventsConfigFilter() {
    if (!hasRecordEventsConfig.isPresent()) {
      return "";
    }

    // true yields "is not null" and false yields "is null".
    return "AND rt.record_events_config_id is " + (hasRecordEventsConfig.get() ? "not " : "") + "null ";
  }

  private Map<String, String> getSearchParameters() {
    Map<String, String> parameters = new HashMap<>();
    if (!searchTerms.isEmpty()) {
      // The map keys equal the terms later read by getSearchQuery; each term is escaped only when
      // it is bound. Duplicate terms share one key and keep the highest index.
      for (int i = 0; i < searchTerms.size(); i++) {
        parameters.put(searchTerms.get(i), String.format("searchTerm%d", i));
      }
    }
    return parameters;
  }

  private String getSearchQuery(final Map<String, String> searchParameters) {
    if (searchTerms.isEmpty()) {
      return "";
    }
    final StringBuilder sb = new StringBuilder();
    sb.append("AND (");
    // Each term must match the name or the description, and all terms must match. Source type and
    // source name filters accept any one of their values.
    final String SEARCH_FILTER = "(LOWER(rt.plural_name) LIKE :%s OR LOWER(rt.description) LIKE :%s)";
    sb.append(searchTerms
        .stream()
        .map(term -> {
          final String parameter = searchParameters.get(term);
          return String.format(SEARCH_FILTER, parameter, parameter);
        })
        .collect(Collectors.joining(" AND ")));
    sb.append(") ");
    return sb.toString();
  }

  private Map<Byte, String> getSourceTypeParameters() {
    Map<Byte, String> parameters = new HashMap<>();
    if (sourceTypes.isEmpty()) {
      return parameters;
    }

    for (int i = 0; i < sourceTypes.size(); i++) {
      parameters.put(sourceTypes.get(i), String.format("sourceType%d", i));
    }
    return parameters;
  }

  private String getSourceTypeQuery(final Map<Byte, String> sourceTypeParameters) {
    if (sourceTypes.isEmpty()) {
      return "";
    }
    final StringBuilder sb = new StringBuilder();
    sb.append("AND (");
    final String SOURCE_TYPE_FILTER = "(src.source_type = :%s)";
    sb.append(sourceTypes
        .stream()
        .map(term -> {
          final String parameter = sourceTypeParameters.get(term);
          return String.format(SOURCE_TYPE_FILTER, parameter);
        })
        .collect(Collectors.joining(" OR ")));
    sb.append(") ");
    return sb.toString();
  }

  private Map<String, String> getSourceNameParameters() {
    Map<String, String> parameters = new HashMap<>();
    if (sourceNames.isEmpty()) {
      return parameters;
    }

    for (int i = 0; i < sourceNames.size(); i++) {
      parameters.put(sourceNames.get(i), String.format("sourceName%d", i));
    }
    return parameters;
  }

  private String getSourceNameQuery(final Map<String, String> sourceNameParameters) {
    if (sourceNames.isEmpty()) {
      return "";
    }
    final StringBuilder sb = new StringBuilder();
    sb.append("AND (");
    // The name is bound unchanged, so it matches exactly unless the caller includes LIKE
    // wildcards.
    final String SOURCE_NAME_FILTER = "(src.source_uuid LIKE :%s)";
    sb.append(sourceNames
        .stream()
        .map(term -> {
          final String parameter = sourceNameParameters.get(term);
          return String.format(SOURCE_NAME_FILTER, parameter);
        })
        .collect(Collectors.joining(" OR ")));
    sb.append(") ");
    return sb.toString();
  }

  /**
   * Joins are omitted only for a system administrator when the data steward role is not required.
   */
  private String getRoleMapJoins() {
    if (!requireDataStewardRole && securityContext.isSysAdmin()) {
      return "";
    }
    return " LEFT OUTER JOIN record_type_rm rm ON rt.id = rm.record_type_id " +
        "LEFT OUTER JOIN rm_entry rmEntry ON rm.rm_entry_id = rmEntry.id " +
        "LEFT OUTER JOIN rm_entry_users rmUser ON rmEntry.id = rmUser.rm_entry_id " +
        "LEFT OUTER JOIN usr ON usr.id = rmUser.usr_id " +
        "LEFT OUTER JOIN rm_entry_groups rmGroup ON rmEntry.id = rmGroup.rm_entry_id " +
        "LEFT OUTER JOIN grp ON rmGroup.group_id = grp.id ";

  }

  private String getRoleMapFilters() {
    if (requireDataStewardRole) {
      return "AND ((usr.username = :currentUser OR grp.uuid IN (:groups)) AND rmEntry.role_id IN (:allowedRoles)) ";
    } else if (!securityContext.isSysAdmin()) {
      // AND binds tighter than OR here, so this reads as public security OR (user or group match
      // AND allowed role).
      return "AND (rt.security >= :publicSecurity OR (usr.username = :currentUser OR grp.uuid IN (:groups)) AND rmEntry.role_id IN (:allowedRoles)) ";
    }
    return "";
  }

  /**
   * Oracle needs BITAND, and SQL Server needs an int cast before applying &. Only record types
   * with the rtdFieldReferences bit set and a replica source type pass.
   */
  private String getStandardFilters(final DatabaseType databaseType) {
    final String enabledFeatures;
    switch (databaseType) {
      case ORACLE:
        enabledFeatures = "BITAND(rt.enabled_features, :enabledFeatures)";
        break;
      case SQLSERVER:
        enabledFeatures = "CAST(rt.enabled_features AS int) & :enabledFeatures";
        break;
      default:
        enabledFeatures = "rt.enabled_features & :enabledFeatures";
    }

    return String.format("%s <> 0 AND rt.src_type = :replicaSourceType ", enabledFeatures);
  }

  private String getSSAAccessFlagFilter(DatabaseType databaseType) {
    // PostgreSQL compares a boolean column with true, while the other databases use 1. Data
    // steward queries skip the visibility flag.
    return requireDataStewardRole ? "" : String.format("AND rt.is_visible_in_data_fabric = %s ", databaseType == DatabaseType.POSTGRESQL ? "true" : 1);
  }

  private String getOneToManyChildRtdFilter() {
    // No filter unless the RTD ID is defined
    if (oneToManyParentRtdId == null) {
      return "";
    }

    return "AND rt.uuid IN (SELECT target_rt_uuid FROM record_type_relationships relationships WHERE relationships.relationship_type = " +
        ":oneToManyRelationshipType AND relationships.src_rt_id = :oneToManyParentRtdId) ";
  }

  private String getOrderBy() {
    if (pagingInfo.getSort().isEmpty()) {
      // Default order by
      return "ORDER BY rt.plural_name ASC";
    }

    return "ORDER BY " +
        pagingInfo
            .getSort()
            .stream()
            .map(sort -> String.format("%s %s", getSortFieldColumn(sort.getField()), sort.isAscending() ? "ASC" : "DESC"))
            .collect(Collectors.joining(", "));

  }

  /**
   * Only these mapped columns ever reach the SQL. An unknown sort field falls back to the
   * lowercased plural name.
   */
  private String getSortFieldColumn(final String sortField) {
    switch (sortField) {
      case "rowCount":
        return "rle.replica_rows_written";
      case "pluralName":
      default:
        return "lower(rt.plural_name)";
    }
  }

  private String getOffsetAndLimit(
      final DatabaseType databaseType,
      final boolean isOracle11g
  ) {
    if (isOracle11g) {
      return ""; // paging is applied by wrapping the query with ROWNUM
    }
    switch (databaseType) {
      case ORACLE:
      case SQLSERVER:
        // SQL Server accepts OFFSET/FETCH only after ORDER BY, which getOrderBy always supplies.
        return " OFFSET " + pagingInfo.getStartIndex() + " ROWS FETCH NEXT " + pagingInfo.getBatchSize() + " ROWS ONLY ";
      default:
        return " LIMIT " + pagingInfo.getBatchSize() + " OFFSET " + pagingInfo.getStartIndex();
    }
  }

  /**
   * Column order must match the row indexes 0 to 10 read by EndUserRecordTypeImpl. In GROUP BY
   * mode, the SQL Server 2016 NULL placeholders and the Oracle 11g ROWNUM are dropped. The Oracle
   * 11g ROWNUM adds an index 11 that the constructor never reads.
   */
  private String getSelectionFields(final boolean isOracle11g, final boolean isSqlServer2016, final boolean isGroupBy) {
    return "rt.id, rt.uuid, rt.plural_name, rt.description, " +
        "src.source_uuid, src.source_type, src.friendly_name, " +
        (isSqlServer2016 ? (isGroupBy ? "" : "NULL as rel_uuids,") : "rels.rel_uuids,") +
        (isSqlServer2016 ? (isGroupBy ? "" : " NULL as rel_count, ") : " rels.rel_count,") +
        " rle.replica_rows_written, rle.status " +
        (isOracle11g && !isGroupBy ? ", ROWNUM " : "");
  }

}
