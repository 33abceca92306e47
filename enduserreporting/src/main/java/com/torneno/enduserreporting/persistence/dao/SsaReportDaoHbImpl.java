/*
 * Stores and queries saved self-service report configurations through Hibernate, and gathers usage
 * statistics about them. Report listing and report counting share one predicate builder. It
 * combines the query config's last-modifier, search-term, last-modified-window, access and UUID
 * filters with AND, and the same search-parameter map is rebuilt later to bind the named
 * parameters. The statistics method runs one DetachedCriteria count per category. It then loads
 * every report and parses each config JSON in memory to get the min, max and average sizes of the
 * columns, dataFilters and sorts lists.
 */
package com.torneno.enduserreporting.persistence.dao;

import com.torneno.analyticslibrary.AnalyticsLibraryObject;
import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.expr.portable.Type;
import com.torneno.enduserreporting.entities.SsaReportCfgImpl;
import com.torneno.enduserreporting.metrics.SelfServiceAnalyticsStats;
import com.torneno.enduserreporting.persistence.ReportQueryCfg;
import com.torneno.enduserreporting.persistence.SsaReportCfg;
import com.torneno.enduserreporting.persistence.SsaReportDao;
import com.torneno.enduserreporting.persistence.SsaSupportedComponentType;
import com.torneno.rdbms.hb.CriteriaBuilderUtils;
import com.torneno.rdbms.hb.DaoContext;
import com.torneno.rdbms.hb.GenericDaoHbImpl;
import com.torneno.record.domain.RecordTypeDefinition;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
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

import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.MatchMode;
import org.hibernate.criterion.Restrictions;

/**
 * Generic DAO keyed by Long for SsaReportCfg, whose JPA queries and Hibernate criteria both target
 * SsaReportCfgImpl and its mapped property names.
 */
public class SsaReportDaoHbImpl extends GenericDaoHbImpl<SsaReportCfg, Long> implements SsaReportDao {

    /**
     * Used both when escaping user search terms and as the escape argument of each LIKE predicate;
     * the two must agree or escaped wildcards would act as wildcards again.
     */
    private static final char ESCAPE_CHAR = '\\';
    private static final String ID = "id";
    private static final String UUID = "uuid";
    /**
     * Property on the user objects reached through the audit info's updatedBy user and through the
     * role map's users join.
     */
    private static final String USERNAME = "username";

    public SsaReportDaoHbImpl(final DaoContext daoContext) {
        super(daoContext);
    }

    /**
     * The criteria queries below name SsaReportCfgImpl directly, so this class must stay in step
     * with them.
     */
    public Class<SsaReportCfgImpl> getEntityClass() {
        return SsaReportCfgImpl.class;
    }

    @Override
    public SsaReportCfg getByUuid(String uuid) {
        return super.getByUuid(uuid);
    }

    @Override
    public SsaReportCfg get(Long id) {
        return super.get(id);
    }

    @Override
    public SsaReportCfg createOrUpdate(SsaReportCfg ssaReportCfg) {
        return super.createOrUpdate(ssaReportCfg);
    }

