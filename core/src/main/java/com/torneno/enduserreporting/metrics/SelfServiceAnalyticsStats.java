/*
 * Carries a fixed set of usage figures about saved reports and dashboards from the code that
 * computes them to whatever reads them, and does no calculation of its own. A caller creates the
 * nested builder, chains one setter call per figure it knows, and calls build(), which hands the
 * builder to the public constructor. The constructor unboxes each builder field into a matching
 * final primitive. After that the values are only read back, one getter per field or all together
 * through toString(). Counts, minimums and maximums travel as long values, and averages as double
 * values, from setter to getter.
 */
package com.torneno.enduserreporting.metrics;

/**
 * Immutable snapshot of counts, minimums, maximums and averages over saved reports and dashboards.
 * Every value is a final primitive, so an instance never changes after construction and can be
 * read from any thread once built. Adding a statistic touches six places: the field, its getter,
 * its toString entry, the builder field with its zero default, the builder setter and the
 * constructor copy. Leaving a final field unassigned in the constructor fails to compile. A
 * forgotten setter or toString entry compiles silently.
 */
public final class SelfServiceAnalyticsStats {

  //Report descriptors
  private final long totalNumberOfSavedReports;
  /**
   * The private and shared counts are kept apart from the total, and nothing derives one from
   * another. A total of 10 with 4 private and 5 shared reads back exactly as 10, 4 and 5. A reader
   * that needs private plus shared to equal the total must check that itself.
   */
  private final long totalNumberOfSavedPrivateReports;
  private final long totalNumberOfSavedSharedReports;
  /**
   * Each chart or display type has its own independent count, and there is no combined figure.
   * Three grid, two pie and one bar report add up to 6 only if the reader sums the getters itself.
   */
  private final long numGridReports;
  private final long numPieReports;
  private final long numLineReports;
  private final long numAreaReports;
  private final long numBarReports;
  private final long numColumnReports;
  private final long numScatterReports;
  private final long numKpiReports;
  /**
   * The aggregated and non-aggregated grid counts sit beside numGridReports and are not computed
   * from it. Setting only these two leaves numGridReports at its builder default of 0.
   */
  private final long numAggregatedGridReports;
  private final long numNonAggregatedGridReports;
  /**
   * countOfReportsWithUserFilters and countOfUserFilters are separate longs with separate setters
   * and getters, and writing one never touches the other. Both take a long, so passing each value
   * to the other's setter at a call site still compiles and stores the numbers under swapped
   * labels.
   */
  private final long countOfReportsWithUserFilters;
  private final long countOfUserFilters;
  /**
   * The grid, chart and KPI variants are three more independent counts. They are not added up into
   * countOfReportsWithUserFilters, and that count is not split into them.
   */
  private final long countOfReportsWithUserFiltersInGrid;
  private final long countOfReportsWithUserFiltersInChart;
  private final long countOfReportsWithUserFiltersInKPI;
  private final long countOfReportsWithDropdownFilter;
  private final long countOfReportsWithDatePicker;
  private final long countOfReportsWithUserPicker;
  private final long countOfReportsWithGroupPicker;
  /**
   * These three counts close the report descriptors. Like every field here, each one feeds exactly
   * one getter and one toString entry.
   */
  private final long numChartsWithGrids;
  private final long numReportsWithExportEnabled;
  private final long numReportsWithImageDownloadEnabled;
  /**
   * Each min, max and average is set separately on the builder. One that is never set reads as 0
   * or 0.0, which cannot be told apart from a real zero.
   */
  private final long minFieldsAcrossReports;
  private final long maxFieldsAcrossReports;
  /**
   * The average is a double, while the minimum and maximum around it are long. A minimum of 2, a
   * maximum of 5 and an average of 3.5 can all be held without rounding.
   */
  private final double avgFieldsAcrossReports;
  private final long minFiltersAcrossReports;
  private final long maxFiltersAcrossReports;
  private final double avgFiltersAcrossReports;
  private final long minSortsAcrossReports;
  private final long maxSortsAcrossReports;
  private final double avgSortsAcrossReports;

  //Action related stats across reports
  private final long totalNumberOfReportsWithActions;
  private final long totalNumberOfReportsWithListActions;
  private final long totalNumberOfReportsWithRelatedActions;
  private final long minActionsAcrossReports;
  private final long maxActionsAcrossReports;
  private final double avgActionsAcrossReports;
  private final long minListActionsAcrossReports;
  private final long maxListActionsAcrossReports;
  private final double avgListActionsAcrossReports;
  private final long minRelatedActionsAcrossReports;
  private final long maxRelatedActionsAcrossReports;
  private final double avgRelatedActionsAcrossReports;

  //Dashboard descriptors
  private final long totalNumberOfSavedDashboards;
  private final long totalNumberOfSavedPrivateDashboards;
  private final long totalNumberOfSavedSharedDashboards;
  private final long minReportsAcrossDashboards;
  private final long maxReportsAcrossDashboards;
  private final double avgReportsAcrossDashboards;
  /**
   * These two counts are independent of totalNumberOfSavedDashboards and of each other. A 0 in
   * either can be a real zero or a value that was never set on the builder.
   */
  private final long totalNumberOfSavedDashboardsWithProcessItemsOnly;
  private final long totalNumberOfSavedDashboardsWithDataItemsOnly;
  /**
   * Process KPIs across dashboards have only an average and a maximum. There is no matching
   * minimum.
   */
  private final double avgProcessKPIsAcrossDashboards;
  /**
   * This maximum is a long, while the average declared just before it is a double. The pair
   * appears average first wherever it occurs: in the constructor, in toString, among the builder
   * fields and among the setters.
   */
  private final long maxProcessKPIsAcrossDashboards;

