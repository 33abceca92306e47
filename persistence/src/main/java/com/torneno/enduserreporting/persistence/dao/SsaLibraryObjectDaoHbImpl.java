/*
 * Lists saved self-service analytics library objects (reports and dashboards) through Hibernate,
 * and derives usage statistics from them. Listing builds one JPA criteria query whose WHERE clause
 * combines the caller's filters, search terms, object type and a security predicate. The same
 * predicate builders feed both the paged row query and the distinct count query, so the two see
 * the same rows. Statistics come from Hibernate DetachedCriteria counts plus in-memory parsing of
 * each object's configJson. The calling user's security context, feature toggles and a record type
 * lookup decide which objects count as private, shared or visible.
 */
package com.torneno.enduserreporting.persistence.dao;

import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.portable.cdt.SelfServiceAnalyticsDashboardItemType;
import com.torneno.enduserreporting.entities.SsaDashboardType;
import com.torneno.enduserreporting.entities.SsaLibraryObjectCfgImpl;
import com.torneno.enduserreporting.entities.SsaObjectType;
import com.torneno.enduserreporting.entities.SsaReportType;
import com.torneno.enduserreporting.metrics.SelfServiceAnalyticsStats;
import com.torneno.enduserreporting.metrics.SelfServiceAnalyticsStats.SelfServiceAnalyticsStatsBuilder;
import com.torneno.enduserreporting.persistence.SsaLibraryObjectCfg;
import com.torneno.enduserreporting.persistence.SsaLibraryObjectDao;
import com.torneno.enduserreporting.persistence.SsaLibraryObjectQueryCfg;
import com.torneno.enduserreporting.persistence.SsaSupportedComponentType;
import com.torneno.features.FeatureToggleClient;
import com.torneno.rdbms.hb.CriteriaBuilderUtils;
import com.torneno.rdbms.hb.DaoContext;
import com.torneno.rdbms.hb.GenericDaoWithRoleMapHbImpl;
import com.torneno.record.domain.ReadOnlyRecordAction;
import com.torneno.record.domain.RecordTypeDefinition;
import com.torneno.record.domain.RecordTypeUniqueIdentifier;
import com.torneno.record.domain.SupportsReadOnlyReplicatedRecordType;
import com.torneno.record.service.ReplicatedRecordTypeLookup;
import com.torneno.security.acl.Role;
import com.torneno.security.acl.Roles;
import com.torneno.security.authz.SystemRole;
import com.torneno.security.user.service.KdbRdbmsIdBinder;
import com.torneno.tracing.CloseableSpan;
import com.torneno.tracing.SafeTracer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import javax.persistence.TypedQuery;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Expression;
import javax.persistence.criteria.Join;
import javax.persistence.criteria.JoinType;
import javax.persistence.criteria.Path;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;
import javax.persistence.criteria.Selection;
import javax.persistence.criteria.Subquery;

import org.hibernate.Criteria;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.MatchMode;
import org.hibernate.criterion.Restrictions;

/**
 * Works on SsaLibraryObjectCfgImpl with Long keys. The session, entity manager, entity name and
 * the caller's security context are inherited and used throughout.
 */
public class SsaLibraryObjectDaoHbImpl extends GenericDaoWithRoleMapHbImpl<SsaLibraryObjectCfg,Long> implements SsaLibraryObjectDao {
    /**
     * Key under which each dashboard item dictionary in a dashboard configJson stores its item
     * type; getDashboardItemType reads it.
     */
    public static final String DASHBOARD_ITEM_TYPE = "type";
    /**
     * Used only by the report action metrics to load record type definitions; it is null when the
     * one-argument constructor is used.
     */
    private final ReplicatedRecordTypeLookup recordTypeLookup;
    private final SafeTracer safeTracer;
    /**
     * Queried on every predicate or criteria build rather than cached, so a toggle change affects
     * the next query built.
     */
    private final FeatureToggleClient featureToggleClient;

    /**
     * A single backslash used both to escape wildcards in search terms and as the ESCAPE character
     * of the LIKE clauses. Both uses must stay the same character, or escaped percent and
     * underscore signs would be read as wildcards.
     */
    private static final char ESCAPE_CHAR = '\\';
    /**
     * Property names shared by the library object entity, its audit users, the record type entity
     * and the role map user joins.
     */
    private static final String ID = "id";
    private static final String UUID = "uuid";
    private static final String USERNAME = "username";
    /**
     * The private-object restriction addresses the role map through this path and tests its role
     * property for null.
     */
    private static final String ROLE_MAP_ALIAS_PATH = "roleMap";
    private static final String ROLE_PROPERTY = "role";
    private static final String RECORD_TYPE_SECURITY_PROP = "security";
    /**
     * Root aliases of the report and dashboard DetachedCriteria. They are passed on to
     * addIsPrivateRestrictionsToCriteria so the role map criteria is built on the matching alias.
     */
    private static final String REPORT_DETACHED_CRITERIA_ALIAS = "ssaReports";
    private static final String DASHBOARD_DETACHED_CRITERIA_ALIAS = "ssaDashboards";
    /**
     * Each JPA root and join gets its own name. This lets the role map be joined separately for
     * the is-shared column, the is-editor subquery and the shared-with-me filter without clashing
     * in the generated query.
     */
    private static final String SSA_LIBRARY_OBJECT_ROOT_ALIAS = "ssaLibraryObjectRoot";
    private static final String IS_SHARED_FIELD_ALIAS = "isSharedCalculatedField";
    private static final String IS_EDITOR_SUBQUERY_ALIAS = "isEditorSubquery";
    private static final String IS_EDITOR_FIELD_ALIAS = "isEditorCalculatedField";
    private static final String SSA_ROLEMAP_SUBQUERY_JOIN_ALIAS = "ssaRoleMapSubqueryJoin";
    private static final String SSA_USERS_SUBQUERY_JOIN_ALIAS = "ssaUsersSubqueryJoin";
    private static final String IS_SHARED_ROLEMAP_JOIN_ALIAS = "isSharedSsaRoleMapJoin";
    private static final String RECORD_TYPE_ROOT_ALIAS = "recordType";
    private static final String RECORD_TYPE_ROLEMAP_ENTRIES_ALIAS = "recordTypeRoleMapEntries";
    private static final String RECORD_TYPE_USERS_ALIAS = "recordTypeUsers";
    private static final String RECORD_TYPE_GROUPS_ALIAS = "recordTypeGroups";
    private static final String SSA_ROLEMAP_ENTRIES_ALIAS = "ssaRoleMapEntries";
    private static final String SSA_USERS_ALIAS = "ssaUsers";

    /**
     * Entity attribute names used in criteria paths; renaming a mapped property of
     * SsaLibraryObjectCfgImpl or its audit info needs the matching change here. UPDATED_BY,
     * UPDATED_TS, CREATED_BY and CREATED_TS are nested under AUDIT_INFO.
     */
    private static class LibraryObjectAttributes {
        private static final String NAME = "name";
        private static final String DESCRIPTION = "description";
        private static final String RECORD_TYPE_UUID = "recordTypeUuid";
        private static final String AUDIT_INFO = "auditInfo";
        private static final String UPDATED_BY = "updatedByUser";
        private static final String UPDATED_TS = "updatedTsLong";
        private static final String CREATED_BY = "createdByUser";
        private static final String CREATED_TS = "createdTsLong";
        private static final String IS_PUBLISHED = "isPublished";
        private static final String IS_SHARED_WITH_PHQ = "isSharedWithPhq";
        private static final String SELECTED_COMPONENT_BYTE = "selectedComponentByte";
        private static final String OBJECT_TYPE_BYTE = "objectTypeByte";
        private static final String CONFIG_JSON = "configJson";
    }

    /**
     * Leaves the record type lookup, id binder, tracer and toggle client null. Listing and
     * counting call the tracer, and the statistics call the toggle client and record type lookup,
     * so those need the full constructor. getByUuidAndObjectType touches none of them.
     */
    public SsaLibraryObjectDaoHbImpl(DaoContext daoContext) {
        this(daoContext, null, null, null, null);
    }

    /**
     * The id binder goes to the superclass, which holds it; the other three collaborators are kept
     * in final fields here.
     */
    public SsaLibraryObjectDaoHbImpl(DaoContext daoContext, ReplicatedRecordTypeLookup recordTypeLookup,
                                     KdbRdbmsIdBinder kdbRdbmsIdBinder, SafeTracer safeTracer,
                                     FeatureToggleClient featureToggleClient) {
        super(daoContext);
        super.setKdbRdbmsIdBinder(kdbRdbmsIdBinder);
        this.recordTypeLookup = recordTypeLookup;
        this.safeTracer = safeTracer;
        this.featureToggleClient = featureToggleClient;
    }

    @Override
    public Class<SsaLibraryObjectCfgImpl> getEntityClass() {
        return SsaLibraryObjectCfgImpl.class;
    }

    @Override
    public SsaLibraryObjectCfg getByUuid(String uuid) {
        return super.getByUuid(uuid);
    }

    /**
     * Delegates to the superclass getByUuid overload that takes a set of uuids.
     */
    @Override
    public List<SsaLibraryObjectCfg> getByUuids(Set<String> uuids) {
        return super.getByUuid(uuids);
    }