    @Override
    public List<AnalyticsLibraryObject> getAllReports(ReportQueryCfg queryCfg) {
        CriteriaBuilder cb = this.getEntityManager().getCriteriaBuilder();

        CriteriaQuery<SsaReportCfgImpl> reportQuery = cb.createQuery(SsaReportCfgImpl.class);

        Root<SsaReportCfgImpl> reportRoot = createReportRoot(reportQuery);

        // Resolved before the query is built, so an unsupported sort field throws
        // IllegalArgumentException before any database work.
        Path sortPath = getSortPath(reportRoot, queryCfg);

        // Under JPA multiselect into a non-Tuple class, each row goes to an SsaReportCfgImpl
        // constructor taking these eight values in this order, so changing the list means changing
        // that constructor; configJson is not among them. distinct is needed because the
        // shared-with-me branch adds a record-type root with left joins to users and groups, which
        // can return one row per matching user or group.
        CriteriaQuery<SsaReportCfgImpl> criteriaQuery = reportQuery.multiselect(
                reportRoot.get(ID),
                reportRoot.get(UUID),
                reportRoot.get(ReportAttributes.NAME),
                reportRoot.get(ReportAttributes.DESCRIPTION),
                reportRoot.get(ReportAttributes.RECORD_TYPE_UUID),
                reportRoot.get(ReportAttributes.IS_PUBLISHED),
                reportRoot.get(ReportAttributes.AUDIT_INFO),
                reportRoot.get(ReportAttributes.SELECTED_COMPONENT_BYTE)
        ).where(getAndedPredicates(queryCfg, cb, reportQuery, reportRoot))
                .distinct(true)
                .orderBy(queryCfg.isAsc() ? cb.asc(sortPath) : cb.desc(sortPath));

        // Paging is applied after sorting: for example pageSize 20 and startIndex 40 return the
        // 41st to 60th rows.
        TypedQuery<SsaReportCfgImpl> typedQuery =
                getTypedQuery(criteriaQuery, queryCfg)
                        .setMaxResults(queryCfg.getPageSize())
                        .setFirstResult(queryCfg.getStartIndex());

        List<SsaReportCfgImpl> results = typedQuery.getResultList();

        // Copies the entity list into a new list typed to the interface return type.
        return results.stream().collect(Collectors.toList());
    }

    @Override
    public int getAllReportsTotalCount(ReportQueryCfg queryCfg) {
        CriteriaBuilder cb = this.getEntityManager().getCriteriaBuilder();
        CriteriaQuery<Long> reportQuery = cb.createQuery(Long.class);
        Root<SsaReportCfgImpl> reportRoot = createReportRoot(reportQuery);

        // countDistinct on the root counts each report once even when the shared-with-me joins
        // repeat rows, matching the distinct listing.
        CriteriaQuery<Long> criteriaQuery =
                reportQuery
                        .select(cb.countDistinct(reportRoot))
                        .where(getAndedPredicates(queryCfg, cb, reportQuery, reportRoot));

        // The long count is narrowed to int.
        return getTypedQuery(criteriaQuery, queryCfg).getSingleResult().intValue();
    }