  /**
   * Reads every value out of the builder into a final primitive, so the built object keeps no link
   * to the builder. Changing or reusing the builder afterward does not alter stats already built.
   * No value is checked here: negatives, a minimum above its maximum, or counts that disagree with
   * one another are all stored as given.
   */
  public SelfServiceAnalyticsStats(SelfServiceAnalyticsStatsBuilder selfServiceAnalyticsStatsBuilder) {
    // Each right-hand side reads a package-visible field of the builder directly, because the
    // builder has no getters. Passing a null builder throws NullPointerException on this first
    // read, before any field of the new object is assigned.
    this.totalNumberOfSavedReports = selfServiceAnalyticsStatsBuilder.totalNumberOfSavedReports;
    this.totalNumberOfSavedPrivateReports = selfServiceAnalyticsStatsBuilder.totalNumberOfSavedPrivateReports;
    this.totalNumberOfSavedSharedReports = selfServiceAnalyticsStatsBuilder.totalNumberOfSavedSharedReports;
    this.numGridReports = selfServiceAnalyticsStatsBuilder.numGridReports;
    this.numPieReports = selfServiceAnalyticsStatsBuilder.numPieReports;
    this.numLineReports = selfServiceAnalyticsStatsBuilder.numLineReports;
    this.numAreaReports = selfServiceAnalyticsStatsBuilder.numAreaReports;
    this.numBarReports = selfServiceAnalyticsStatsBuilder.numBarReports;
    this.numColumnReports = selfServiceAnalyticsStatsBuilder.numColumnReports;
    this.numScatterReports = selfServiceAnalyticsStatsBuilder.numScatterReports;
    this.numKpiReports = selfServiceAnalyticsStatsBuilder.numKpiReports;
    this.numAggregatedGridReports = selfServiceAnalyticsStatsBuilder.numAggregatedGridReports;
    this.numNonAggregatedGridReports = selfServiceAnalyticsStatsBuilder.numNonAggregatedGridReports;
    this.countOfUserFilters = selfServiceAnalyticsStatsBuilder.countOfUserFilters;
    this.countOfReportsWithUserFiltersInGrid = selfServiceAnalyticsStatsBuilder.countOfReportsWithUserFiltersInGrid;
    this.countOfReportsWithUserFiltersInChart = selfServiceAnalyticsStatsBuilder.countOfReportsWithUserFiltersInChart;
    this.countOfReportsWithUserFiltersInKPI = selfServiceAnalyticsStatsBuilder.countOfReportsWithUserFiltersInKPI;
    this.countOfReportsWithDropdownFilter = selfServiceAnalyticsStatsBuilder.countOfReportsWithDropdownFilter;
    this.countOfReportsWithDatePicker = selfServiceAnalyticsStatsBuilder.countOfReportsWithDatePicker;
    this.countOfReportsWithUserPicker = selfServiceAnalyticsStatsBuilder.countOfReportsWithUserPicker;
    // This is copied out of declaration order. Each field is copied on its own, so the order of
    // these assignments has no effect.
    this.countOfReportsWithUserFilters = selfServiceAnalyticsStatsBuilder.countOfReportsWithUserFilters;
    this.countOfReportsWithGroupPicker = selfServiceAnalyticsStatsBuilder.countOfReportsWithGroupPicker;
    this.numChartsWithGrids = selfServiceAnalyticsStatsBuilder.numChartsWithGrids;
    this.numReportsWithExportEnabled = selfServiceAnalyticsStatsBuilder.numReportsWithExportEnabled;
    this.numReportsWithImageDownloadEnabled = selfServiceAnalyticsStatsBuilder.numReportsWithImageDownloadEnabled;
    // Trios are copied as minimum, maximum, then average. The average line unboxes a Double into
    // the double field, so a NaN or an infinite average set on the builder passes through
    // unchanged.
    this.minFieldsAcrossReports = selfServiceAnalyticsStatsBuilder.minFieldsAcrossReports;
    this.maxFieldsAcrossReports = selfServiceAnalyticsStatsBuilder.maxFieldsAcrossReports;
    this.avgFieldsAcrossReports = selfServiceAnalyticsStatsBuilder.avgFieldsAcrossReports;
    this.minFiltersAcrossReports = selfServiceAnalyticsStatsBuilder.minFiltersAcrossReports;
    this.maxFiltersAcrossReports = selfServiceAnalyticsStatsBuilder.maxFiltersAcrossReports;
    this.avgFiltersAcrossReports = selfServiceAnalyticsStatsBuilder.avgFiltersAcrossReports;
    this.minSortsAcrossReports = selfServiceAnalyticsStatsBuilder.minSortsAcrossReports;
    this.maxSortsAcrossReports = selfServiceAnalyticsStatsBuilder.maxSortsAcrossReports;
    this.avgSortsAcrossReports = selfServiceAnalyticsStatsBuilder.avgSortsAcrossReports;
    // The action figures are copied here, after the sort trio, matching their declaration order in
    // this class. The builder declares them after its dashboard fields, and each copy goes by
    // name, so that order difference has no effect.
    this.totalNumberOfReportsWithActions = selfServiceAnalyticsStatsBuilder.totalNumberOfReportsWithActions;
    this.totalNumberOfReportsWithListActions = selfServiceAnalyticsStatsBuilder.totalNumberOfReportsWithListActions;
    this.totalNumberOfReportsWithRelatedActions = selfServiceAnalyticsStatsBuilder.totalNumberOfReportsWithRelatedActions;
    this.minActionsAcrossReports = selfServiceAnalyticsStatsBuilder.minActionsAcrossReports;
    this.maxActionsAcrossReports = selfServiceAnalyticsStatsBuilder.maxActionsAcrossReports;
    this.avgActionsAcrossReports = selfServiceAnalyticsStatsBuilder.avgActionsAcrossReports;
    this.minListActionsAcrossReports = selfServiceAnalyticsStatsBuilder.minListActionsAcrossReports;
    this.maxListActionsAcrossReports = selfServiceAnalyticsStatsBuilder.maxListActionsAcrossReports;
    this.avgListActionsAcrossReports = selfServiceAnalyticsStatsBuilder.avgListActionsAcrossReports;
    this.minRelatedActionsAcrossReports = selfServiceAnalyticsStatsBuilder.minRelatedActionsAcrossReports;
    this.maxRelatedActionsAcrossReports = selfServiceAnalyticsStatsBuilder.maxRelatedActionsAcrossReports;
    this.avgRelatedActionsAcrossReports = selfServiceAnalyticsStatsBuilder.avgRelatedActionsAcrossReports;
    this.totalNumberOfSavedDashboards = selfServiceAnalyticsStatsBuilder.totalNumberOfSavedDashboards;
    this.totalNumberOfSavedPrivateDashboards = selfServiceAnalyticsStatsBuilder.totalNumberOfSavedPrivateDashboards;
    this.totalNumberOfSavedSharedDashboards = selfServiceAnalyticsStatsBuilder.totalNumberOfSavedSharedDashboards;
    this.minReportsAcrossDashboards = selfServiceAnalyticsStatsBuilder.minReportsAcrossDashboards;
    this.maxReportsAcrossDashboards = selfServiceAnalyticsStatsBuilder.maxReportsAcrossDashboards;
    this.avgReportsAcrossDashboards = selfServiceAnalyticsStatsBuilder.avgReportsAcrossDashboards;
    this.totalNumberOfSavedDashboardsWithProcessItemsOnly = selfServiceAnalyticsStatsBuilder.totalNumberOfSavedDashboardsWithProcessItemsOnly;
    this.totalNumberOfSavedDashboardsWithDataItemsOnly = selfServiceAnalyticsStatsBuilder.totalNumberOfSavedDashboardsWithDataItemsOnly;
    // The average is copied before the maximum, following this pair's average-first declaration
    // order. The two assignments are independent, so either order gives the same result.
    this.avgProcessKPIsAcrossDashboards = selfServiceAnalyticsStatsBuilder.avgProcessKPIsAcrossDashboards;
    this.maxProcessKPIsAcrossDashboards = selfServiceAnalyticsStatsBuilder.maxProcessKPIsAcrossDashboards;
  }