    /**
     * Matches on uuid and object type byte together, so asking for a dashboard uuid with the
     * report type byte returns null. When several rows match, the first in the list Hibernate
     * returns wins, since no ordering is set.
     */
    @Override
    public SsaLibraryObjectCfg getByUuidAndObjectType(String uuid, byte objectTypeByte) {
        DetachedCriteria criteriaForLibraryObjects =
                DetachedCriteria.forEntityName(getEntityName())
                        .add(Restrictions.eq(UUID, uuid))
                        .add(Restrictions.eq(LibraryObjectAttributes.OBJECT_TYPE_BYTE, objectTypeByte));

        @SuppressWarnings("unchecked") // Hibernate criteria returns a raw list
        ArrayList<SsaLibraryObjectCfg> resultList =
                (ArrayList<SsaLibraryObjectCfg>) criteriaForLibraryObjects.getExecutableCriteria(getSession()).list();

        if (resultList.isEmpty()) {
            return null;
        }

        return resultList.get(0);
    }

    /**
     * The span covers both query building and execution. Without the role map flag, the query
     * drops the is-editor column and the object role map sharing route. Visibility then rests only
     * on creator, publication, record type access and, when toggled, isSharedWithPhq.
     */
    @Override
    public List<SsaLibraryObjectCfg> getAllSsaLibraryObjectsWithoutRoleMap(SsaLibraryObjectQueryCfg queryCfg) {
        try (CloseableSpan span = safeTracer.createDebugCloseableSpan("SsaLibraryObjectDaoHbImpl#getAllSsaLibraryObjectsWithoutRoleMap")) {
            return getAllSsaLibraryObjects(queryCfg, false);
        }
    }

    @Override
    public List<SsaLibraryObjectCfg> getAllSsaLibraryObjectsWithRoleMap(SsaLibraryObjectQueryCfg queryCfg) {
        try (CloseableSpan span = safeTracer.createDebugCloseableSpan("SsaLibraryObjectDaoHbImpl#getAllSsaLibraryObjectsWithRoleMap")) {
            return getAllSsaLibraryObjects(queryCfg, true);
        }
    }

    /**
     * Paging is applied to the distinct, sorted result. startIndex is a zero-based offset and
     * pageSize the maximum row count, so startIndex 40 with pageSize 20 returns rows 41 to 60. The
     * final stream copy only widens the element type to the interface.
     */
    protected List<SsaLibraryObjectCfg> getAllSsaLibraryObjects(SsaLibraryObjectQueryCfg queryCfg, boolean includeSsaRoleMapPredicate) {
        CriteriaQuery<SsaLibraryObjectCfgImpl> criteriaQuery = createCriteriaQueryToGetAllSsaLibraryObjects(queryCfg, includeSsaRoleMapPredicate);
        TypedQuery<SsaLibraryObjectCfgImpl> typedQuery = getTypedQuery(criteriaQuery, queryCfg)
                .setMaxResults(queryCfg.getPageSize())
                .setFirstResult(queryCfg.getStartIndex());

        // Starts out empty so the variable is assigned before the try block. It is overwritten by
        // the query result, and the span still closes if the query throws.
        List<SsaLibraryObjectCfgImpl> results = Collections.emptyList();
        try (CloseableSpan dbQuerySpan = safeTracer.createDebugCloseableSpan("typedQuery#getResultList")) {
            results = typedQuery.getResultList();
        }

        return results.stream().collect(Collectors.toList());
    }

    /**
     * The selections go to multiselect on a query typed to SsaLibraryObjectCfgImpl, which under
     * JPA makes them constructor arguments. SsaLibraryObjectCfgImpl therefore needs a constructor
     * taking them in this exact order: eleven values without the role map flag, twelve with the
     * is-editor flag appended. Reordering or adding a selection needs the matching constructor.
     */
    private CriteriaQuery<SsaLibraryObjectCfgImpl> createCriteriaQueryToGetAllSsaLibraryObjects(SsaLibraryObjectQueryCfg queryCfg, boolean includeSsaRoleMapPredicate) {
        CriteriaBuilder cb = getEntityManager().getCriteriaBuilder();
        CriteriaQuery<SsaLibraryObjectCfgImpl> ssaLibraryObjectQuery = cb.createQuery(SsaLibraryObjectCfgImpl.class);
        Root<SsaLibraryObjectCfgImpl> ssaLibraryObjectRoot = createSsaLibraryObjectRoot(ssaLibraryObjectQuery);
        // Resolved first, so an unknown sort field fails with IllegalArgumentException before any
        // predicate, join or subquery is created.
        Path<?> sortPath = getSortPath(ssaLibraryObjectRoot, queryCfg);

        ArrayList<Selection<?>> selectionList = new ArrayList<>();

        selectionList.add(ssaLibraryObjectRoot.get(ID));
        selectionList.add(ssaLibraryObjectRoot.get(UUID));
        selectionList.add(ssaLibraryObjectRoot.get(LibraryObjectAttributes.NAME));
        selectionList.add(ssaLibraryObjectRoot.get(LibraryObjectAttributes.DESCRIPTION));
        selectionList.add(ssaLibraryObjectRoot.get(LibraryObjectAttributes.RECORD_TYPE_UUID));
        selectionList.add(ssaLibraryObjectRoot.get(LibraryObjectAttributes.IS_PUBLISHED));
        selectionList.add(ssaLibraryObjectRoot.get(LibraryObjectAttributes.AUDIT_INFO));
        selectionList.add(ssaLibraryObjectRoot.get(LibraryObjectAttributes.SELECTED_COMPONENT_BYTE));
        selectionList.add(ssaLibraryObjectRoot.get(LibraryObjectAttributes.OBJECT_TYPE_BYTE));
        selectionList.add(ssaLibraryObjectRoot.get(LibraryObjectAttributes.IS_SHARED_WITH_PHQ));
        // isShared is computed per row in SQL as a CASE over the published, role map entry and
        // isSharedWithPhq conditions. With the role map flag it adds a left join that repeats the
        // object row once per role map entry.
        selectionList.add(
                cb.selectCase()
                        .when(getIsSharedPredicate(cb, ssaLibraryObjectRoot, includeSsaRoleMapPredicate), true)
                        .otherwise(false)
                        .alias(IS_SHARED_FIELD_ALIAS)
        );

        if (includeSsaRoleMapPredicate) {
            selectionList.add(buildIsEditorSubquery(cb, ssaLibraryObjectQuery, ssaLibraryObjectRoot));
        }

        // distinct(true) collapses the duplicate object rows produced by the role map joins and by
        // the record type root added in the shared-with-me branch.
        return ssaLibraryObjectQuery
                .multiselect(selectionList)
                .where(getAndedPredicates(queryCfg, cb, ssaLibraryObjectQuery, ssaLibraryObjectRoot, includeSsaRoleMapPredicate))
                .distinct(true)
                .orderBy(queryCfg.isAsc() ? cb.asc(sortPath) : cb.desc(sortPath));
    }

    @Override
    public int getAllSsaLibraryObjectsTotalCountWithoutRoleMap(SsaLibraryObjectQueryCfg queryCfg) {
        return getAllSsaLibraryObjectsTotalCount(queryCfg, false);
    }

    @Override
    public int getAllSsaLibraryObjectsTotalCountWithRoleMap(SsaLibraryObjectQueryCfg queryCfg) {
        return getAllSsaLibraryObjectsTotalCount(queryCfg, true);
    }

    /**
     * Counts with countDistinct on the root because the shared-with-me branch cross-joins the
     * record type table and left-joins role map users and groups, which would otherwise count one
     * object several times. It reuses the listing's WHERE builder and search parameter binding but
     * ignores paging and sorting. The count is narrowed to int with intValue.
     */
    protected int getAllSsaLibraryObjectsTotalCount(SsaLibraryObjectQueryCfg queryCfg, boolean includeSsaRoleMapPredicate) {
        CriteriaBuilder cb = getEntityManager().getCriteriaBuilder();
        CriteriaQuery<Long> ssaLibraryObjectQuery = cb.createQuery(Long.class);
        Root<SsaLibraryObjectCfgImpl> ssaLibraryObjectRoot = createSsaLibraryObjectRoot(ssaLibraryObjectQuery);

        CriteriaQuery<Long> criteriaQuery = ssaLibraryObjectQuery
                .select(cb.countDistinct(ssaLibraryObjectRoot))
                .where(getAndedPredicates(queryCfg, cb, ssaLibraryObjectQuery, ssaLibraryObjectRoot, includeSsaRoleMapPredicate));

        return getTypedQuery(criteriaQuery, queryCfg).getSingleResult().intValue();
    }

    /**
     * Each setter fills its own group of builder fields, so their order does not change the
     * result. Each one runs its own queries, and the full report list is fetched separately by the
     * aggregate and user filter setters.
     */
    @Override
    public SelfServiceAnalyticsStats getSsaStats() {
        SelfServiceAnalyticsStatsBuilder statsBuilder = new SelfServiceAnalyticsStatsBuilder();
        setReportBasicMetrics(statsBuilder);
        setReportAggregateMetrics(statsBuilder);
        setReportActionsMetrics(statsBuilder);
        setDashboardMetrics(statsBuilder);
        setReportUserFilterMetrics(statsBuilder);

        return statsBuilder.build();
    }