    @Override
    public SelfServiceAnalyticsStats getSsaStats() {

        // Report Counts
        long totalNumberOfSavedReports = count();
        // These starting values are all overwritten below; only the min, max and average defaults
        // of zero survive, and only when there are no reports.
        long totalNumberOfSavedPrivateReports = 0;
        long totalNumberOfSavedSharedReports = 0;

        long numGridReports = 0;
        long numPieReports = 0;
        long numLineReports = 0;
        long numAreaReports = 0;
        long numBarReports = 0;
        long numColumnReports = 0;

        long numAggregatedGridReports = 0;
        long numNonAggregatedGridReports = 0;
        long numChartsWithGrids = 0;

        long numReportsWithExportEnabled = 0;
        long numReportsWithImageDownloadEnabled = 0;

        // Report Internals Stats

        long minFieldsAcrossReports = 0;
        long maxFieldsAcrossReports = 0;
        double avgFieldsAcrossReports = 0.0;

        long minFiltersAcrossReports = 0;
        long maxFiltersAcrossReports = 0;
        double avgFiltersAcrossReports = 0.0;

        long minSortsAcrossReports = 0;
        long maxSortsAcrossReports = 0;
        double avgSortsAcrossReports = 0.0;

        /*
         Report Types Stats
        */
        totalNumberOfSavedPrivateReports = getCountByCriteria(
                getCriteriaForReports()
                .add(Restrictions.eq(ReportAttributes.IS_PUBLISHED, false)));

        // Private means unpublished and shared means published, so these two counts add up to the
        // total for non-null flags.
        totalNumberOfSavedSharedReports = getCountByCriteria(getCriteriaForReports()
                .add(Restrictions.eq(ReportAttributes.IS_PUBLISHED, true)));

        // Chart Type Stats
        numGridReports = getCountByCriteria(getCriteriaForReports()
                .add(Restrictions.eq(ReportAttributes.SELECTED_COMPONENT_BYTE, SsaSupportedComponentType.GRID.getComponentByte())));

        // Each count calls getCriteriaForReports again because add() mutates the criteria and
        // restrictions would otherwise pile up.
        numPieReports = getCountByCriteria(getCriteriaForReports()
                .add(Restrictions.eq(ReportAttributes.SELECTED_COMPONENT_BYTE, SsaSupportedComponentType.PIE.getComponentByte())));

        numLineReports = getCountByCriteria(getCriteriaForReports()
                .add(Restrictions.eq(ReportAttributes.SELECTED_COMPONENT_BYTE, SsaSupportedComponentType.LINE.getComponentByte())));

        numAreaReports = getCountByCriteria(getCriteriaForReports()
                .add(Restrictions.eq(ReportAttributes.SELECTED_COMPONENT_BYTE, SsaSupportedComponentType.AREA.getComponentByte())));

        numBarReports = getCountByCriteria(getCriteriaForReports()
                .add(Restrictions.eq(ReportAttributes.SELECTED_COMPONENT_BYTE, SsaSupportedComponentType.BAR.getComponentByte())));

        numColumnReports = getCountByCriteria(getCriteriaForReports()
                .add(Restrictions.eq(ReportAttributes.SELECTED_COMPONENT_BYTE, SsaSupportedComponentType.COLUMN.getComponentByte())));

        // A grid counts as non-aggregated when the raw config JSON text contains the substring
        // "columnType":"SELECTION" anywhere. This is a text match, so JSON written with spaces
        // around the colon would not match.
        numNonAggregatedGridReports = getCountByCriteria(getCriteriaForReports()
                .add(Restrictions.eq(ReportAttributes.SELECTED_COMPONENT_BYTE, SsaSupportedComponentType.GRID.getComponentByte()))
                .add(Restrictions.like(ReportAttributes.CONFIG_JSON, "\"columnType\":\"SELECTION\"", MatchMode.ANYWHERE)));

        // Aggregated grids are derived rather than queried: 10 grids with 4 matching the selection
        // substring give 6 aggregated.
        numAggregatedGridReports = numGridReports - numNonAggregatedGridReports;

        // Only non-grid components count here, by their showGridPreview flag text.
        numChartsWithGrids = getCountByCriteria(getCriteriaForReports()
                .add(Restrictions.ne(ReportAttributes.SELECTED_COMPONENT_BYTE, SsaSupportedComponentType.GRID.getComponentByte()))
                .add(Restrictions.like(ReportAttributes.CONFIG_JSON, "\"showGridPreview\":true", MatchMode.ANYWHERE)));

        // Export is counted only among grids; image download below is counted only among non-grid
        // charts.
        numReportsWithExportEnabled = getCountByCriteria(getCriteriaForReports()
                .add(Restrictions.eq(ReportAttributes.SELECTED_COMPONENT_BYTE, SsaSupportedComponentType.GRID.getComponentByte()))
                .add(Restrictions.like(ReportAttributes.CONFIG_JSON, "\"showGridExportButton\":true", MatchMode.ANYWHERE)));

        numReportsWithImageDownloadEnabled = getCountByCriteria(getCriteriaForReports()
                .add(Restrictions.ne(ReportAttributes.SELECTED_COMPONENT_BYTE, SsaSupportedComponentType.GRID.getComponentByte()))
                .add(Restrictions.like(ReportAttributes.CONFIG_JSON, "\"allowChartImageDownload\":true", MatchMode.ANYWHERE)));

        // Loads every report entity so the config JSON lists can be sized in memory.
        List<SsaReportCfg> allReports = getAll();

        // Parses each report's config JSON into a dictionary, keeping report order.
        List<ImmutableDictionary> dictionaryListFromConfigJson = allReports
                .stream()
                .map(SsaReportCfg::getConfigJson)
                .map(Type.MAP::fromJson)
                .collect(Collectors.toList());

        List<Integer> numFieldsAcrossReports
                = getCountsOfAttributeFromConfigJson(dictionaryListFromConfigJson, "columns");

        // The guard is needed because Collections.min and max throw on an empty collection. The
        // average is a double sum divided by the count: sizes 2, 3 and 7 give min 2, max 7 and
        // average 4.0.
        if (!numFieldsAcrossReports.isEmpty()) {
            minFieldsAcrossReports = Collections.min(numFieldsAcrossReports);
            maxFieldsAcrossReports = Collections.max(numFieldsAcrossReports);
            avgFieldsAcrossReports
                    = numFieldsAcrossReports
                    .stream()
                    .mapToDouble(i -> i)
                    .sum() / numFieldsAcrossReports.size();
        }
        // Same min, max and average calculation over each report's dataFilters list size.
        List<Integer> numFiltersAcrossReports =
                getCountsOfAttributeFromConfigJson(dictionaryListFromConfigJson, "dataFilters");

        if (!numFiltersAcrossReports.isEmpty()) {
            minFiltersAcrossReports = Collections.min(numFiltersAcrossReports);
            maxFiltersAcrossReports = Collections.max(numFiltersAcrossReports);
            avgFiltersAcrossReports
                    = numFiltersAcrossReports
                    .stream()
                    .mapToDouble(i -> i)
                    .sum() / numFiltersAcrossReports.size();
        }

        // Same calculation over each report's sorts list size.
        List<Integer> numSortsAcrossReports =
                getCountsOfAttributeFromConfigJson(dictionaryListFromConfigJson, "sorts");

        if (!numSortsAcrossReports.isEmpty()) {
            minSortsAcrossReports = Collections.min(numSortsAcrossReports);
            maxSortsAcrossReports = Collections.max(numSortsAcrossReports);
            avgSortsAcrossReports
                    = numSortsAcrossReports
                    .stream()
                    .mapToDouble(i -> i)
                    .sum() / numSortsAcrossReports.size();
        }

        return
                new SelfServiceAnalyticsStats.SelfServiceAnalyticsStatsBuilder()
                        .totalNumberOfSavedReports(totalNumberOfSavedReports)
                        .totalNumberOfSavedPrivateReports(totalNumberOfSavedPrivateReports)
                        .totalNumberOfSavedSharedReports(totalNumberOfSavedSharedReports)
                        .numGridReports(numGridReports)
                        .numPieReports(numPieReports)
                        .numLineReports(numLineReports)
                        .numAreaReports(numAreaReports)
                        .numBarReports(numBarReports)
                        .numColumnReports(numColumnReports)
                        .numAggregatedGridReports(numAggregatedGridReports)
                        .numNonAggregatedGridReports(numNonAggregatedGridReports)
                        .numChartsWithGrids(numChartsWithGrids)
                        .numReportsWithExportEnabled(numReportsWithExportEnabled)
                        .numReportsWithImageDownloadEnabled(numReportsWithImageDownloadEnabled)
                        .minFieldsAcrossReports(minFieldsAcrossReports)
                        .maxFieldsAcrossReports(maxFieldsAcrossReports)
                        .avgFieldsAcrossReports(avgFieldsAcrossReports)
                        .minFiltersAcrossReports(minFiltersAcrossReports)
                        .maxFiltersAcrossReports(maxFiltersAcrossReports)
                        .avgFiltersAcrossReports(avgFiltersAcrossReports)
                        .minSortsAcrossReports(minSortsAcrossReports)
                        .maxSortsAcrossReports(maxSortsAcrossReports)
                        .avgSortsAcrossReports(avgSortsAcrossReports)
                        .build();
    }