  /**
   * Returns the stored primitive directly, with no boxing, copying or computation. Repeated calls
   * on one instance therefore always give the same value, and that holds for every getter in this
   * class.
   */
  public long getTotalNumberOfSavedReports() {
    return totalNumberOfSavedReports;
  }

  public long getTotalNumberOfSavedPrivateReports() {
    return totalNumberOfSavedPrivateReports;
  }

  public long getTotalNumberOfSavedSharedReports() {
    return totalNumberOfSavedSharedReports;
  }

  public long getNumGridReports() {
    return numGridReports;
  }

  public long getNumPieReports() {
    return numPieReports;
  }

  public long getNumLineReports() {
    return numLineReports;
  }

  public long getNumAreaReports() {
    return numAreaReports;
  }

  public long getNumBarReports() {
    return numBarReports;
  }

  public long getNumColumnReports() {
    return numColumnReports;
  }

  public long getNumScatterReports() {
    return numScatterReports;
  }

  public long getNumKpiReports() {
    return numKpiReports;
  }

  public long getNumAggregatedGridReports() {
    return numAggregatedGridReports;
  }

  public long getNumNonAggregatedGridReports() {
    return numNonAggregatedGridReports;
  }

  /**
   * The space before the parentheses, used on several getters and setters here, is ignored by
   * Java. The method is still named getCountOfReportsWithUserFilters.
   */
  public long getCountOfReportsWithUserFilters () {
    return countOfReportsWithUserFilters;
  }

  public long getCountOfUserFilters () {
    return countOfUserFilters;
  }

  public long getCountOfReportsWithUserFiltersInGrid() {
    return countOfReportsWithUserFiltersInGrid;
  }

  public long getCountOfReportsWithUserFiltersInChart() {
    return countOfReportsWithUserFiltersInChart;
  }

  public long getCountOfReportsWithUserFiltersInKPI() {
    return countOfReportsWithUserFiltersInKPI;
  }

  public long getCountOfReportsWithDropdownFilter () {
    return countOfReportsWithDropdownFilter;
  }

  public long getCountOfReportsWithDatePicker () {
    return countOfReportsWithDatePicker;
  }

  public long getCountOfReportsWithUserPicker () {
    return countOfReportsWithUserPicker;
  }

  public long getCountOfReportsWithGroupPicker () {
    return countOfReportsWithGroupPicker;
  }

  public long getNumChartsWithGrids() {
    return numChartsWithGrids;
  }

  public long getNumReportsWithExportEnabled() {
    return numReportsWithExportEnabled;
  }

  public long getNumReportsWithImageDownloadEnabled() {
    return numReportsWithImageDownloadEnabled;
  }

  public long getMinFieldsAcrossReports() {
    return minFieldsAcrossReports;
  }

  public long getMaxFieldsAcrossReports() {
    return maxFieldsAcrossReports;
  }

