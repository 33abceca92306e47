/*
 * Checks the figures of the stats command by taking them before and after a test adds its own rows
 * and comparing only the differences, so rows already in the database do not matter. stats parses
 * the answer into three maps of name to figure; the first holds report and dashboard figures, the
 * second those of the older report library, the third record type counts. The first test reads
 * them with no toggle, with role maps off and with sharing with everybody off, to see which
 * objects count as private under each. Averages are turned back into sums before comparing, since
 * the count they divide by changes too.
 */
package com.torneno.enduserreporting.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.sql.DataSource;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;

/** The start's {@code stats}: each figure worked out by hand from the rows a test adds (as differences, other rows stay). */
class UsageStatsTest {
  static final String ROLE_MAP_FT = "ae.records-insights.end-user-reporting-role-map-security-enabled";
  static final String PHQ_FT = "ae.records-insights.share-with-everybody";
  static AnnotationConfigApplicationContext context;
  static Main main;
  static JdbcTemplate jdbc;
  /**
   * Random prefix for usernames and record type uuids; the cleanup deletes by this prefix.
   */
  static final String N = "st" + ThreadLocalRandom.current().nextInt(1_000_000_000);

  @BeforeAll
  static void start() {
    context = Main.startContext();
    main = new Main(context);
    jdbc = new JdbcTemplate(context.getBean(DataSource.class));
  }

  @AfterAll
  static void stop() {
    // Objects are deleted before their creators because they are found through the users' ids.
    jdbc.update("DELETE FROM ssa_library_object WHERE created_by IN (SELECT id FROM usr WHERE username LIKE ?)", N + "%");
    jdbc.update("DELETE FROM record_type WHERE uuid LIKE ?", N + "%");
    jdbc.update("DELETE FROM usr WHERE username LIKE ?", N + "%");
    context.close();
  }

  /** The three stats of the line, each as name -> figure, with the given toggle (if any) turned off. */
  static List<Map<String, Double>> stats(String toggleOff) {
    // The toggle must be off while stats runs, and it is cleared again before returning so later
    // calls see it unset.
    if (toggleOff != null) {
      System.setProperty(toggleOff, "false");
    }
    // Stats are always read as admin, so the user a test left in the session does not matter.
    main.answer("as admin");
    List<Map<String, Double>> parts = new ArrayList<>();
    // The answer's parts end in "] ", so splitting there gives one chunk per part in order.
    for (String part : main.answer("stats").split("] ")) {
      Map<String, Double> figures = new HashMap<>();
      // Collects every name=number pair; "a1=2.5" gives a1 mapped to 2.5, and a value with a sign
      // or exponent would not match.
      for (Matcher m = Pattern.compile("([A-Za-z][A-Za-z0-9]*)=([0-9.]+)").matcher(part); m.find(); ) {
        figures.put(m.group(1), Double.valueOf(m.group(2)));
      }
      parts.add(figures);
    }
    if (toggleOff != null) {
      System.clearProperty(toggleOff);
    }
    return parts;
  }

  static void recordType(String uuid, String source, int sourceType, boolean visible, int override) {
    jdbc.update("INSERT INTO record_type (uuid, plural_name, src_type, enabled_features, security, is_visible_in_data_fabric,"
        + " show_in_data_fabric_override) VALUES (?, ?, '{urn:torneno:types}RecordsReplicaDataType', 1, 32767, ?, ?)", uuid, uuid, visible, override);
    // The source row is tied to the record type by its generated id, found through the uuid just
    // inserted.
    jdbc.update("INSERT INTO record_type_sources (record_type_id, source_uuid, source_type) SELECT id, ?, ? FROM record_type WHERE uuid = ?",
        source, sourceType, uuid);
  }