    /**
     * Every query root is built here so the listing and count queries share the "report" alias.
     */
    private Root<SsaReportCfgImpl> createReportRoot(CriteriaQuery<?> reportQuery) {
        Root<SsaReportCfgImpl> reportRoot = reportQuery.from(SsaReportCfgImpl.class);
        reportRoot.alias("report");
        return reportRoot;
    }

    /**
     * The predicate list is never empty, because the access predicate is always added, so the AND
     * always holds the security check.
     */
    private Predicate getAndedPredicates(
            ReportQueryCfg queryCfg,
            CriteriaBuilder cb,
            CriteriaQuery<?> reportQuery,
            Root<SsaReportCfgImpl> reportRoot) {

        Map<String, String> searchParameters = getSearchParameters(queryCfg);
        List<Predicate> predicates = getPredicates(queryCfg, reportQuery, cb, searchParameters, reportRoot);
        return cb.and(predicates.toArray(new Predicate[0]));
    }

    /**
     * Binds every search parameter by name. The names match the cb.parameter calls in
     * getPredicates because both come from getSearchParameters on the same queryCfg, under the
     * same non-null, non-empty search-terms condition.
     */
    private <T> TypedQuery<T> getTypedQuery(
            CriteriaQuery<T> criteriaQuery, ReportQueryCfg queryCfg) {
        TypedQuery<T> typedQuery = this.getEntityManager().createQuery(criteriaQuery);

        getSearchParameters(queryCfg).entrySet().forEach(
                entry -> typedQuery.setParameter(entry.getKey(), entry.getValue()));

        return typedQuery;
    }