    /**
     * Runs one count query per metric, each on a fresh report criteria. add mutates a
     * DetachedCriteria, so reusing one would stack the restrictions of earlier metrics. The zero
     * initialisers are all overwritten before use.
     */
    private void setReportBasicMetrics(SelfServiceAnalyticsStatsBuilder statsBuilder) {
        long totalNumberOfSavedReports = 0L;
        long totalNumberOfSavedPrivateReports = 0L;
        long totalNumberOfSavedSharedReports = 0L;
        long numGridReports = 0L;
        long numPieReports = 0L;
        long numLineReports = 0L;
        long numAreaReports = 0L;
        long numBarReports = 0L;
        long numColumnReports = 0L;
        long numScatterReports = 0L;
        long numKpiReports = 0L;
        long numAggregatedGridReports = 0L;
        long numNonAggregatedGridReports = 0L;
        long numChartsWithGrids = 0L;
        long numReportsWithExportEnabled = 0L;
        long numReportsWithImageDownloadEnabled = 0L;

        totalNumberOfSavedReports = getCountByCriteria(getCriteriaForReports());

        totalNumberOfSavedPrivateReports = getCountByCriteria(addIsPrivateRestrictionsToCriteria(getCriteriaForReports(),
                REPORT_DETACHED_CRITERIA_ALIAS));

        // Shared is derived rather than queried: with 20 saved reports of which 12 are private, 8
        // are shared. It therefore includes every report that fails any one of the private
        // conditions.
        totalNumberOfSavedSharedReports = totalNumberOfSavedReports - totalNumberOfSavedPrivateReports;
        numGridReports = getCountByCriteria(getCriteriaForReports()
                .add(Restrictions.eq(LibraryObjectAttributes.SELECTED_COMPONENT_BYTE, SsaSupportedComponentType.GRID.getComponentByte())));
        numPieReports = getCountByCriteria(getCriteriaForReports()
                .add(Restrictions.eq(LibraryObjectAttributes.SELECTED_COMPONENT_BYTE, SsaSupportedComponentType.PIE.getComponentByte())));
        numLineReports = getCountByCriteria(getCriteriaForReports()
                .add(Restrictions.eq(LibraryObjectAttributes.SELECTED_COMPONENT_BYTE, SsaSupportedComponentType.LINE.getComponentByte())));
        numAreaReports = getCountByCriteria(getCriteriaForReports()
                .add(Restrictions.eq(LibraryObjectAttributes.SELECTED_COMPONENT_BYTE, SsaSupportedComponentType.AREA.getComponentByte())));
        numBarReports = getCountByCriteria(getCriteriaForReports()
                .add(Restrictions.eq(LibraryObjectAttributes.SELECTED_COMPONENT_BYTE, SsaSupportedComponentType.BAR.getComponentByte())));
        numColumnReports = getCountByCriteria(getCriteriaForReports()
                .add(Restrictions.eq(LibraryObjectAttributes.SELECTED_COMPONENT_BYTE, SsaSupportedComponentType.COLUMN.getComponentByte())));
        numScatterReports = getCountByCriteria(getCriteriaForReports()
                .add(Restrictions.eq(LibraryObjectAttributes.SELECTED_COMPONENT_BYTE, SsaSupportedComponentType.SCATTER.getComponentByte())));
        numKpiReports = getCountByCriteria(getCriteriaForReports()
                .add(Restrictions.eq(LibraryObjectAttributes.SELECTED_COMPONENT_BYTE, SsaSupportedComponentType.KPI.getComponentByte())));
        // Config checks are substring LIKE matches on the raw configJson text, so they depend on
        // the exact serialised form, with no whitespace around the colon. A grid counts as
        // non-aggregated when this text appears anywhere in its config.
        numNonAggregatedGridReports = getCountByCriteria(getCriteriaForReports()
                .add(Restrictions.eq(LibraryObjectAttributes.SELECTED_COMPONENT_BYTE, SsaSupportedComponentType.GRID.getComponentByte()))
                .add(Restrictions.like(LibraryObjectAttributes.CONFIG_JSON, "\"columnType\":\"SELECTION\"", MatchMode.ANYWHERE)));
        // With 10 grid reports of which 3 contain a SELECTION column, 7 count as aggregated.
        numAggregatedGridReports = numGridReports - numNonAggregatedGridReports;
        // Counts non-grid reports whose config turns on the grid preview.
        numChartsWithGrids = getCountByCriteria(getCriteriaForReports()
                .add(Restrictions.ne(LibraryObjectAttributes.SELECTED_COMPONENT_BYTE, SsaSupportedComponentType.GRID.getComponentByte()))
                .add(Restrictions.like(LibraryObjectAttributes.CONFIG_JSON, "\"showGridPreview\":true", MatchMode.ANYWHERE)));
        // Export is counted only among grid reports and image download only among non-grid
        // reports.
        numReportsWithExportEnabled = getCountByCriteria(getCriteriaForReports()
                .add(Restrictions.eq(LibraryObjectAttributes.SELECTED_COMPONENT_BYTE, SsaSupportedComponentType.GRID.getComponentByte()))
                .add(Restrictions.like(LibraryObjectAttributes.CONFIG_JSON, "\"showGridExportButton\":true", MatchMode.ANYWHERE)));
        numReportsWithImageDownloadEnabled = getCountByCriteria(getCriteriaForReports()
                .add(Restrictions.ne(LibraryObjectAttributes.SELECTED_COMPONENT_BYTE, SsaSupportedComponentType.GRID.getComponentByte()))
                .add(Restrictions.like(LibraryObjectAttributes.CONFIG_JSON, "\"allowChartImageDownload\":true", MatchMode.ANYWHERE)));

        statsBuilder
                .totalNumberOfSavedReports(totalNumberOfSavedReports)
                .totalNumberOfSavedPrivateReports(totalNumberOfSavedPrivateReports)
                .totalNumberOfSavedSharedReports(totalNumberOfSavedSharedReports)
                .numGridReports(numGridReports)
                .numPieReports(numPieReports)
                .numLineReports(numLineReports)
                .numAreaReports(numAreaReports)
                .numBarReports(numBarReports)
                .numColumnReports(numColumnReports)
                .numScatterReports(numScatterReports)
                .numKpiReports(numKpiReports)
                .numAggregatedGridReports(numAggregatedGridReports)
                .numNonAggregatedGridReports(numNonAggregatedGridReports)
                .numChartsWithGrids(numChartsWithGrids)
                .numReportsWithExportEnabled(numReportsWithExportEnabled)
                .numReportsWithImageDownloadEnabled(numReportsWithImageDownloadEnabled);
    }

    /**
     * Loads every report, parses its configJson into a dictionary and inspects the
     * userFiltersConfig entry. Only reports whose entry exists and is not of type LIST_OF_VARIANT
     * are counted. For those, the entry's value is cast to an array of dictionaries, one per
     * filter. A single report can add to several picker counters at once.
     */
    private void setReportUserFilterMetrics(SelfServiceAnalyticsStatsBuilder statsBuilder) {
        long countOfReportsWithUserFilters = 0L;
        long countOfUserFilters = 0L;
        long countOfReportsWithUserFiltersInGrid = 0L;
        long countOfReportsWithUserFiltersInChart = 0L;
        long countOfReportsWithUserFiltersInKPI = 0L;
        long countOfReportsWithDropdownFilter = 0L;
        long countOfReportsWithDatePicker = 0L;
        long countOfReportsWithUserPicker = 0L;
        long countOfReportsWithGroupPicker = 0L;
        List<SsaLibraryObjectCfg> savedReportsList = getListByCriteria(getCriteriaForReports());

        for (SsaLibraryObjectCfg report : savedReportsList) {
            ImmutableDictionary reportConfigMap = Type.MAP.fromJson(report.getConfigJson());
            if (reportConfigMap.get("userFiltersConfig") != null && !Type.LIST_OF_VARIANT.equals(reportConfigMap.get("userFiltersConfig").getType())) {
                List<ImmutableDictionary> reportUserFilters = Arrays.asList((ImmutableDictionary[]) reportConfigMap.get("userFiltersConfig").getValue());
                countOfReportsWithUserFilters++;
                countOfUserFilters += reportUserFilters.size();

                // Anything that is neither GRID nor KPI counts as a chart, including a null result
                // from the name lookup.
                SsaSupportedComponentType componentType = SsaSupportedComponentType.getComponentTypeByName(report.getSelectedComponentName());
                if (SsaSupportedComponentType.GRID.equals(componentType)) {
                    countOfReportsWithUserFiltersInGrid++;
                } else if (SsaSupportedComponentType.KPI.equals(componentType)) {
                    countOfReportsWithUserFiltersInKPI++;
                } else {
                    countOfReportsWithUserFiltersInChart++;
                }

                // Filter types are compared as qualified type name strings; date and timestamp
                // filters both count as a date picker.
                String dateQname = Type.DATE.getQName().toString();
                String datetimeQname = Type.TIMESTAMP.getQName().toString();
                String userQname = Type.USERNAME.getQName().toString();
                String groupQname = Type.GROUP.getQName().toString();
                if (reportUserFilters.stream().anyMatch(userFilter -> {
                    return dateQname.equals(userFilter.get("type").getValue())
                            || datetimeQname.equals(userFilter.get("type").getValue());
                }))
                    countOfReportsWithDatePicker++;

                if (reportUserFilters.stream().anyMatch(userFilter -> {
                    return userQname.equals(userFilter.get("type").getValue());
                }))
                    countOfReportsWithUserPicker++;

                if (reportUserFilters.stream().anyMatch(userFilter -> {
                    return groupQname.equals(userFilter.get("type").getValue());
                }))
                    countOfReportsWithGroupPicker++;

                // Dropdown means any filter whose type is none of the four picker types. For
                // example, filters of date, user and some other type add one each to the date
                // picker, user picker and dropdown counts for that report.
                if (reportUserFilters.stream().anyMatch(userFilter -> {
                    String userFilterType = userFilter.get("type").getValue().toString();
                    return !groupQname.equals(userFilterType)
                            && !userQname.equals(userFilterType)
                            && !dateQname.equals(userFilterType)
                            && !datetimeQname.equals(userFilterType);
                }))
                    countOfReportsWithDropdownFilter++;
            }
        }

        statsBuilder
                .countOfReportsWithUserFilters(countOfReportsWithUserFilters)
                .countOfUserFilters(countOfUserFilters)
                .countOfReportsWithUserFiltersInGrid(countOfReportsWithUserFiltersInGrid)
                .countOfReportsWithUserFiltersInChart(countOfReportsWithUserFiltersInChart)
                .countOfReportsWithUserFiltersInKPI(countOfReportsWithUserFiltersInKPI)
                .countOfReportsWithDropdownFilter(countOfReportsWithDropdownFilter)
                .countOfReportsWithDatePicker(countOfReportsWithDatePicker)
                .countOfReportsWithUserPicker(countOfReportsWithUserPicker)
                .countOfReportsWithGroupPicker(countOfReportsWithGroupPicker);
    }