  /**
   * The average getters return the double exactly as it was set, with no rounding to any fixed
   * number of places. For example, an average set as 10.0 / 3 reads back as 3.3333333333333335.
   */
  public double getAvgFieldsAcrossReports() {
    return avgFieldsAcrossReports;
  }

  public long getMinFiltersAcrossReports() {
    return minFiltersAcrossReports;
  }

  public long getMaxFiltersAcrossReports() {
    return maxFiltersAcrossReports;
  }

  public double getAvgFiltersAcrossReports() {
    return avgFiltersAcrossReports;
  }

  public long getMinSortsAcrossReports() {
    return minSortsAcrossReports;
  }

  public long getMaxSortsAcrossReports() {
    return maxSortsAcrossReports;
  }

  public double getAvgSortsAcrossReports() {
    return avgSortsAcrossReports;
  }

  /**
   * From here on the getters run in a different order from the fields: the dashboard getters come
   * before the action getters. Declaration order of methods has no effect on what any of them
   * returns.
   */
  public long getTotalNumberOfSavedDashboards() {
    return totalNumberOfSavedDashboards;
  }

  public long getTotalNumberOfSavedPrivateDashboards() {
    return totalNumberOfSavedPrivateDashboards;
  }

  public long getTotalNumberOfSavedSharedDashboards() {
    return totalNumberOfSavedSharedDashboards;
  }

  public long getMinReportsAcrossDashboards() {
    return minReportsAcrossDashboards;
  }

  public long getMaxReportsAcrossDashboards() {
    return maxReportsAcrossDashboards;
  }

  public double getAvgReportsAcrossDashboards() {
    return avgReportsAcrossDashboards;
  }

  /**
   * The action getters come after the dashboard ones, but each still reads only its own field.
   */
  public long getTotalNumberOfReportsWithActions() {
    return totalNumberOfReportsWithActions;
  }

  public long getTotalNumberOfReportsWithListActions() {
    return totalNumberOfReportsWithListActions;
  }

  public long getTotalNumberOfReportsWithRelatedActions() {
    return totalNumberOfReportsWithRelatedActions;
  }

  public long getMinActionsAcrossReports() {
    return minActionsAcrossReports;
  }

  public long getMaxActionsAcrossReports() {
    return maxActionsAcrossReports;
  }

  public double getAvgActionsAcrossReports() {
    return avgActionsAcrossReports;
  }

  public long getMinListActionsAcrossReports() {
    return minListActionsAcrossReports;
  }

  public long getMaxListActionsAcrossReports() {
    return maxListActionsAcrossReports;
  }

  public double getAvgListActionsAcrossReports() {
    return avgListActionsAcrossReports;
  }

  public long getMinRelatedActionsAcrossReports() {
    return minRelatedActionsAcrossReports;
  }

  public long getMaxRelatedActionsAcrossReports() {
    return maxRelatedActionsAcrossReports;
  }

  public double getAvgRelatedActionsAcrossReports() {
    return avgRelatedActionsAcrossReports;
  }

  /**
   * These two dashboard getters stand apart from the other dashboard getters above. Their
   * placement is only textual.
   */
  public long getTotalNumberOfSavedDashboardsWithProcessItemsOnly() {
    return totalNumberOfSavedDashboardsWithProcessItemsOnly;
  }

  public long getTotalNumberOfSavedDashboardsWithDataItemsOnly() {
    return totalNumberOfSavedDashboardsWithDataItemsOnly;
  }

  public double getAvgProcessKPIsAcrossDashboards() {
    return avgProcessKPIsAcrossDashboards;
  }

  /**
   * Returns long, unlike the average getter just before it, which returns double.
   */
  public long getMaxProcessKPIsAcrossDashboards () {
    return maxProcessKPIsAcrossDashboards;
  }