    /**
     * Builds, in order, the last-modifier, search, last-modified, access and UUID predicates; the
     * caller ANDs them.
     */
    private List<Predicate> getPredicates(
            ReportQueryCfg queryCfg, CriteriaQuery<?> reportQuery, CriteriaBuilder cb,
            Map<String, String> searchParams, Root reportRoot) {
        List<Predicate> predicates = new ArrayList<>();

        // Filter by last modifier
        if (queryCfg.getLastModifiedByUsers() != null
                && queryCfg.getLastModifiedByUsers().length > 0) {

            // Usernames are ORed, so a report matches when its last updater is any one of the
            // listed users.
            List<Predicate> updatedByUserPredicates = new ArrayList<>();

            for (String username : queryCfg.getLastModifiedByUsers()) {
                Predicate updatedByPredicate =
                        cb.equal(
                                reportRoot.get(ReportAttributes.AUDIT_INFO)
                                        .get(ReportAttributes.UPDATED_BY)
                                        .get(USERNAME), username);
                updatedByUserPredicates.add(updatedByPredicate);

            }

            predicates.add(cb.or(updatedByUserPredicates.toArray(new Predicate[0])));
        }

        // Search Predicates
        List<Predicate> searchPredicates = new ArrayList<>();

        // Each search term becomes one predicate: lowercased name LIKE term OR lowercased
        // description LIKE term. The terms are then ANDed, so with terms sales and q1 a report
        // must match both, either in its name or in its description.
        if (queryCfg.getSearchTerms() != null && queryCfg.getSearchTerms().length > 0) {

            searchParams.keySet().forEach(paramKey -> {

                searchPredicates.add(
                        cb.or(cb.like(
                                cb.lower(reportRoot.get(ReportAttributes.NAME)),
                                cb.parameter(String.class, paramKey), ESCAPE_CHAR),
                                cb.like(cb.lower(reportRoot.get(ReportAttributes.DESCRIPTION)),
                                        cb.parameter(String.class, paramKey), ESCAPE_CHAR)));
            });

            predicates.add(cb.and(searchPredicates.toArray(new Predicate[0])));
        }

        // Last Modified Filter Predicates
        if (queryCfg.getLastModifiedFilter() != null) {
            predicates.add(getLastModifiedFilter(cb, reportRoot, queryCfg));
        }

        // Access Based Predicates
        predicates.add(getSecurityPredicate(queryCfg, cb, reportQuery, reportRoot));

        // Limits results to the given report UUIDs; a null or empty array applies no limit.
        if (queryCfg.getObjectUuidsFilter() != null && queryCfg.getObjectUuidsFilter().length > 0) {
            predicates.add(reportRoot.get(UUID).in(Arrays.asList(queryCfg.getObjectUuidsFilter())));
        }

        return predicates;
    }