    /**
     * Parses every report config once and reads the lengths of its columns, dataFilters and sorts
     * entries. Each metric gets min, max and mean over all reports: lengths 2, 5 and 8 give min 2,
     * max 8 and average 5.0. With no reports, every value stays zero.
     */
    private void setReportAggregateMetrics(SelfServiceAnalyticsStatsBuilder statsBuilder) {
        long minFieldsAcrossReports = 0L;
        long maxFieldsAcrossReports = 0L;
        double avgFieldsAcrossReports = 0.0d;
        long minFiltersAcrossReports = 0L;
        long maxFiltersAcrossReports = 0L;
        double avgFiltersAcrossReports = 0.0d;
        long minSortsAcrossReports = 0L;
        long maxSortsAcrossReports = 0L;
        double avgSortsAcrossReports = 0.0d;
        List<SsaLibraryObjectCfg> allReports = getListByCriteria(getCriteriaForReports());

        List<ImmutableDictionary> reportConfigJsons = allReports.stream()
                .map(report -> report.getConfigJson())
                .map(Type.MAP::fromJson)
                .collect(Collectors.toList());

        List<Integer> numFieldsAcrossReports =
                getCountsOfAttributeFromConfigJson(reportConfigJsons, "columns");
        if (!numFieldsAcrossReports.isEmpty()) {
            minFieldsAcrossReports = Collections.min(numFieldsAcrossReports);
            maxFieldsAcrossReports = Collections.max(numFieldsAcrossReports);
            avgFieldsAcrossReports = numFieldsAcrossReports.stream().mapToDouble(i -> i).sum() / (double) numFieldsAcrossReports.size();
        }
        List<Integer> numFiltersAcrossReports =
                getCountsOfAttributeFromConfigJson(reportConfigJsons, "dataFilters");
        if (!numFiltersAcrossReports.isEmpty()) {
            minFiltersAcrossReports = Collections.min(numFiltersAcrossReports);
            maxFiltersAcrossReports = Collections.max(numFiltersAcrossReports);
            avgFiltersAcrossReports = numFiltersAcrossReports.stream().mapToDouble(i -> i).sum() / (double) numFiltersAcrossReports.size();
        }
        List<Integer> numSortsAcrossReports =
                getCountsOfAttributeFromConfigJson(reportConfigJsons, "sorts");
        if (!numSortsAcrossReports.isEmpty()) {
            minSortsAcrossReports = Collections.min(numSortsAcrossReports);
            maxSortsAcrossReports = Collections.max(numSortsAcrossReports);
            avgSortsAcrossReports = numSortsAcrossReports.stream().mapToDouble(i -> i).sum() / (double) numSortsAcrossReports.size();
        }

        statsBuilder
                .minFieldsAcrossReports(minFieldsAcrossReports)
                .maxFieldsAcrossReports(maxFieldsAcrossReports)
                .avgFieldsAcrossReports(avgFieldsAcrossReports)
                .minFiltersAcrossReports(minFiltersAcrossReports)
                .maxFiltersAcrossReports(maxFiltersAcrossReports)
                .avgFiltersAcrossReports(avgFiltersAcrossReports)
                .minSortsAcrossReports(minSortsAcrossReports)
                .maxSortsAcrossReports(maxSortsAcrossReports)
                .avgSortsAcrossReports(avgSortsAcrossReports);
    }

    /**
     * Only grid reports are considered. For each one, a small dictionary holding its record type
     * uuid and actionsConfig is built. The referenced record types are then loaded read-only in a
     * single lookup, and the selected action uuids are counted three ways: against all list and
     * related actions, against list actions only, and against related actions only.
     */
    private void setReportActionsMetrics(SelfServiceAnalyticsStatsBuilder statsBuilder) {
        long minActionsAcrossReports = 0L;
        long maxActionsAcrossReports = 0L;
        double avgActionsAcrossReports = 0.0d;
        long minListActionsAcrossReports = 0L;
        long maxListActionsAcrossReports = 0L;
        double avgListActionsAcrossReports = 0.0d;
        long minRelatedActionsAcrossReports = 0L;
        long maxRelatedActionsAcrossReports = 0L;
        double avgRelatedActionsAcrossReports = 0.0d;

        List<SsaLibraryObjectCfg> gridReports = getListByCriteria(getCriteriaForReports()
                .add(Restrictions.eq(LibraryObjectAttributes.SELECTED_COMPONENT_BYTE, SsaSupportedComponentType.GRID.getComponentByte())));

        // Only the record type uuid and the actionsConfig entry are kept, under the keys
        // getListOfActionUuidCounts reads back.
        List<ImmutableDictionary> gridReportConfigs = gridReports.stream()
                .map(report -> {
                    Map<String, Value> reportMap = new HashMap<>();
                    reportMap.put(LibraryObjectAttributes.RECORD_TYPE_UUID, Value.valueOf(report.getRecordTypeUuid()));
                    reportMap.put("actionsConfig", Type.MAP.fromJson(report.getConfigJson()).get("actionsConfig"));
                    return ImmutableDictionary.of(reportMap);
                })
                .collect(Collectors.toList());

        // A set, so each record type is looked up once however many reports use it.
        Set<String> recordTypeUuids = gridReports.stream()
                .map(SsaLibraryObjectCfg::getRecordTypeUuid)
                .collect(Collectors.toSet());

        // Collectors.toMap throws IllegalStateException if the lookup returns two definitions with
        // the same uuid. Record types that are not returned give a count of zero later.
        List<? extends SupportsReadOnlyReplicatedRecordType> recordTypeDefinitionsList = recordTypeLookup.getByUuids_readOnly(recordTypeUuids);
        Map<String, SupportsReadOnlyReplicatedRecordType> mapOfRecordTypes = recordTypeDefinitionsList.stream()
                .collect(Collectors.toMap(RecordTypeUniqueIdentifier::getUuid, Function.identity()));

        List<Integer> numActionsAcrossReports = getListOfAllActionUuidCounts(gridReportConfigs, mapOfRecordTypes);
        if (!numActionsAcrossReports.isEmpty()) {
            minActionsAcrossReports = Collections.min(numActionsAcrossReports);
            maxActionsAcrossReports = Collections.max(numActionsAcrossReports);
            avgActionsAcrossReports = numActionsAcrossReports.stream().mapToDouble(i -> i).sum() / (double) numActionsAcrossReports.size();
        }

        List<Integer> numListActionsAcrossReports = getListOfListActionUuidCounts(gridReportConfigs, mapOfRecordTypes);
        if (!numListActionsAcrossReports.isEmpty()) {
            minListActionsAcrossReports = Collections.min(numListActionsAcrossReports);
            maxListActionsAcrossReports = Collections.max(numListActionsAcrossReports);
            avgListActionsAcrossReports = numListActionsAcrossReports.stream().mapToDouble(i -> i).sum() / (double) numListActionsAcrossReports.size();
        }

        List<Integer> numRelatedActionsAcrossReports = getListOfRelatedActionUuidCounts(gridReportConfigs, mapOfRecordTypes);
        if (!numRelatedActionsAcrossReports.isEmpty()) {
            minRelatedActionsAcrossReports = Collections.min(numRelatedActionsAcrossReports);
            maxRelatedActionsAcrossReports = Collections.max(numRelatedActionsAcrossReports);
            avgRelatedActionsAcrossReports = numRelatedActionsAcrossReports.stream().mapToDouble(i -> i).sum() / (double) numRelatedActionsAcrossReports.size();
        }

        // Reports with a zero count, including those whose record type was not found, still take
        // part in the min and average. The totals count only reports with at least one matching
        // action.
        statsBuilder
                .totalNumberOfReportsWithActions(numActionsAcrossReports.stream().filter(numActions -> numActions > 0).count())
                .totalNumberOfReportsWithListActions(numListActionsAcrossReports.stream().filter(numActions -> numActions > 0).count())
                .totalNumberOfReportsWithRelatedActions(
                        numRelatedActionsAcrossReports.stream().filter(numActions -> numActions > 0).count())
                .minActionsAcrossReports(minActionsAcrossReports)
                .maxActionsAcrossReports(maxActionsAcrossReports)
                .avgActionsAcrossReports(avgActionsAcrossReports)
                .minListActionsAcrossReports(minListActionsAcrossReports)
                .maxListActionsAcrossReports(maxListActionsAcrossReports)
                .avgListActionsAcrossReports(avgListActionsAcrossReports)
                .minRelatedActionsAcrossReports(minRelatedActionsAcrossReports)
                .maxRelatedActionsAcrossReports(maxRelatedActionsAcrossReports)
                .avgRelatedActionsAcrossReports(avgRelatedActionsAcrossReports);
    }