  /**
   * Lists every field in declaration order inside one bracketed string. Entries must be added or
   * removed here by hand when a field changes, since nothing ties this text to the field list.
   */
  @Override
  public String toString() {
    // Built by plain string concatenation, so each long prints in decimal and each double prints
    // through Double.toString. An unset average shows as 0.0, an average of 10.0 / 3 shows as
    // 3.3333333333333335, and a NaN shows as NaN. The leading label is literal text and is not
    // taken from getClass(). A new string is built on every call.
    return "SelfServiceAnalyticsStatistics [totalNumberOfSavedReports=" + totalNumberOfSavedReports +
      ", totalNumberOfSavedPrivateReports=" + totalNumberOfSavedPrivateReports +
      ", totalNumberOfSavedSharedReports=" + totalNumberOfSavedSharedReports +
      ", numGridReports=" + numGridReports +
      ", numPieReports=" + numPieReports +
      ", numLineReports=" + numLineReports +
      ", numAreaReports=" + numAreaReports +
      ", numBarReports=" + numBarReports +
      ", numColumnReports=" + numColumnReports +
      ", numScatterReports=" + numScatterReports +
      ", numKpiReports=" + numKpiReports +
      ", numAggregatedGridReports=" + numAggregatedGridReports +
      ", numNonAggregatedGridReports=" + numNonAggregatedGridReports +
      ", countOfReportsWithUserFilters=" + countOfReportsWithUserFilters +
      ", countOfUserFilters=" + countOfUserFilters +
      ", countOfReportsWithUserFiltersInGrid=" + countOfReportsWithUserFiltersInGrid +
      ", countOfReportsWithUserFiltersInChart=" + countOfReportsWithUserFiltersInChart +
      ", countOfReportsWithUserFiltersInKPI=" + countOfReportsWithUserFiltersInKPI +
      ", countOfReportsWithDropdownFilter=" + countOfReportsWithDropdownFilter +
      ", countOfReportsWithDatePicker=" + countOfReportsWithDatePicker +
      ", countOfReportsWithUserPicker=" + countOfReportsWithUserPicker +
      ", countOfReportsWithGroupPicker=" + countOfReportsWithGroupPicker +
      ", numChartsWithGrids=" + numChartsWithGrids +
      ", numReportsWithExportEnabled=" + numReportsWithExportEnabled +
      ", numReportsWithImageDownloadEnabled=" + numReportsWithImageDownloadEnabled +
      ", minFieldsAcrossReports=" + minFieldsAcrossReports +
      ", maxFieldsAcrossReports=" + maxFieldsAcrossReports +
      ", avgFieldsAcrossReports=" + avgFieldsAcrossReports +
      ", minFiltersAcrossReports=" + minFiltersAcrossReports +
      ", maxFiltersAcrossReports=" + maxFiltersAcrossReports +
      ", avgFiltersAcrossReports=" + avgFiltersAcrossReports +
      ", minSortsAcrossReports=" + minSortsAcrossReports +
      ", maxSortsAcrossReports=" + maxSortsAcrossReports +
      ", avgSortsAcrossReports=" + avgSortsAcrossReports +
      ", totalNumberOfReportsWithActions=" + totalNumberOfReportsWithActions +
      ", totalNumberOfReportsWithListActions=" + totalNumberOfReportsWithListActions +
      ", totalNumberOfReportsWithRelatedActions=" + totalNumberOfReportsWithRelatedActions +
      ", minActionsAcrossReports=" + minActionsAcrossReports +
      ", maxActionsAcrossReports=" + maxActionsAcrossReports +
      ", avgActionsAcrossReports=" + avgActionsAcrossReports +
      ", minListActionsAcrossReports=" + minListActionsAcrossReports +
      ", maxListActionsAcrossReports=" + maxListActionsAcrossReports +
      ", avgListActionsAcrossReports=" + avgListActionsAcrossReports +
      ", minRelatedActionsAcrossReports=" + minRelatedActionsAcrossReports +
      ", maxRelatedActionsAcrossReports=" + maxRelatedActionsAcrossReports +
      ", avgRelatedActionsAcrossReports=" + avgRelatedActionsAcrossReports +
      ", totalNumberOfSavedDashboards=" + totalNumberOfSavedDashboards +
      ", totalNumberOfSavedPrivateDashboards=" + totalNumberOfSavedPrivateDashboards +
      ", totalNumberOfSavedSharedDashboards=" + totalNumberOfSavedSharedDashboards +
      ", minReportsAcrossDashboards=" + minReportsAcrossDashboards +
      ", maxReportsAcrossDashboards=" + maxReportsAcrossDashboards +
      ", avgReportsAcrossDashboards=" + avgReportsAcrossDashboards +
      ", totalNumberOfSavedDashboardsWithProcessItemsOnly=" + totalNumberOfSavedDashboardsWithProcessItemsOnly +
      ", totalNumberOfSavedDashboardsWithDataItemsOnly=" + totalNumberOfSavedDashboardsWithDataItemsOnly +
      ", avgProcessKPIsAcrossDashboards=" + avgProcessKPIsAcrossDashboards +
      ", maxProcessKPIsAcrossDashboards=" + maxProcessKPIsAcrossDashboards
      + "]";
  }