    /**
     * Builds the access predicate. Both branches are Suppliers because building the shared branch
     * adds a record-type root and joins to the query; deferring it keeps those out of
     * CREATED_BY_ME queries.
     */
    private Predicate getSecurityPredicate(ReportQueryCfg queryCfg, CriteriaBuilder cb,
                                           CriteriaQuery<?> reportQuery, Root reportRoot) {

        // Matches reports whose audit creator equals the current user's id.
        Supplier<Predicate> createdByMePredicate = () -> cb.equal(reportRoot.get(ReportAttributes.AUDIT_INFO)
                .get(ReportAttributes.CREATED_BY), getSecurityContext().getUserRef().getId());

        Supplier<Predicate> sharedWithMePredicate = () -> {
            // A second root with no mapped association; it is linked to the report only by the
            // UUID equality below, which makes this a filtered cross join.
            Root recordTypeRoot = reportQuery.from(RecordTypeDefinition.class);
            // Left joins keep record types that have no users or groups, so a public record type
            // can still match.
            Join roleMapEntries = recordTypeRoot.join(RecordTypeAttributes.ROLE_MAP, JoinType.LEFT);
            Join users = roleMapEntries.join("users", JoinType.LEFT);
            Join groups = roleMapEntries.join("groups", JoinType.LEFT);

            recordTypeRoot.alias("recordType");
            roleMapEntries.alias(RecordTypeAttributes.ROLE_MAP);
            users.alias("users");
            groups.alias("groups");

            // Shared-with-me means published, tied to its record type, and not created by the
            // current user, which keeps it apart from created-by-me. The record type must also be
            // public, list the user by username, or include one of the user's groups.
            return cb.and(cb.equal(reportRoot.get(ReportAttributes.IS_PUBLISHED), Boolean.TRUE),
                    cb.equal(recordTypeRoot.get(UUID), reportRoot.get(ReportAttributes.RECORD_TYPE_UUID)),
                    cb.notEqual(reportRoot.get(ReportAttributes.AUDIT_INFO).get(ReportAttributes.CREATED_BY),
                            getSecurityContext().getUserRef().getId()),
                    cb.or(
                            cb.equal(recordTypeRoot.get(RecordTypeAttributes.SECURITY), RecordTypeDefinition.PUBLIC_SECURITY),
                            cb.equal(users.get(USERNAME), getSecurityContext().getUserRef().getUsername()),
                            groups.get(UUID).in(getSecurityContext().getMemberGroupUuids())));
        };

        // The share filter must be non-null, since a switch on a null enum throws
        // NullPointerException. Any value other than the two named cases ORs both branches.
        switch (queryCfg.getShareFilter()) {
            case CREATED_BY_ME:
                return createdByMePredicate.get();
            case SHARED_WITH_ME:
                return sharedWithMePredicate.get();
            default:
                return cb.or(createdByMePredicate.get(), sharedWithMePredicate.get());
        }
    }

    /**
     * Compares the stored updatedTsLong with the cutoff date's epoch milliseconds. Both
     * comparisons include the cutoff itself, so a report updated exactly at the cutoff matches
     * either option.
     */
    private Predicate getLastModifiedFilter(CriteriaBuilder criteriaBuilder, Root reportRoot, ReportQueryCfg queryCfg) {
        Long lastModifiedFilterTimestamp = queryCfg.getLastModifiedFilterDate().getTime();
        Expression updatedTs =
                reportRoot.get(ReportAttributes.AUDIT_INFO).get(ReportAttributes.UPDATED_TS);
        // An option other than the two handled cases throws IllegalArgumentException while the
        // query is being built.
        switch (queryCfg.getLastModifiedFilter()) {
            case LAST_N_DAYS:
                return criteriaBuilder.greaterThanOrEqualTo(updatedTs, lastModifiedFilterTimestamp);
            case OVER_N_DAYS:
                return criteriaBuilder.lessThanOrEqualTo(updatedTs, lastModifiedFilterTimestamp);
            default:
                throw new IllegalArgumentException("No filter option configured");
        }
    }