    /**
     * Private and shared dashboard counts follow the same derivation as for reports. The
     * dashboards are then loaded again in full so their configs can be parsed for item metrics.
     */
    private void setDashboardMetrics(SelfServiceAnalyticsStatsBuilder statsBuilder) {
        long totalNumberOfSavedDashboards = getCountByCriteria(getCriteriaForDashboards());
        long totalNumberOfSavedPrivateDashboards = getCountByCriteria(addIsPrivateRestrictionsToCriteria(getCriteriaForDashboards(),
                DASHBOARD_DETACHED_CRITERIA_ALIAS));
        long totalNumberOfSavedSharedDashboards = totalNumberOfSavedDashboards - totalNumberOfSavedPrivateDashboards;

        statsBuilder
                .totalNumberOfSavedDashboards(totalNumberOfSavedDashboards)
                .totalNumberOfSavedPrivateDashboards(totalNumberOfSavedPrivateDashboards)
                .totalNumberOfSavedSharedDashboards(totalNumberOfSavedSharedDashboards);

        List<SsaLibraryObjectCfg> allDashboards = getListByCriteria(getCriteriaForDashboards());

        List<ImmutableDictionary> dashboardConfigJsons = allDashboards.stream()
                .map(dashboard -> dashboard.getConfigJson())
                .map(Type.MAP::fromJson)
                .toList();

        calculateDashboardItemsMetrics(statsBuilder, dashboardConfigJsons);
    }

    /**
     * Walks each dashboard's rows and their dashboardItems, counting MINING_KPI items as KPIs and
     * REPORT items as reports; other item types are ignored. AtomicLong counters are used because
     * the lambda cannot reassign local longs. A dashboard with no rows returns early and adds to
     * no list or counter.
     */
    private void calculateDashboardItemsMetrics(SelfServiceAnalyticsStatsBuilder statsBuilder,
                                                List<ImmutableDictionary> dashboardConfigJsons) {
        AtomicLong dashboardsWithKpisOnly = new AtomicLong();
        AtomicLong dashboardsWithReportsOnly = new AtomicLong();
        List<Integer> numKpisAcrossDashboards = new ArrayList<>();
        List<Integer> numReportsAcrossDashboards = new ArrayList<>();

        dashboardConfigJsons.forEach(dictionary -> {
            Value<?> rowsValue = dictionary.get("rows");
            // A null rows value becomes a null array instead of being cast, and both null and
            // empty arrays skip the dashboard.
            ImmutableDictionary[] rows = rowsValue.isNull() ? null : (ImmutableDictionary[]) rowsValue.getValue();
            if (rows == null || rows.length == 0) {
                return;
            }

            int reportsInDashboard = 0;
            int kpisInDashboard = 0;
            for (ImmutableDictionary row : rows) {
                Value<?> dashboardItemsValue = row.get("dashboardItems");
                ImmutableDictionary[] dashboardItems = dashboardItemsValue.isNull() ? null : (ImmutableDictionary[]) dashboardItemsValue.getValue();
                if (dashboardItems != null) {
                    for (ImmutableDictionary item : dashboardItems) {
                        SelfServiceAnalyticsDashboardItemType type = getDashboardItemType(item);
                        if (SelfServiceAnalyticsDashboardItemType.MINING_KPI == type) {
                            kpisInDashboard++;
                        } else if (SelfServiceAnalyticsDashboardItemType.REPORT == type) {
                            reportsInDashboard++;
                        }
                    }
                }
            }

            // A dashboard with 2 reports and no KPIs adds 1 to reports-only and 2 to the report
            // counts. One with 1 report and 3 KPIs adds to both count lists and to neither
            // only-counter.
            if (reportsInDashboard > 0) {
                if (kpisInDashboard == 0) {
                    dashboardsWithReportsOnly.incrementAndGet();
                }
                numReportsAcrossDashboards.add(reportsInDashboard);
            }

            if (kpisInDashboard > 0) {
                if (reportsInDashboard == 0) {
                    dashboardsWithKpisOnly.incrementAndGet();
                }
                numKpisAcrossDashboards.add(kpisInDashboard);
            }
        });

        // Averages divide by every dashboard loaded, not by the size of the count list, so
        // dashboards without reports or KPIs pull the average down. Four dashboards with report
        // counts 2 and 4 give 6 / 4 = 1.5. A minimum is set for reports only, and nothing is set
        // when a list is empty, leaving those builder fields at their defaults.
        long totalDashboards = dashboardConfigJsons.size();
        if (!numReportsAcrossDashboards.isEmpty()) {
            statsBuilder.minReportsAcrossDashboards(Collections.min(numReportsAcrossDashboards))
                    .maxReportsAcrossDashboards(Collections.max(numReportsAcrossDashboards))
                    .avgReportsAcrossDashboards(
                            numReportsAcrossDashboards.stream().mapToDouble(i -> i).sum() / (double) totalDashboards
                    );
        }

        if (!numKpisAcrossDashboards.isEmpty()) {
            statsBuilder
                    .maxProcessKPIsAcrossDashboards(Collections.max(numKpisAcrossDashboards))
                    .avgProcessKPIsAcrossDashboards(
                            numKpisAcrossDashboards.stream().mapToDouble(i -> i).sum() / (double) totalDashboards
                    );
        }

        statsBuilder.totalNumberOfSavedDashboardsWithProcessItemsOnly(dashboardsWithKpisOnly.get())
                .totalNumberOfSavedDashboardsWithDataItemsOnly(dashboardsWithReportsOnly.get());
    }

    /**
     * A present value is read as a String and mapped through fromValue, so it must hold a string.
     */
    private static SelfServiceAnalyticsDashboardItemType getDashboardItemType(ImmutableDictionary item) {
        Value<?> typeValue = item.get(DASHBOARD_ITEM_TYPE);
        //If type is not defined, assume it is a report
        return typeValue == null ? SelfServiceAnalyticsDashboardItemType.REPORT : SelfServiceAnalyticsDashboardItemType.fromValue((String) item.get(DASHBOARD_ITEM_TYPE).getValue());
    }

    /**
     * Narrows a report or dashboard criteria to private objects: unpublished and, depending on
     * toggles, with a null role map role and not isSharedWithPhq. With both toggles off, private
     * simply means unpublished. The criteria is mutated in place and may be replaced by the role
     * map eager loading call, so callers must use the returned criteria, not the argument.
     */
    private DetachedCriteria addIsPrivateRestrictionsToCriteria(DetachedCriteria detachedCriteria, String aliasPath) {
        detachedCriteria.add(Restrictions.eq(LibraryObjectAttributes.IS_PUBLISHED, false));
        if (featureToggleClient.isFeatureEnabled("ae.records-insights.end-user-reporting-role-map-security-enabled")) {
            detachedCriteria = createRoleMapEagerLoadingCriteria(detachedCriteria, aliasPath);
            detachedCriteria.add(Restrictions.isNull(ROLE_MAP_ALIAS_PATH + "." + ROLE_PROPERTY));
        }
        if (featureToggleClient.isFeatureEnabled("ae.records-insights.share-with-everybody")) {
            detachedCriteria.add(Restrictions.eq(LibraryObjectAttributes.IS_SHARED_WITH_PHQ, false));
        }

        return detachedCriteria;
    }

    /**
     * Names the root so the generated query has a fixed alias. Both the listing and count queries
     * use it, and the is-editor subquery correlates back to it by id.
     */
    private Root<SsaLibraryObjectCfgImpl> createSsaLibraryObjectRoot(CriteriaQuery<?> ssaLibraryObjectQuery) {
        Root<SsaLibraryObjectCfgImpl> ssaLibraryObjectRoot = ssaLibraryObjectQuery.from(SsaLibraryObjectCfgImpl.class);
        ssaLibraryObjectRoot.alias(SSA_LIBRARY_OBJECT_ROOT_ALIAS);

        return ssaLibraryObjectRoot;
    }