  /**
   * Collects one value per statistic. Each setter overwrites the previous value and returns this
   * so calls can be chained. Calling a setter twice keeps only the last value. build() can be
   * called more than once, and each call gives an independent snapshot of the values set so far.
   */
  public static class SelfServiceAnalyticsStatsBuilder {
    /**
     * Every builder field starts at zero, so any statistic the caller never sets comes out as 0 or
     * 0.0 in the built object. These are boxed Long and Double, and the constructor unboxes each
     * one into a primitive, so none may hold null. The setters take primitives and cannot store
     * null. These fields are package-visible, though, and assigning null to one directly from the
     * same package makes the constructor throw NullPointerException.
     */
    Long totalNumberOfSavedReports = 0L;
    /**
     * The builder lists its fields in its own order: the dashboard fields come before the action
     * fields, the reverse of the outer class. The constructor copies each field by name, so a
     * field's position here never affects where its value lands.
     */
    Long totalNumberOfSavedPrivateReports = 0L;
    Long totalNumberOfSavedSharedReports = 0L;
    Long numGridReports = 0L;
    Long numPieReports = 0L;
    Long numLineReports = 0L;
    Long numAreaReports = 0L;
    Long numBarReports = 0L;
    Long numColumnReports = 0L;
    Long numScatterReports = 0L;
    Long numKpiReports = 0L;
    Long numAggregatedGridReports = 0L;
    Long numNonAggregatedGridReports = 0L;
    Long countOfReportsWithUserFilters = 0L;
    Long countOfUserFilters = 0L;
    Long countOfReportsWithUserFiltersInGrid = 0L;
    Long countOfReportsWithUserFiltersInChart = 0L;
    Long countOfReportsWithUserFiltersInKPI = 0L;
    Long countOfReportsWithDropdownFilter = 0L;
    Long countOfReportsWithDatePicker = 0L;
    Long countOfReportsWithUserPicker = 0L;
    Long countOfReportsWithGroupPicker = 0L;
    Long numChartsWithGrids = 0L;
    Long numReportsWithExportEnabled = 0L;
    Long numReportsWithImageDownloadEnabled = 0L;
    /**
     * Minimums default to 0 like everything else, which is also the smallest count possible. If a
     * caller sets maxFieldsAcrossReports to 7 and skips the minimum, the built object reports a
     * minimum of 0 even when every report had at least one field.
     */
    Long minFieldsAcrossReports = 0L;
    Long maxFieldsAcrossReports = 0L;
    /**
     * Averages are kept as Double while counts, minimums and maximums are Long, because an average
     * of whole counts is usually fractional. For example, three reports with 2, 3 and 5 fields
     * average 10 / 3, about 3.33.
     */
    Double avgFieldsAcrossReports = 0.0d;
    Long minFiltersAcrossReports = 0L;
    Long maxFiltersAcrossReports = 0L;
    Double avgFiltersAcrossReports = 0.0d;
    Long minSortsAcrossReports = 0L;
    Long maxSortsAcrossReports = 0L;
    Double avgSortsAcrossReports = 0.0d;
    /**
     * This dashboard block comes before the action block in the builder only. Each group still
     * maps one to one onto the same-named final fields.
     */
    Long totalNumberOfSavedDashboards = 0L;
    Long totalNumberOfSavedPrivateDashboards = 0L;
    Long totalNumberOfSavedSharedDashboards = 0L;
    Long minReportsAcrossDashboards = 0L;
    Long maxReportsAcrossDashboards = 0L;
    Double avgReportsAcrossDashboards = 0.0d;
    /**
     * The action fields keep the same layout as in the outer class: three totals, then min, max
     * and average trios. Each is boxed so that a primitive can be unboxed from it.
     */
    Long totalNumberOfReportsWithActions = 0L;
    Long totalNumberOfReportsWithListActions = 0L;
    Long totalNumberOfReportsWithRelatedActions = 0L;
    Long minActionsAcrossReports = 0L;
    Long maxActionsAcrossReports = 0L;
    Double avgActionsAcrossReports = 0.0d;
    Long minListActionsAcrossReports = 0L;
    Long maxListActionsAcrossReports = 0L;
    Double avgListActionsAcrossReports = 0.0d;
    Long minRelatedActionsAcrossReports = 0L;
    Long maxRelatedActionsAcrossReports = 0L;
    Double avgRelatedActionsAcrossReports = 0.0d;
    Long totalNumberOfSavedDashboardsWithProcessItemsOnly = 0L;
    Long totalNumberOfSavedDashboardsWithDataItemsOnly = 0L;
    /**
     * This average stays a Double and the maximum after it a Long, matching the double and long
     * types of the outer class's pair.
     */
    Double avgProcessKPIsAcrossDashboards = 0.0d;
    Long maxProcessKPIsAcrossDashboards = 0L;

    /**
     * As with every setter below, the primitive parameter is boxed into the field, so a setter can
     * never leave the field null.
     */
    public SelfServiceAnalyticsStatsBuilder totalNumberOfSavedReports(long totalNumberOfSavedReports) {
      // This assignment, like every setter's, takes no lock. A builder filled from several threads
      // needs outside coordination up to the build() call, while the built instance needs none.
      this.totalNumberOfSavedReports = totalNumberOfSavedReports;
      return this;
    }

    public SelfServiceAnalyticsStatsBuilder totalNumberOfSavedPrivateReports(long totalNumberOfSavedPrivateReports) {
      this.totalNumberOfSavedPrivateReports = totalNumberOfSavedPrivateReports;
      return this;
    }

    /**
     * A setter only stores the value it is given. A negative count such as -1 is kept and comes
     * back from the getter as -1.
     */
    public SelfServiceAnalyticsStatsBuilder totalNumberOfSavedSharedReports(long totalNumberOfSavedSharedReports) {
      this.totalNumberOfSavedSharedReports = totalNumberOfSavedSharedReports;
      return this;
    }

    public SelfServiceAnalyticsStatsBuilder numGridReports(long numGridReports) {
      this.numGridReports = numGridReports;
      return this;
    }

    public SelfServiceAnalyticsStatsBuilder numPieReports(long numPieReports) {
      this.numPieReports = numPieReports;
      return this;
    }

    public SelfServiceAnalyticsStatsBuilder numLineReports(long numLineReports) {
      this.numLineReports = numLineReports;
      return this;
    }

    public SelfServiceAnalyticsStatsBuilder numAreaReports(long numAreaReports) {
      this.numAreaReports = numAreaReports;
      return this;
    }

    public SelfServiceAnalyticsStatsBuilder numBarReports(long numBarReports) {
      this.numBarReports = numBarReports;
      return this;
    }

    public SelfServiceAnalyticsStatsBuilder numColumnReports(long numColumnReports) {
      this.numColumnReports = numColumnReports;
      return this;
    }

    public SelfServiceAnalyticsStatsBuilder numScatterReports(long numScatterReports) {
      this.numScatterReports = numScatterReports;
      return this;
    }

    public SelfServiceAnalyticsStatsBuilder numKpiReports(long numKpiReports) {
      this.numKpiReports = numKpiReports;
      return this;
    }

    public SelfServiceAnalyticsStatsBuilder numAggregatedGridReports(long numAggregatedGridReports) {
      this.numAggregatedGridReports = numAggregatedGridReports;
      return this;
    }

    public SelfServiceAnalyticsStatsBuilder numNonAggregatedGridReports(long numNonAggregatedGridReports) {
      this.numNonAggregatedGridReports = numNonAggregatedGridReports;
      return this;
    }

    /**
     * Setters take a long, so an int argument widens automatically. A Long argument is unboxed at
     * the call site, so a null Long throws NullPointerException before the setter body runs.
     */
    public SelfServiceAnalyticsStatsBuilder countOfReportsWithUserFilters (long countOfReportsWithUserFilters) {
      this.countOfReportsWithUserFilters = countOfReportsWithUserFilters;
      return this;
    }