  /** Saves a report or dashboard (config in single quotes) and gives its uuid. */
  static String save(String type, String fields, String config) {
    // Single quotes in config become escaped double quotes so the config fits inside the
    // configJson string; fields, when given, must end with a comma because configJson follows it
    // directly.
    String answer = main.answer("reaction " + (type.contains("Report") ? "eur_vb_createOrUpdateSsaReport" : "eur_db_createOrUpdateSsaDashboard")
        + " [{\"@type\":\"" + type + "\",\"name\":\"n\",\"description\":\"d\"," + fields + "\"configJson\":\"" + config.replace("'", "\\\"") + "\"}]");
    Matcher uuid = Pattern.compile("\"uuid\":\"([^\"]+)\"").matcher(answer);
    assertTrue(uuid.find(), answer);
    return uuid.group(1);
  }

  static void assertDifferences(Map<String, Double> before, Map<String, Double> after, Object... namesAndDifferences) {
    for (int i = 0; i < namesAndDifferences.length; i += 2) {
      String name = (String) namesAndDifferences[i];
      // The difference of each named figure must match within 1e-6, and the name is the failure
      // message.
      assertEquals(((Number) namesAndDifferences[i + 1]).doubleValue(), after.get(name) - before.get(name), 1e-6, name);
    }
  }

  /** The sum behind an average: average times the count it divides by. */
  static double sum(Map<String, Double> stats, String average, String count) {
    // An average of 3.5 over 4 reports gives a sum of 14.
    return stats.get(average) * stats.get(count);
  }