    /**
     *  Creates a correlated subquery using EXISTS to check if the logged-in user is an editor of the object. The
     *  resulting selection is a boolean value (True/False) indicating if the object's role map has an entry with
     *  the role SSA_LIBRARY_OBJECT_EDITOR that contains the user. We use a subquery to join roleMapEntries and users
     *  to check if the user currently has the editor role.
     */
    private Selection<Boolean> buildIsEditorSubquery(CriteriaBuilder cb,
                                                     CriteriaQuery<?> query,
                                                     Root<SsaLibraryObjectCfgImpl> ssaLibraryObjectRoot) {
        // Selects a constant because EXISTS only tests whether any row matches. The subquery has
        // its own root, so its joins do not multiply rows of the outer query.
        Subquery<Long> subquery = query.subquery(Long.class);
        Root<SsaLibraryObjectCfgImpl> subRoot = subquery.from(SsaLibraryObjectCfgImpl.class);
        subRoot.alias(IS_EDITOR_SUBQUERY_ALIAS);

        subquery
                .select(cb.literal(1L))
                .where(getIsEditorPredicate(cb, ssaLibraryObjectRoot, subRoot));

        return cb.<Boolean>selectCase()
                .when(cb.exists(subquery), true)
                .otherwise(false)
                .alias(IS_EDITOR_FIELD_ALIAS);
    }

    /**
     * Correlates the subquery root to the outer row by id, then requires a role map entry with the
     * editor role whose users include the logged-in username. The left joins behave as inner joins
     * here, because the username and role must equal non-null values.
     */
    private Predicate getIsEditorPredicate(CriteriaBuilder cb,
                                           Root<SsaLibraryObjectCfgImpl> ssaLibraryObjectRoot,
                                           Root<SsaLibraryObjectCfgImpl> subRoot) {
        Join<?, ?> roleMapSubqueryJoin = subRoot.join("roleMapEntries", JoinType.LEFT);
        Join<?, ?> userSubqueryJoin = roleMapSubqueryJoin
                .join("users", JoinType.LEFT);

        roleMapSubqueryJoin.alias(SSA_ROLEMAP_SUBQUERY_JOIN_ALIAS);
        userSubqueryJoin.alias(SSA_USERS_SUBQUERY_JOIN_ALIAS);

        return cb.and(cb.equal(subRoot.get(ID), ssaLibraryObjectRoot.get(ID)),
                cb.equal(userSubqueryJoin.get(USERNAME), getLoggedInUsername()),
                cb.equal(roleMapSubqueryJoin.get(ROLE_PROPERTY), Roles.SSA_LIBRARY_OBJECT_EDITOR)
        );
    }

    /**
     * An object counts as shared when it is published, or has any role map entry with a role (role
     * map flag only), or is isSharedWithPhq (share toggle only). The conditions are ORed, so one
     * true condition is enough.
     */
    private Predicate getIsSharedPredicate(CriteriaBuilder cb,
                                           Root<SsaLibraryObjectCfgImpl> ssaLibraryObjectRoot,
                                           boolean includeSsaRoleMapPredicate) {
        List<Predicate> isSharedPredicateList = new ArrayList<>();
        isSharedPredicateList.add(buildIsPublishedPredicate(cb, ssaLibraryObjectRoot));

        if (includeSsaRoleMapPredicate) {
            // Kept separate from the join in the shared-with-me filter, so this column considers
            // every role map entry, not only the entries of the current user.
            Join<?, ?> roleMapJoin = ssaLibraryObjectRoot.join("roleMapEntries", JoinType.LEFT);
            roleMapJoin.alias(IS_SHARED_ROLEMAP_JOIN_ALIAS);
            isSharedPredicateList.add(cb.isNotNull(roleMapJoin.get(ROLE_PROPERTY)));
        }

        if (featureToggleClient.isFeatureEnabled("ae.records-insights.share-with-everybody")) {
            isSharedPredicateList.add(buildIsSharedWithPhqPredicate(cb, ssaLibraryObjectRoot));
        }

        return cb.or(isSharedPredicateList.toArray(new Predicate[]{}));
    }

    /**
     * Search parameters are computed here only to learn their names. getTypedQuery recomputes them
     * to bind the values, and both calls produce the same names for the same query config.
     */
    private Predicate getAndedPredicates(SsaLibraryObjectQueryCfg queryCfg,
                                         CriteriaBuilder cb,
                                         CriteriaQuery<?> ssaLibraryObjectQuery,
                                         Root<SsaLibraryObjectCfgImpl> ssaLibraryObjectRoot,
                                         boolean includeSsaRoleMapPredicate) {
        try (CloseableSpan span = safeTracer.createDebugCloseableSpan("SsaLibraryObjectDaoHbImpl#getAndedPredicates")) {
            Map<String, String> searchParameters = getSearchParameters(queryCfg);
            List<Predicate> predicates = getPredicates(queryCfg, ssaLibraryObjectQuery, cb, searchParameters, ssaLibraryObjectRoot, includeSsaRoleMapPredicate);

            return cb.and(predicates.toArray(new Predicate[0]));
        }
    }

    /**
     * Binds every parameter placeholder that getPredicates created. The two sides agree because
     * both walk the same search terms in order, naming them searchTerm0, searchTerm1 and so on.
     */
    private <T> TypedQuery<T> getTypedQuery(CriteriaQuery<T> criteriaQuery, SsaLibraryObjectQueryCfg queryCfg) {
        TypedQuery<T> typedQuery = getEntityManager().createQuery(criteriaQuery);
        getSearchParameters(queryCfg).forEach(typedQuery::setParameter);

        return typedQuery;
    }

    /**
     * Each present filter adds one predicate, and the caller ANDs them all. The security predicate
     * is always added, so even an empty query config is limited to objects the user created or may
     * see.
     */
    private List<Predicate> getPredicates(SsaLibraryObjectQueryCfg queryCfg,
                                          CriteriaQuery<?> ssaLibraryObjectQuery,
                                          CriteriaBuilder cb,
                                          Map<String, String> searchParams,
                                          Root<SsaLibraryObjectCfgImpl> ssaLibraryObjectRoot,
                                          boolean includeSsaRoleMapPredicate) {
        List<Predicate> predicates = new ArrayList<>();
        // Several last-modified-by usernames are ORed, matching objects updated by any of them.
        if (queryCfg.getLastModifiedByUsers() != null && queryCfg.getLastModifiedByUsers().length > 0) {
            List<Predicate> updatedByUserPredicates = new ArrayList<>();
            for (String username : queryCfg.getLastModifiedByUsers()) {
                Predicate updatedByPredicate = cb.equal(ssaLibraryObjectRoot
                        .get(LibraryObjectAttributes.AUDIT_INFO)
                        .get(LibraryObjectAttributes.UPDATED_BY).get(USERNAME), username);
                updatedByUserPredicates.add(updatedByPredicate);
            }
            predicates.add(cb.or(updatedByUserPredicates.toArray(new Predicate[0])));
        }

        List<Predicate> searchPredicates = new ArrayList<>();
        // Each term yields one predicate matching either the lowercased name or the lowercased
        // description. Terms are ANDed, so terms a and b must both appear, each in either field.
        // Only the column side is lowercased; the bound term is used as given.
        if (queryCfg.getSearchTerms() != null && queryCfg.getSearchTerms().length > 0) {
            searchParams.keySet().forEach(paramKey -> searchPredicates.add(cb.or(cb.like(cb.lower(ssaLibraryObjectRoot.get(LibraryObjectAttributes.NAME)),
                            cb.parameter(String.class, paramKey), ESCAPE_CHAR),
                    cb.like(cb.lower(ssaLibraryObjectRoot.get(LibraryObjectAttributes.DESCRIPTION)),
                            cb.parameter(String.class, paramKey), ESCAPE_CHAR))));
            predicates.add(cb.and(searchPredicates.toArray(new Predicate[0])));
        }
        if (queryCfg.getLastModifiedFilter() != null) {
            predicates.add(getLastModifiedFilter(cb, ssaLibraryObjectRoot, queryCfg));
        }
        predicates.add(getSecurityPredicate(queryCfg, cb, ssaLibraryObjectQuery, ssaLibraryObjectRoot, includeSsaRoleMapPredicate));
        if (queryCfg.getObjectUuidsFilter() != null) {
            predicates.add(ssaLibraryObjectRoot.get(UUID).in(Arrays.asList(queryCfg.getObjectUuidsFilter())));
        }
        if (queryCfg.getObjectType() != null) {
            predicates.add(getObjectTypePredicate(cb, ssaLibraryObjectRoot, queryCfg));
        }

        return predicates;
    }

    /**
     * Both suppliers are created up front, but only the chosen ones are called. Calling one adds
     * roots and joins to the query, so an unused branch leaves the FROM clause untouched.
     * CREATED_BY_ME and SHARED_WITH_ME each use one branch; any other share filter ORs both.
     */
    private Predicate getSecurityPredicate(SsaLibraryObjectQueryCfg queryCfg,
                                           CriteriaBuilder cb,
                                           CriteriaQuery<?> ssaLibraryObjectQuery,
                                           Root<SsaLibraryObjectCfgImpl> ssaLibraryObjectRoot,
                                           boolean includeSsaRoleMapPredicate) {
        Supplier<Predicate> createdByMePredicate = buildCreatedByMePredicateSupplier(cb, ssaLibraryObjectRoot);
        Supplier<Predicate> sharedWithMePredicate = buildRecordTypeAndSharedWithMePredicateSupplier(cb, ssaLibraryObjectQuery, ssaLibraryObjectRoot, includeSsaRoleMapPredicate);
        Predicate predicate;
        switch (queryCfg.getShareFilter()) {
            case CREATED_BY_ME:
                predicate = createdByMePredicate.get();
                break;
            case SHARED_WITH_ME:
                predicate = sharedWithMePredicate.get();
                break;
            default:
                predicate = cb.or(createdByMePredicate.get(), sharedWithMePredicate.get());
                break;
        }

        return predicate;
    }