    /**
     * The client name "updatedTs" maps to the nested audit property updatedTsLong; name and
     * description map directly, and anything else throws.
     */
    private Path getSortPath(Root reportRoot, ReportQueryCfg queryCfg) {
        switch (queryCfg.getSortField()) {
            case "updatedTs":
                return reportRoot.get(ReportAttributes.AUDIT_INFO).get(ReportAttributes.UPDATED_TS);
            case ReportAttributes.NAME:
                return reportRoot.get(ReportAttributes.NAME);
            case ReportAttributes.DESCRIPTION:
                return reportRoot.get(ReportAttributes.DESCRIPTION);
            default:
                throw new IllegalArgumentException("Sort field not configured");
        }
    }

    /**
     * Returns an empty map when there are no search terms, which leaves both predicate creation
     * and parameter binding empty.
     */
    private Map<String, String> getSearchParameters(ReportQueryCfg queryCfg) {
        Map<String, String> searchParams = new HashMap<>();

        if (queryCfg.getSearchTerms() != null
                && queryCfg.getSearchTerms().length > 0) {
            for (int i = 0; i < queryCfg.getSearchTerms().length; i++) {
                // Escapes LIKE wildcards in the user's text with ESCAPE_CHAR, then wraps it in %
                // on both sides so it matches anywhere.
                String searchTerm = "%" + CriteriaBuilderUtils.escapeWildcardForSqlLike(queryCfg.getSearchTerms()[i], ESCAPE_CHAR) + "%";
                // Keys follow term position: the third term gets searchTerm2. The HashMap's
                // iteration order does not matter because the resulting predicates are ANDed.
                String parameterName = "searchTerm" + i;
                searchParams.put(parameterName, searchTerm);
            }
        }

        return searchParams;
    }

    /**
     * Returns a fresh criteria under the "report" alias on every call, so restrictions added by
     * one statistics count never leak into the next.
     */
    private DetachedCriteria getCriteriaForReports() {
        return DetachedCriteria.forEntityName(getEntityName(), "report");
    }

    // Counts the entries of the given configJson attribute in each report
    private List<Integer> getCountsOfAttributeFromConfigJson(
            List<ImmutableDictionary> dictionaryListFromConfigJson, String attribute) {
        // Gives one size per report, in report order, by taking the length of the value stored
        // under the attribute key.
        return dictionaryListFromConfigJson
                .stream()
                .map(dictionary -> dictionary.get(attribute))
                .map(attributeValues -> attributeValues.getLength())
                .collect(Collectors.toList());
    }

    /**
     * Mapped property names of SsaReportCfgImpl shared by the JPA criteria queries and the
     * Hibernate Restrictions; renaming an entity property means updating it here.
     */
    private static class ReportAttributes {
        private static final String NAME = "name";
        private static final String DESCRIPTION = "description";
        private static final String RECORD_TYPE_UUID = "recordTypeUuid";
        private static final String AUDIT_INFO = "auditInfo";
        private static final String UPDATED_BY = "updatedByUser";
        private static final String UPDATED_TS = "updatedTsLong";
        private static final String CREATED_BY = "createdByUser";
        private static final String CREATED_TS = "createdTsLong";
        private static final String IS_PUBLISHED = "isPublished";
        private static final String SELECTED_COMPONENT_BYTE = "selectedComponentByte";
        private static final String CONFIG_JSON = "configJson";
    }

    /**
     * Mapped property names on RecordTypeDefinition used by the shared-with-me access predicate.
     */
    private static class RecordTypeAttributes {
        private static final String SECURITY = "security";
        private static final String ROLE_MAP = "roleMapEntries";
    }
}