  @Test
  void statsCountReportsAndDashboardsFromTheirConfigs() {
    jdbc.update("INSERT INTO usr (uuid, username) VALUES (?, ?), (?, ?)", N + "b", N + "bob", N + "a", N + "ann");
    recordType(N + "rt", "rdbms:POSTGRESQL:jdbc/Sales:orders", 1, true, 0);
    jdbc.update("INSERT INTO record_type_actions (record_type_id, action_uuid, is_list_action) SELECT id, a.uuid, a.list FROM record_type,"
        + " (VALUES ('l1', true), ('l2', true), ('r1', false)) a (uuid, list) WHERE record_type.uuid = ?", N + "rt");
    // Each stats call switches the session to admin, so the test sets its own user again before
    // saving.
    List<List<Map<String, Double>>> before = List.of(stats(null), stats(ROLE_MAP_FT), stats(PHQ_FT));
    String report = "\"recordTypeUuid\":\"" + N + "rt\",\"selectedComponent\":";
    main.answer("as " + N + "bob");
    // Unpublished and with no role map or sharing, this grid stays the one private report.
    save("SsaReportCfgDto", report + "\"GRID\",", "{'columns':[{'columnType':'SELECTION'},{},{}],'dataFilters':[{}],'sorts':[{},{}],"
        + "'actionsConfig':{'selectedActionUuids':['l1','r1','gone']},'showGridExportButton':true,'allowChartImageDownload':true,'userFiltersConfig':[]}");
    String aggregated = save("SsaReportCfgDto", report + "\"GRID\",", "{'columns':[{'columnType':'GROUPING'}],'dataFilters':[],'sorts':[],"
        + "'actionsConfig':{'selectedActionUuids':['l1','l2']},'userFiltersConfig':[{'type':'{urn:torneno:types}Timestamp'}]}");
    main.answer("reaction ssa.libraryObject.publish [\"" + aggregated + "\", 1]");
    String reportsOnly = "{'rows':[{'dashboardItems':[{'type':'REPORT'},{}]}]}";
    save("SsaDashboardCfgDto", "", reportsOnly);
    // Shared with everybody and the only dashboard holding process KPIs alone.
    String kpisOnly = save("SsaDashboardCfgDto", "", "{'rows':[{'dashboardItems':[{'type':'MINING_KPI'}]},{'dashboardItems':[{'type':'MINING_KPI'},{'type':'MINING_KPI'}]}]}");
    main.answer("reaction shareSsaObjectWithPhq [\"" + kpisOnly + "\", 1]");
    String mixed = save("SsaDashboardCfgDto", "", "{'rows':[{'dashboardItems':[{'type':'MINING_KPI'},{'type':'REPORT'}]}]}");
    main.answer("reaction setSsaLibraryObjectRoleMaps [{\"uuid\":\"" + mixed + "\",\"roleMapEntries\":[{\"@type\":\"RoleMapEntry\","
        + "\"roleName\":\"ssa_library_object_viewer\",\"userOrGroup\":{\"@type\":\"User\",\"value\":\"" + N + "ann\"}}]}]");
    main.answer("as " + N + "ann");
    // A chart with a grid preview and four user filters, shared through a group role map.
    String chart = save("SsaReportCfgDto", report + "\"COLUMN\",", "{'columns':[{},{}],'dataFilters':[{},{}],'sorts':[{}],'showGridPreview':true,"
        + "'allowChartImageDownload':true,'userFiltersConfig':[{'type':'{urn:torneno:types}Date'},{'type':'{urn:torneno:types}User'},"
        + "{'type':'{urn:torneno:types}Group'},{'type':'{urn:torneno:types}Text'}]}");
    main.answer("reaction setSsaLibraryObjectRoleMaps [{\"uuid\":\"" + chart + "\",\"roleMapEntries\":[{\"@type\":\"RoleMapEntry\","
        + "\"roleName\":\"ssa_library_object_editor\",\"userOrGroup\":{\"@type\":\"Group\",\"value\":4}}]}]");
    String kpi = save("SsaReportCfgDto", report + "\"KPI\",", "{'columns':[{}],'dataFilters':[],'sorts':[],'showGridExportButton':true,"
        + "'userFiltersConfig':[{'type':'{urn:torneno:types}Text'}]}");
    main.answer("reaction shareSsaObjectWithPhq [\"" + kpi + "\", 1]");
    List<List<Map<String, Double>>> after = List.of(stats(null), stats(ROLE_MAP_FT), stats(PHQ_FT));

    Map<String, Double> b = before.get(0).get(0);
    Map<String, Double> a = after.get(0).get(0);
    // Export and image download are each counted once although two reports set each flag, and the
    // two Text user filters make the two dropdown reports.
    assertDifferences(b, a, "totalNumberOfSavedReports", 4, "totalNumberOfSavedPrivateReports", 1, "totalNumberOfSavedSharedReports", 3,
        "numGridReports", 2, "numColumnReports", 1, "numKpiReports", 1, "numPieReports", 0, "numNonAggregatedGridReports", 1,
        "numAggregatedGridReports", 1, "countOfReportsWithUserFilters", 3, "countOfUserFilters", 6, "countOfReportsWithUserFiltersInGrid", 1,
        "countOfReportsWithUserFiltersInChart", 1, "countOfReportsWithUserFiltersInKPI", 1, "countOfReportsWithDropdownFilter", 2,
        "countOfReportsWithDatePicker", 2, "countOfReportsWithUserPicker", 1, "countOfReportsWithGroupPicker", 1, "numChartsWithGrids", 1,
        "numReportsWithExportEnabled", 1, "numReportsWithImageDownloadEnabled", 1, "totalNumberOfReportsWithActions", 2,
        "totalNumberOfReportsWithListActions", 2, "totalNumberOfReportsWithRelatedActions", 1, "totalNumberOfSavedDashboards", 3,
        "totalNumberOfSavedPrivateDashboards", 1, "totalNumberOfSavedSharedDashboards", 2, "totalNumberOfSavedDashboardsWithDataItemsOnly", 1,
        "totalNumberOfSavedDashboardsWithProcessItemsOnly", 1);
    // Sums over the new reports: fields 3 + 1 + 2 + 1 = 7, filters 1 + 0 + 2 + 0 = 3, sorts 2 + 0
    // + 1 + 0 = 3; actions l1, r1, l1, l2 give 4, since gone is not one of the type's actions;
    // dashboard items other than MINING_KPI give 2 + 0 + 1 = 3, and process KPIs 0 + 3 + 1 = 4.
    String[][] sums = {{"avgFieldsAcrossReports", "totalNumberOfSavedReports", "7"}, {"avgFiltersAcrossReports", "totalNumberOfSavedReports", "3"},
        {"avgSortsAcrossReports", "totalNumberOfSavedReports", "3"}, {"avgActionsAcrossReports", "numGridReports", "4"},
        {"avgListActionsAcrossReports", "numGridReports", "3"}, {"avgRelatedActionsAcrossReports", "numGridReports", "1"},
        {"avgReportsAcrossDashboards", "totalNumberOfSavedDashboards", "3"}, {"avgProcessKPIsAcrossDashboards", "totalNumberOfSavedDashboards", "4"}};
    for (String[] s : sums) {
      assertEquals(Double.parseDouble(s[2]), sum(a, s[0], s[1]) - sum(b, s[0], s[1]), 1e-6, s[0]);
    }
    // Maxima only rise, so they are checked as lower bounds set by the new rows.
    assertTrue(a.get("maxFieldsAcrossReports") >= 3 && a.get("maxActionsAcrossReports") >= 2 && a.get("maxProcessKPIsAcrossDashboards") >= 3);
    // Without role maps the chart and the mixed dashboard are private; without sharing with everybody the KPI report and board.
    assertDifferences(before.get(1).get(0), after.get(1).get(0), "totalNumberOfSavedPrivateReports", 2,
        "totalNumberOfSavedPrivateDashboards", 2);
    assertDifferences(before.get(2).get(0), after.get(2).get(0), "totalNumberOfSavedPrivateReports", 2,
        "totalNumberOfSavedPrivateDashboards", 2);
    // The older report library: private is unpublished, no user filters, actions or dashboards.
    assertDifferences(before.get(0).get(1), after.get(0).get(1), "totalNumberOfSavedReports", 4, "totalNumberOfSavedPrivateReports", 3,
        "totalNumberOfSavedSharedReports", 1, "numGridReports", 2, "numNonAggregatedGridReports", 1, "numReportsWithExportEnabled", 1,
        "countOfUserFilters", 0, "totalNumberOfSavedDashboards", 0);
  }