    /**
     * Matches objects whose audit createdByUser equals the calling user's id from the security
     * context.
     */
    private Supplier<Predicate> buildCreatedByMePredicateSupplier(CriteriaBuilder cb, Root<SsaLibraryObjectCfgImpl> ssaLibraryObjectRoot) {
        return () -> cb.equal(ssaLibraryObjectRoot.get(LibraryObjectAttributes.AUDIT_INFO).get(LibraryObjectAttributes.CREATED_BY), getSecurityContext().getUserRef().getId());
    }

    /**
     * Shared-with-me requires both the record type access predicate and at least one sharing
     * route. When no route applies to this user and flag combination, it returns an always-false
     * predicate; the record type root has already been added to the query by then.
     */
    public Supplier<Predicate> buildRecordTypeAndSharedWithMePredicateSupplier(CriteriaBuilder cb,
                                                                                CriteriaQuery<?> ssaLibraryObjectQuery,
                                                                                Root<SsaLibraryObjectCfgImpl> ssaLibraryObjectRoot,
                                                                                boolean includeSsaRoleMapPredicate) {
        return () -> {
            Predicate recordRoleMapPredicate = buildBaseSharedWithMeRecordRoleMapPredicate(cb, ssaLibraryObjectQuery, ssaLibraryObjectRoot);
            List<Predicate> sharedWithMePredicateList = buildSharedWithMePredicateList(cb, ssaLibraryObjectRoot, includeSsaRoleMapPredicate);

            if (sharedWithMePredicateList.isEmpty()) {
                return buildAlwaysFalsePredicate(cb);
            }

            Predicate combinedSharedWithMePredicate = cb.or(sharedWithMePredicateList.toArray(new Predicate[0]));

            return cb.and(recordRoleMapPredicate, combinedSharedWithMePredicate);
        };
    }

    /**
     * The routes are: published objects for members of the report creators group; object role map
     * entries when the role map flag is set; and isSharedWithPhq objects when the share toggle is
     * on and the user belongs to the business analysts group.
     */
    private List<Predicate> buildSharedWithMePredicateList(CriteriaBuilder cb,
                                                           Root<SsaLibraryObjectCfgImpl> ssaLibraryObjectRoot,
                                                           boolean includeSsaRoleMapPredicate) {
        List<Predicate> sharedWithMePredicateList = new ArrayList<>();
        if (isMemberOfReportCreatorGroup()) {
            sharedWithMePredicateList.add(buildIsPublishedPredicate(cb, ssaLibraryObjectRoot));
        }
        if (includeSsaRoleMapPredicate) {
            sharedWithMePredicateList.add(buildSharedWithMeSsaRoleMapPredicate(cb, ssaLibraryObjectRoot));
        }
        if (featureToggleClient.isFeatureEnabled("ae.records-insights.share-with-everybody") && isMemberOfProcessHQGroup()) {
            sharedWithMePredicateList.add(buildIsSharedWithPhqPredicate(cb, ssaLibraryObjectRoot));
        }

        return sharedWithMePredicateList;
    }

    /**
     * Adds RecordTypeDefinition as a second root, cross-joined with library objects, plus left
     * joins to its role map users and groups. The predicate excludes objects the user created,
     * which keeps this branch disjoint from created-by-me. Dashboards pass regardless of record
     * type. A report passes only if its record type uuid matches a record type that is public, or
     * whose role map lists the user or one of the user's groups.
     */
    private Predicate buildBaseSharedWithMeRecordRoleMapPredicate(CriteriaBuilder cb,
                                                                  CriteriaQuery<?> ssaLibraryObjectQuery,
                                                                  Root<SsaLibraryObjectCfgImpl> ssaLibraryObjectRoot) {
        Root<RecordTypeDefinition> recordTypeRoot = ssaLibraryObjectQuery.from(RecordTypeDefinition.class);
        Join<?, ?> recordTypeRoleMapEntries = recordTypeRoot.join("roleMapEntries", JoinType.LEFT);
        Join<?, ?> recordTypeUsers = recordTypeRoleMapEntries.join("users", JoinType.LEFT);
        Join<?, ?> recordTypeGroups = recordTypeRoleMapEntries.join("groups", JoinType.LEFT);
        recordTypeRoot.alias(RECORD_TYPE_ROOT_ALIAS);
        recordTypeRoleMapEntries.alias(RECORD_TYPE_ROLEMAP_ENTRIES_ALIAS);
        recordTypeUsers.alias(RECORD_TYPE_USERS_ALIAS);
        recordTypeGroups.alias(RECORD_TYPE_GROUPS_ALIAS);

        // For dashboards the record type root is left unconstrained, so each dashboard row repeats
        // once per record type row; distinct or countDistinct collapses the repeats.
        return cb.and(
                cb.notEqual(ssaLibraryObjectRoot.get(LibraryObjectAttributes.AUDIT_INFO)
                        .get(LibraryObjectAttributes.CREATED_BY), getSecurityContext().getUserRef().getId()),
                cb.or(cb.equal(ssaLibraryObjectRoot.get(LibraryObjectAttributes.OBJECT_TYPE_BYTE), SsaDashboardType.DASHBOARD_TYPE.getObjectTypeByte()),
                        cb.and(cb.equal(ssaLibraryObjectRoot.get(LibraryObjectAttributes.OBJECT_TYPE_BYTE), SsaReportType.REPORT_TYPE.getObjectTypeByte()),
                                cb.equal(recordTypeRoot.get(UUID), ssaLibraryObjectRoot.get(LibraryObjectAttributes.RECORD_TYPE_UUID)),
                                cb.or(cb.equal(recordTypeRoot.get(RECORD_TYPE_SECURITY_PROP), RecordTypeDefinition.PUBLIC_SECURITY),
                                        cb.equal(recordTypeUsers.get(USERNAME), getLoggedInUsername()),
                                        recordTypeGroups.get(UUID).in(getSecurityContext().getMemberGroupUuids())))
                )
        );
    }

    private Predicate buildIsPublishedPredicate(CriteriaBuilder cb,
                                                Root<SsaLibraryObjectCfgImpl> ssaLibraryObjectRoot) {
        return cb.equal(ssaLibraryObjectRoot.get(LibraryObjectAttributes.IS_PUBLISHED), Boolean.TRUE);
    }

    private Predicate buildIsSharedWithPhqPredicate(CriteriaBuilder cb, Root ssaLibraryObjectRoot) {
        return cb.equal(ssaLibraryObjectRoot.get(LibraryObjectAttributes.IS_SHARED_WITH_PHQ), Boolean.TRUE);
    }

    /**
     * Requires a role map entry whose users include the logged-in username and whose role is
     * allowed.
     */
    private Predicate buildSharedWithMeSsaRoleMapPredicate(CriteriaBuilder cb, Root<SsaLibraryObjectCfgImpl> ssaLibraryObjectRoot) {
        Join<?, ?> ssaLibraryCfgRoleMapEntryJoin = ssaLibraryObjectRoot.join("roleMapEntries", JoinType.LEFT);
        Join<?, ?> roleMapEntryUsersJoin = ssaLibraryCfgRoleMapEntryJoin.join("users", JoinType.LEFT);
        ssaLibraryCfgRoleMapEntryJoin.alias(SSA_ROLEMAP_ENTRIES_ALIAS);
        roleMapEntryUsersJoin.alias(SSA_USERS_ALIAS);

        // Allowed roles come from ALL_ROLES in iteration order, up to and including the viewer
        // role, so that order decides which roles grant access. If the viewer role is absent,
        // every role is allowed.
        Set<Role> allowedRoles = new LinkedHashSet<>();
        for (Role r : SsaLibraryObjectCfgImpl.ALL_ROLES) {
            allowedRoles.add(r);

            if (r.equals(Roles.SSA_LIBRARY_OBJECT_VIEWER)) {
                break;
            }
        }

        return cb.and(cb.equal(roleMapEntryUsersJoin.get(USERNAME), getLoggedInUsername()),
                ssaLibraryCfgRoleMapEntryJoin.get(ROLE_PROPERTY).in(allowedRoles)
        );
    }

    /**
     * 1 = 0 is false for every row. It gives an empty shared-with-me branch while still being a
     * valid predicate to AND or OR with.
     */
    private Predicate buildAlwaysFalsePredicate(CriteriaBuilder cb) {
        return cb.equal(cb.literal(1), cb.literal(0));
    }

    /**
     * LAST_N_DAYS keeps objects updated at or after the cutoff, and OVER_N_DAYS those updated at
     * or before it. The audit timestamp is compared with the cutoff date's getTime value, so an
     * object updated exactly at the cutoff matches both. Any other filter value throws.
     */
    private Predicate getLastModifiedFilter(CriteriaBuilder criteriaBuilder,
                                            Root<SsaLibraryObjectCfgImpl> ssaLibraryObjectRoot,
                                            SsaLibraryObjectQueryCfg queryCfg) {
        Long lastModifiedFilterTimestamp = queryCfg.getLastModifiedFilterDate().getTime();
        Expression<Long> updatedTs = ssaLibraryObjectRoot.get(LibraryObjectAttributes.AUDIT_INFO)
                .get(LibraryObjectAttributes.UPDATED_TS);
        Predicate predicate;

        switch (queryCfg.getLastModifiedFilter()) {
            case LAST_N_DAYS:
                predicate = criteriaBuilder.greaterThanOrEqualTo(updatedTs, lastModifiedFilterTimestamp);
                break;
            case OVER_N_DAYS:
                predicate = criteriaBuilder.lessThanOrEqualTo(updatedTs, lastModifiedFilterTimestamp);
                break;
            default:
                throw new IllegalArgumentException("No filter option configured");
        }

        return predicate;
    }