    public SelfServiceAnalyticsStatsBuilder countOfUserFilters (long countOfUserFilters) {
      this.countOfUserFilters = countOfUserFilters;
      return this;
    }

    public SelfServiceAnalyticsStatsBuilder countOfReportsWithUserFiltersInGrid(long countOfReportsWithUserFiltersInGrid) {
      this.countOfReportsWithUserFiltersInGrid = countOfReportsWithUserFiltersInGrid;
      return this;
    }

    public SelfServiceAnalyticsStatsBuilder countOfReportsWithUserFiltersInChart(long countOfReportsWithUserFiltersInChart) {
      this.countOfReportsWithUserFiltersInChart = countOfReportsWithUserFiltersInChart;
      return this;
    }

    public SelfServiceAnalyticsStatsBuilder countOfReportsWithUserFiltersInKPI(long countOfReportsWithUserFiltersInKPI) {
      this.countOfReportsWithUserFiltersInKPI = countOfReportsWithUserFiltersInKPI;
      return this;
    }

    public SelfServiceAnalyticsStatsBuilder countOfReportsWithDropdownFilter (long countOfReportsWithDropdownFilter) {
      this.countOfReportsWithDropdownFilter = countOfReportsWithDropdownFilter;
      return this;
    }

    public SelfServiceAnalyticsStatsBuilder countOfReportsWithDatePicker (long countOfReportsWithDatePicker) {
      this.countOfReportsWithDatePicker = countOfReportsWithDatePicker;
      return this;
    }

    public SelfServiceAnalyticsStatsBuilder countOfReportsWithUserPicker (long countOfReportsWithUserPicker) {
      this.countOfReportsWithUserPicker = countOfReportsWithUserPicker;
      return this;
    }

    public SelfServiceAnalyticsStatsBuilder countOfReportsWithGroupPicker (long countOfReportsWithGroupPicker) {
      this.countOfReportsWithGroupPicker = countOfReportsWithGroupPicker;
      return this;
    }

    public SelfServiceAnalyticsStatsBuilder numChartsWithGrids(long numChartsWithGrids) {
      this.numChartsWithGrids = numChartsWithGrids;
      return this;
    }

    public SelfServiceAnalyticsStatsBuilder numReportsWithExportEnabled(long numReportsWithExportEnabled) {
      this.numReportsWithExportEnabled = numReportsWithExportEnabled;
      return this;
    }

    public SelfServiceAnalyticsStatsBuilder numReportsWithImageDownloadEnabled(long numReportsWithImageDownloadEnabled) {
      this.numReportsWithImageDownloadEnabled = numReportsWithImageDownloadEnabled;
      return this;
    }

    /**
     * The minimum and maximum setters are independent. The builder never compares the two values
     * or derives one from the other.
     */
    public SelfServiceAnalyticsStatsBuilder minFieldsAcrossReports(long minFieldsAcrossReports) {
      this.minFieldsAcrossReports = minFieldsAcrossReports;
      return this;
    }

    public SelfServiceAnalyticsStatsBuilder maxFieldsAcrossReports(long maxFieldsAcrossReports) {
      this.maxFieldsAcrossReports = maxFieldsAcrossReports;
      return this;
    }

    /**
     * The average setters take a double, so an int or long argument widens without notice. Passing
     * 10 / 3 stores 3.0 rather than about 3.33, because the division is done in integer arithmetic
     * before the result is widened.
     */
    public SelfServiceAnalyticsStatsBuilder avgFieldsAcrossReports(double avgFieldsAcrossReports) {
      this.avgFieldsAcrossReports = avgFieldsAcrossReports;
      return this;
    }

    public SelfServiceAnalyticsStatsBuilder minFiltersAcrossReports(long minFiltersAcrossReports) {
      this.minFiltersAcrossReports = minFiltersAcrossReports;
      return this;
    }

    public SelfServiceAnalyticsStatsBuilder maxFiltersAcrossReports(long maxFiltersAcrossReports) {
      this.maxFiltersAcrossReports = maxFiltersAcrossReports;
      return this;
    }

    public SelfServiceAnalyticsStatsBuilder avgFiltersAcrossReports(double avgFiltersAcrossReports) {
      this.avgFiltersAcrossReports = avgFiltersAcrossReports;
      return this;
    }

    public SelfServiceAnalyticsStatsBuilder minSortsAcrossReports(long minSortsAcrossReports) {
      this.minSortsAcrossReports = minSortsAcrossReports;
      return this;
    }

    public SelfServiceAnalyticsStatsBuilder maxSortsAcrossReports(long maxSortsAcrossReports) {
      this.maxSortsAcrossReports = maxSortsAcrossReports;
      return this;
    }

    public SelfServiceAnalyticsStatsBuilder avgSortsAcrossReports(double avgSortsAcrossReports) {
      this.avgSortsAcrossReports = avgSortsAcrossReports;
      return this;
    }

    /**
     * Calls to the action setters can come in any order and in any mix with the other setters.
     * Each one writes only its own field.
     */
    public SelfServiceAnalyticsStatsBuilder totalNumberOfReportsWithActions(long totalNumberOfReportsWithActions) {
      this.totalNumberOfReportsWithActions = totalNumberOfReportsWithActions;
      return this;
    }

    public SelfServiceAnalyticsStatsBuilder totalNumberOfReportsWithListActions(long totalNumberOfReportsWithListActions) {
      this.totalNumberOfReportsWithListActions = totalNumberOfReportsWithListActions;
      return this;
    }

    public SelfServiceAnalyticsStatsBuilder totalNumberOfReportsWithRelatedActions(long totalNumberOfReportsWithRelatedActions) {
      this.totalNumberOfReportsWithRelatedActions = totalNumberOfReportsWithRelatedActions;
      return this;
    }