  @Test
  void statsCountRecordTypesBySourceAndDataFabricVisibility() {
    // The third part holds the record type counts.
    Map<String, Double> before = stats(null).get(2);
    recordType(N + "pg", "rdbms:POSTGRESQL:jdbc/Sales:orders", 1, true, 0);
    recordType(N + "platform", "rdbms:MYSQL:jdbc/Platform:people", 1, true, 0);
    recordType(N + "aurora", "rdbms:AURORA_MYSQL:jdbc/Shop:items", 1, true, 0);
    recordType(N + "mysql", "rdbms:MYSQL:jdbc/Shop:carts", 1, true, 0);
    recordType(N + "hiddenOracle", "rdbms:ORACLE:jdbc/Erp:ledger", 1, false, 0);
    recordType(N + "ws", "customers-web-service", 2, false, 1);
    recordType(N + "sfHidden", "salesforce-accounts", 3, true, 2);
    recordType(N + "sf", "salesforce-leads", 3, true, 0);
    // Of the eight types, hiddenOracle and sfHidden drop out of the six; mysql and aurora make the
    // two in that column, and of the six types inserted as visible, sfHidden is not counted,
    // leaving five.
    assertDifferences(before, stats(null).get(2), "numSsaRecordTypes", 6, "numPostgresqlRecordTypes", 1, "numAppianDbRecordTypes", 1,
        "numMysqlRecordTypes", 2, "numOracleRecordTypes", 0, "numXbrRecordTypes", 1, "numSfRecordTypes", 1,
        "numVisibleInDataFabricRecordTypes", 5, "numShowInDataFabricOverrideRecordTypes", 1, "numHideInDataFabricOverrideRecordTypes", 1);
  }
}