    /**
     * Maps the external sort key to an entity path. updatedTs sorts by the audit updatedTsLong
     * column, and name and description by their own columns; any other key throws
     * IllegalArgumentException.
     */
    private Path<?> getSortPath(Root<SsaLibraryObjectCfgImpl> ssaLibraryObjectRoot,
                                SsaLibraryObjectQueryCfg queryCfg) {
        Path path;
        switch (queryCfg.getSortField()) {
            case "updatedTs":
                path = ssaLibraryObjectRoot.get(LibraryObjectAttributes.AUDIT_INFO).get(LibraryObjectAttributes.UPDATED_TS);
                break;
            case LibraryObjectAttributes.NAME:
                path = ssaLibraryObjectRoot.get(LibraryObjectAttributes.NAME);
                break;
            case LibraryObjectAttributes.DESCRIPTION:
                path = ssaLibraryObjectRoot.get(LibraryObjectAttributes.DESCRIPTION);
                break;
            default:
                throw new IllegalArgumentException("Sort field not configured");
        }

        return path;
    }

    /**
     * Builds searchTerm0, searchTerm1 and so on, each being the term with LIKE wildcards escaped
     * and wrapped in percent signs so it matches anywhere. For terms ab and c, the map holds
     * searchTerm0 = %ab% and searchTerm1 = %c%. No terms gives an empty map.
     */
    private Map<String, String> getSearchParameters(SsaLibraryObjectQueryCfg queryCfg) {
        Map<String, String> searchParams = new HashMap<>();
        if (queryCfg.getSearchTerms() != null && queryCfg.getSearchTerms().length > 0) {
            for (int i = 0; i < queryCfg.getSearchTerms().length; i++) {
                String searchTerm = "%" + CriteriaBuilderUtils.escapeWildcardForSqlLike(queryCfg.getSearchTerms()[i], ESCAPE_CHAR) + "%";
                String parameterName = "searchTerm" + i;
                searchParams.put(parameterName, searchTerm);
            }
        }

        return searchParams;
    }

    /**
     * An object type that is neither the report nor the dashboard type matches both of those
     * types. Otherwise the object type byte must equal the given type's byte.
     */
    private Predicate getObjectTypePredicate(CriteriaBuilder criteriaBuilder,
                                             Root<SsaLibraryObjectCfgImpl> ssaLibraryObjectRoot,
                                             SsaLibraryObjectQueryCfg queryCfg) {
        SsaObjectType ssaObjectType = queryCfg.getObjectType();
        if (!SsaReportType.REPORT_TYPE.equals(ssaObjectType) && !SsaDashboardType.DASHBOARD_TYPE.equals(ssaObjectType)) {
            return criteriaBuilder.or(
                    criteriaBuilder.equal(ssaLibraryObjectRoot.get(LibraryObjectAttributes.OBJECT_TYPE_BYTE),
                            SsaReportType.REPORT_TYPE.getObjectTypeByte()),
                    criteriaBuilder.equal(ssaLibraryObjectRoot.get(LibraryObjectAttributes.OBJECT_TYPE_BYTE),
                            SsaDashboardType.DASHBOARD_TYPE.getObjectTypeByte()));
        } else {
            return criteriaBuilder.equal(ssaLibraryObjectRoot.get(LibraryObjectAttributes.OBJECT_TYPE_BYTE),
                    ssaObjectType.getObjectTypeByte());
        }
    }

    /**
     * Each call returns a new criteria, since callers add restrictions to it. DISTINCT_ROOT_ENTITY
     * keeps list results to one entity each, even when a role map join is added.
     */
    private DetachedCriteria getCriteriaForReports() {
        return DetachedCriteria.forEntityName(getEntityName(), REPORT_DETACHED_CRITERIA_ALIAS)
                .setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY)
                .add(Restrictions.eq(LibraryObjectAttributes.OBJECT_TYPE_BYTE, SsaReportType.REPORT_TYPE.getObjectTypeByte()));
    }

    private DetachedCriteria getCriteriaForDashboards() {
        return DetachedCriteria.forEntityName(getEntityName(), DASHBOARD_DETACHED_CRITERIA_ALIAS)
                .setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY)
                .add(Restrictions.eq(LibraryObjectAttributes.OBJECT_TYPE_BYTE, SsaDashboardType.DASHBOARD_TYPE.getObjectTypeByte()));
    }

    /**
     * Returns one length per config, in input order, from Value.getLength of the named entry. The
     * lists feed the min, max and average.
     */
    private List<Integer> getCountsOfAttributeFromConfigJson(List<ImmutableDictionary> dictionaryListFromConfigJson, String attribute) {
        return dictionaryListFromConfigJson.stream()
                .map(dictionary -> dictionary.get(attribute))
                .map(Value::getLength)
                .collect(Collectors.toList());
    }

    private static List<Integer> getListOfAllActionUuidCounts(List<ImmutableDictionary> gridReportConfigs, Map<String, SupportsReadOnlyReplicatedRecordType> mapOfRecordTypes) {
        return getListOfActionUuidCounts(gridReportConfigs, mapOfRecordTypes, null);
    }

    private static List<Integer> getListOfListActionUuidCounts(List<ImmutableDictionary> gridReportConfigs, Map<String, SupportsReadOnlyReplicatedRecordType> mapOfRecordTypes) {
        return getListOfActionUuidCounts(gridReportConfigs, mapOfRecordTypes, true);
    }

    private static List<Integer> getListOfRelatedActionUuidCounts(List<ImmutableDictionary> gridReportConfigs, Map<String, SupportsReadOnlyReplicatedRecordType> mapOfRecordTypes) {
        return getListOfActionUuidCounts(gridReportConfigs, mapOfRecordTypes, false);
    }

    /**
     * Per grid report, counts the selected action uuids that belong to the record type's chosen
     * action set: both sets for null, list actions for true, related actions for false. Reports
     * whose record type was not loaded count 0. Example: selected a, b, x with list action a and
     * related action b gives 2, 1 and 1. A uuid selected twice counts twice.
     */
    private static List<Integer> getListOfActionUuidCounts(List<ImmutableDictionary> gridReportConfigs, Map<String, SupportsReadOnlyReplicatedRecordType> mapOfRecordTypes, Boolean isListAction) {
        return gridReportConfigs.stream()
                .map(reportActionsConfig -> {
                    String recordTypeUuid = reportActionsConfig.get(LibraryObjectAttributes.RECORD_TYPE_UUID).toString();
                    SupportsReadOnlyReplicatedRecordType recordTypeDef = mapOfRecordTypes.get(recordTypeUuid);
                    if (recordTypeDef != null) {
                        Object actionsObj = ((ImmutableDictionary) reportActionsConfig
                                .get("actionsConfig")
                                .getValue())
                                .get("selectedActionUuids")
                                .getValue();
                        String[] actions = new String[0];
                        // Comparing simple class names accepts only a String array; any other
                        // value type leaves the empty array, giving a count of zero.
                        if (String[].class.getSimpleName().equals(actionsObj.getClass().getSimpleName())) {
                            actions = (String[]) actionsObj;
                        }
                        List<String> recordActions = new ArrayList<>();
                        if (isListAction == null) {
                            recordActions.addAll(recordTypeDef.getRecordListActionCfgsReadOnly().stream()
                                .map(ReadOnlyRecordAction::getUuid).toList());
                            recordActions.addAll(recordTypeDef.getRelatedActionCfgsReadOnly().stream()
                                    .map(ReadOnlyRecordAction::getUuid).toList());
                        } else if (Boolean.TRUE.equals(isListAction)) {
                            recordActions.addAll(recordTypeDef.getRecordListActionCfgsReadOnly().stream()
                                    .map(ReadOnlyRecordAction::getUuid).toList());
                        } else if (Boolean.FALSE.equals(isListAction)) {
                            recordActions.addAll(recordTypeDef.getRelatedActionCfgsReadOnly().stream()
                                    .map(ReadOnlyRecordAction::getUuid).toList());
                        }

                        return Arrays.stream(actions).filter(recordActions::contains).toArray().length;
                    }

                    return 0;
                })
                .collect(Collectors.toList());
    }

    /**
     * The username is compared against role map users, while createdByUser comparisons use the
     * user id instead.
     */
    private String getLoggedInUsername() {
        return getSecurityContext().getUserRef().getUsername();
    }

    /**
     * Tests the security context's group uuids for the report creators system group.
     */
    private boolean isMemberOfReportCreatorGroup() {
        return getSecurityContext().getMemberGroupUuids().contains(SystemRole.REPORT_CREATORS.getGroupUuid());
    }

    /**
     * Tests for the business analysts system group uuid; the result gates the isSharedWithPhq
     * sharing route.
     */
    private boolean isMemberOfProcessHQGroup() {
        return getSecurityContext().getMemberGroupUuids().contains(SystemRole.BUSINESS_ANALYSTS.getGroupUuid());
    }
}