    public SelfServiceAnalyticsStatsBuilder minActionsAcrossReports(long minActionsAcrossReports) {
      this.minActionsAcrossReports = minActionsAcrossReports;
      return this;
    }

    public SelfServiceAnalyticsStatsBuilder maxActionsAcrossReports(long maxActionsAcrossReports) {
      this.maxActionsAcrossReports = maxActionsAcrossReports;
      return this;
    }

    public SelfServiceAnalyticsStatsBuilder avgActionsAcrossReports(double avgActionsAcrossReports) {
      this.avgActionsAcrossReports = avgActionsAcrossReports;
      return this;
    }

    public SelfServiceAnalyticsStatsBuilder minListActionsAcrossReports(long minListActionsAcrossReports) {
      this.minListActionsAcrossReports = minListActionsAcrossReports;
      return this;
    }

    public SelfServiceAnalyticsStatsBuilder maxListActionsAcrossReports(long maxListActionsAcrossReports) {
      this.maxListActionsAcrossReports = maxListActionsAcrossReports;
      return this;
    }

    public SelfServiceAnalyticsStatsBuilder avgListActionsAcrossReports(double avgListActionsAcrossReports) {
      this.avgListActionsAcrossReports = avgListActionsAcrossReports;
      return this;
    }

    public SelfServiceAnalyticsStatsBuilder minRelatedActionsAcrossReports(long minRelatedActionsAcrossReports) {
      this.minRelatedActionsAcrossReports = minRelatedActionsAcrossReports;
      return this;
    }

    public SelfServiceAnalyticsStatsBuilder maxRelatedActionsAcrossReports(long maxRelatedActionsAcrossReports) {
      this.maxRelatedActionsAcrossReports = maxRelatedActionsAcrossReports;
      return this;
    }

    public SelfServiceAnalyticsStatsBuilder avgRelatedActionsAcrossReports(double avgRelatedActionsAcrossReports) {
      this.avgRelatedActionsAcrossReports = avgRelatedActionsAcrossReports;
      return this;
    }

    /**
     * The dashboard setters mirror the report total setters. Private and shared are filled
     * independently of the total.
     */
    public SelfServiceAnalyticsStatsBuilder totalNumberOfSavedDashboards(long totalNumberOfSavedDashboards) {
      this.totalNumberOfSavedDashboards = totalNumberOfSavedDashboards;
      return this;
    }

    public SelfServiceAnalyticsStatsBuilder totalNumberOfSavedPrivateDashboards(long totalNumberOfSavedPrivateDashboards) {
      this.totalNumberOfSavedPrivateDashboards = totalNumberOfSavedPrivateDashboards;
      return this;
    }

    public SelfServiceAnalyticsStatsBuilder totalNumberOfSavedSharedDashboards(long totalNumberOfSavedSharedDashboards) {
      this.totalNumberOfSavedSharedDashboards = totalNumberOfSavedSharedDashboards;
      return this;
    }

    public SelfServiceAnalyticsStatsBuilder minReportsAcrossDashboards(long minReportsAcrossDashboards) {
      this.minReportsAcrossDashboards = minReportsAcrossDashboards;
      return this;
    }

    public SelfServiceAnalyticsStatsBuilder maxReportsAcrossDashboards(long maxReportsAcrossDashboards) {
      this.maxReportsAcrossDashboards = maxReportsAcrossDashboards;
      return this;
    }

    /**
     * Like the other average setters, this one accepts any double, including NaN, which toString
     * later prints as NaN.
     */
    public SelfServiceAnalyticsStatsBuilder avgReportsAcrossDashboards(double avgReportsAcrossDashboards) {
      this.avgReportsAcrossDashboards = avgReportsAcrossDashboards;
      return this;
    }

    public SelfServiceAnalyticsStatsBuilder totalNumberOfSavedDashboardsWithProcessItemsOnly(long totalNumberOfSavedDashboardsWithProcessItemsOnly) {
      this.totalNumberOfSavedDashboardsWithProcessItemsOnly = totalNumberOfSavedDashboardsWithProcessItemsOnly;
      return this;
    }

    public SelfServiceAnalyticsStatsBuilder totalNumberOfSavedDashboardsWithDataItemsOnly(long totalNumberOfSavedDashboardsWithDataItemsOnly) {
      this.totalNumberOfSavedDashboardsWithDataItemsOnly = totalNumberOfSavedDashboardsWithDataItemsOnly;
      return this;
    }

    public SelfServiceAnalyticsStatsBuilder avgProcessKPIsAcrossDashboards(double avgProcessKPIsAcrossDashboards) {
      this.avgProcessKPIsAcrossDashboards = avgProcessKPIsAcrossDashboards;
      return this;
    }

    /**
     * Takes a long, unlike the average setter before it. Passing 2.5 does not compile without an
     * explicit cast, and a cast (long) 2.5 stores 2.
     */
    public SelfServiceAnalyticsStatsBuilder maxProcessKPIsAcrossDashboards(long maxProcessKPIsAcrossDashboards) {
      this.maxProcessKPIsAcrossDashboards = maxProcessKPIsAcrossDashboards;
      return this;
    }

    /**
     * Copies the current values into a new immutable instance. Later setter calls on this builder
     * do not reach instances already returned.
     */
    public SelfServiceAnalyticsStats build() {
      // The builder is neither cleared nor locked by this call. Building with numPieReports(3),
      // then calling numPieReports(4) and building again, gives two instances that read 3 and 4
      // and agree on every other figure.
      return new SelfServiceAnalyticsStats(this);
    }
  }
}
