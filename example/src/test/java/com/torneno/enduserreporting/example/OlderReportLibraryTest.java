/*
 * Integration tests for the analyticsLibrary_* functions and the ssa.report.* reactions, run over
 * reports saved through the eur_vb_createOrUpdateSsaReport reaction. The setup creates four users,
 * a group holding MEMBER alone, and three record types. SHARED is opened to VIEWER directly and
 * GROUPED to the group; only PUB gets a nonzero security value. Every request goes through Main.
 * Helpers switch the current user first, so each call runs as the user it names. Names and uuids
 * end with the suffix T, which lets each test filter by a tag built from T and lets stop() delete
 * only this run's rows.
 */
package com.torneno.enduserreporting.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.sql.DataSource;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;

/** The older report library (analyticsLibrary_* and ssa.report.*) from the start, over reports saved by the new reaction. */
class OlderReportLibraryTest {
  /**
   * The first eight characters of a random UUID serve as the suffix.
   */
  private static final String T = "t" + UUID.randomUUID().toString().substring(0, 8);
  private static final String OWNER = "owner_" + T, VIEWER = "viewer_" + T, MEMBER = "member_" + T, OTHER = "other_" + T;
  private static final String PUB = "pub" + T, SHARED = "shared" + T, GROUPED = "grouped" + T;
  /**
   * A date map with a null dropdownValue, used wherever a request should apply no date filter.
   */
  private static final String NO_DATE = "{\"dropdownValue\":null}";
  private static AnnotationConfigApplicationContext context;
  private static Main main;
  private static JdbcTemplate jdbc;

  @BeforeAll
  static void start() {
    context = Main.startContext();
    main = new Main(context);
    jdbc = new JdbcTemplate(context.getBean(DataSource.class));
    for (String name : List.of(OWNER, VIEWER, MEMBER, OTHER)) {
      jdbc.update("INSERT INTO usr (uuid, username) VALUES (?, ?)", name, name);
    }
    jdbc.update("INSERT INTO grp (uuid, name) VALUES (?, ?)", T, T);
    jdbc.update("INSERT INTO grp_members SELECT g.id, u.id FROM grp g, usr u WHERE g.uuid = ? AND u.username = ?", T, MEMBER);
    for (String rt : List.of(PUB, SHARED, GROUPED)) {
      // The tests below expect OTHER, who is on no role map, to see published reports on PUB and
      // on no other record type.
      jdbc.update("INSERT INTO record_type (uuid, plural_name, src_type, enabled_features, security)"
          + " VALUES (?, ?, '{urn:torneno:types}RecordsReplicaDataType', 1, ?)", rt, rt, rt.equals(PUB) ? 32767 : 0);
    }
    roleMap(SHARED, "rm_entry_users SELECT e.id, u.id FROM e, usr u WHERE u.username = ?", VIEWER);
    roleMap(GROUPED, "rm_entry_groups SELECT e.id, g.id FROM e, grp g WHERE g.uuid = ?", T);
  }

  private static void roleMap(String recordType, String insertMember, String member) {
    // A single statement creates a role-map entry, links it to the record type, and adds one
    // member. insertMember starts with the member table and selects the new id from the CTE e. For
    // example, the SHARED call inserts (entry id, VIEWER's id) into rm_entry_users.
    jdbc.update("WITH e AS (INSERT INTO rm_entry (role_id) VALUES (3) RETURNING id), "
        + "r AS (INSERT INTO record_type_rm SELECT rt.id, e.id FROM e, record_type rt WHERE rt.uuid = ?) INSERT INTO " + insertMember, recordType, member);
  }

  @AfterAll
  static void stop() {
    jdbc.update("DELETE FROM ssa_library_object WHERE created_by IN (SELECT id FROM usr WHERE username LIKE ?)", "%" + T);
    // Role-map entries are found by joining record_type_rm to record_type, so this must run before
    // the record types are deleted.
    jdbc.update("DELETE FROM rm_entry WHERE id IN (SELECT rm_entry_id FROM record_type_rm rm JOIN record_type rt ON rt.id = rm.record_type_id WHERE rt.uuid LIKE ?)", "%" + T);
    jdbc.update("DELETE FROM record_type WHERE uuid LIKE ?", "%" + T);
    jdbc.update("DELETE FROM usr WHERE username LIKE ?", "%" + T);
    jdbc.update("DELETE FROM grp WHERE uuid = ?", T);
    context.close();
  }

  private static String as(String user, String request) {
    // The user stays set after the call, so later requests run as this user until another "as".
    main.answer("as " + user);
    return main.answer(request);
  }

  private static List<String> found(String regex, String answer) {
    // Collects group 1 of every match, in the order the matches appear in the answer.
    return Pattern.compile(regex).matcher(answer).results().map(m -> m.group(1)).toList();
  }

  /** Saves a report through the new reaction and gives its uuid. */
  private static String report(String user, String name, String recordType) {
    String answer = as(user, "reaction eur_vb_createOrUpdateSsaReport [{\"@type\":\"SsaReportCfgDto\",\"name\":\"" + name
        + "\",\"description\":\"d\",\"recordTypeUuid\":\"" + recordType + "\",\"selectedComponent\":\"GRID\",\"configJson\":\"{}\"}]");
    Matcher uuid = Pattern.compile("\"uuid\":\"([^\"]+)\"").matcher(answer);
    // The answer serves as the failure message, so an error line from Main shows up when no uuid
    // is found.
    assertTrue(uuid.find(), answer);
    return uuid.group(1);
  }

  private static String filters(String search, String date, String users, String sharedWith) {
    // Ends with the closing brace, so callers must supply the opening brace and any fields that
    // come before these.
    return "\"searchTerm\":\"" + search + "\",\"lastModifiedDateMap\":" + date + ",\"lastModifiedUsers\":" + users + ",\"sharedWith\":" + sharedWith + "}";
  }

  private static List<String> names(String user, String tag, String sharedWith) {
    // Asks for the first nine rows sorted by name ascending, with no user or date filter.
    return found("\"name\":\"([^\"]+)\"", as(user, "fn analyticsLibrary_getAll {\"startIndex\":0,\"batchSize\":9,\"sortField\":\"name\",\"sortAsc\":true,"
        + filters(tag, NO_DATE, "null", "\"" + sharedWith + "\"")));
  }

  private static String count(String user, String filters) {
    return as(user, "fn analyticsLibrary_getTotalCount {" + filters);
  }

  @Test
  void getAllGivesAPageOfTheCallersReports() {
    String tag = "page" + T;
    for (String letter : List.of("b", "a", "c")) {
      report(OWNER, tag + letter, PUB);
    }
    // The first %s takes a JSON token for sortField, either a quoted name or null. The second %s
    // takes sortAsc.
    String page = "fn analyticsLibrary_getAll {\"startIndex\":%d,\"batchSize\":2,\"sortField\":%s,\"sortAsc\":%s," + filters(tag, NO_DATE, "null", "\"ALL\"");
    String first = as(OWNER, String.format(page, 0, "\"name\"", true));
    // Reports were created in the order b, a, c. A page of two sorted by name gives a then b, and
    // startIndex 2 below leaves only c.
    assertEquals(List.of(tag + "a", tag + "b"), found("\"name\":\"([^\"]+)\"", first));
    assertTrue(first.contains("\"type\":\"REPORT\"") && first.contains("\"isPublished\":false,\"componentName\":\"GRID\"") && first.contains("\"isDisabled\":false"), first);
    assertEquals(List.of(tag + "c"), found("\"name\":\"([^\"]+)\"", as(OWNER, String.format(page, 2, "\"name\"", true))));
    // With sortField null and sortAsc false, rows come newest first. Creation order b, a, c
    // reverses to c, a, b, and the page of two is c, a.
    assertEquals(List.of(tag + "c", tag + "a"), found("\"name\":\"([^\"]+)\"", as(OWNER, String.format(page, 0, "null", false))));
    // startIndex and batchSize are not null; null other keywords filter nothing and sort ascending by last modified
    assertTrue(as(OWNER, "fn analyticsLibrary_getAll {}").startsWith("error: KeywordException"));
    assertEquals(List.of(tag + "b", tag + "a"), found("\"name\":\"([^\"]+)\"", as(OWNER, "fn analyticsLibrary_getAll {\"startIndex\":0,\"batchSize\":2,\"searchTerm\":\"" + tag + "\"}")));
  }

  @Test
  void getTotalCountCountsTheRowsOfTheSameFilters() {
    String tag = "count" + T;
    report(OWNER, tag + "alpha", PUB);
    report(OWNER, tag + "beta", SHARED);
    assertEquals(List.of(tag + "alpha", tag + "beta"), names(OWNER, tag, "CREATED_BY_ME"));
    String date = "{\"dropdownValue\":\"7\",\"lastModifiedFilter\":\"%s\",\"lastModifiedFilterDate\":1.0}";
    // Expected in order: 2 with no filter, 2 for OWNER as modifier, 0 for OTHER as modifier, 2
    // modified within the last-N-days window, 0 for the over-N-days filter, and 1 for the search
    // "tag BETA", which picks out only the beta report.
    assertEquals("2 2 0 2 0 1", count(OWNER, filters(tag, NO_DATE, "null", "\"ALL\"")) + " " + count(OWNER, filters(tag, NO_DATE, "[\"" + OWNER + "\"]", "\"ALL\""))
        + " " + count(OWNER, filters(tag, NO_DATE, "[\"" + OTHER + "\"]", "\"ALL\"")) + " " + count(OWNER, filters(tag, String.format(date, "LAST_N_DAYS"), "null", "\"ALL\""))
        + " " + count(OWNER, filters(tag, String.format(date, "OVER_N_DAYS"), "null", "\"ALL\"")) + " " + count(OWNER, filters(tag + " BETA", NO_DATE, "null", "\"ALL\"")));
    // a null share option or date map filters nothing
    assertEquals("2", count(OWNER, filters(tag, "null", "null", "null")));
  }

  @Test
  void getRecentlyViewedGivesTheViewedReportsTheCallerMaySee() {
    // Both reports are on PUB, but only seen gets published.
    String seen = report(OWNER, "viewed" + T, PUB), hidden = report(OWNER, "private" + T, PUB);
    assertEquals("true", as(OWNER, "reaction ssa.report.publish [\"" + seen + "\", 1]"));
    for (String uuid : List.of(seen, hidden)) {
      // VIEWER records a view of both reports.
      assertEquals("true", as(VIEWER, "fn ssa_writeRecentlyViewedForUser {\"objectUuid\":\"" + uuid + "\",\"objectType\":\"REPORT\"}"));
    }
    String answer = as(VIEWER, "fn analyticsLibrary_getRecentlyViewed {}");
    // Both reports were viewed, but only the published one comes back.
    assertEquals(List.of(seen), found("\"uuid\":\"([^\"]+)\"", answer));
    assertTrue(answer.contains("\"viewedTs\":\""), answer);
  }

  @Test
  void publishUnpublishAndDeleteAReportSavedByTheNewReaction() {
    String tag = "publish" + T, uuid = report(OWNER, tag, PUB);
    // only the creator publishes, unpublishes or deletes a report
    assertEquals("false false", as(OTHER, "reaction ssa.report.publish [\"" + uuid + "\", 1]") + " " + as(OTHER, "reaction ssa.report.delete [\"" + uuid + "\"]"));
    // Before publishing, OTHER does not see the report at all.
    assertEquals(List.of(), names(OTHER, tag, "ALL"));
    assertEquals("true", as(OWNER, "reaction ssa.report.publish [\"" + uuid + "\", 1]"));
    // OTHER cannot unpublish the report. Its visibility is unchanged: it still shows under
    // SHARED_WITH_ME.
    assertEquals("false", as(OTHER, "reaction ssa.report.publish [\"" + uuid + "\", 0]"));
    assertEquals(List.of(tag), names(OTHER, tag, "SHARED_WITH_ME"));
    assertEquals("true", as(OWNER, "reaction ssa.report.publish [\"" + uuid + "\", 0]"));
    assertEquals(List.of(), names(OTHER, tag, "ALL"));
    assertEquals("true", as(OWNER, "reaction ssa.report.delete [\"" + uuid + "\"]"));
    assertEquals(List.of(), names(OWNER, tag, "ALL"));
    // Once deleted, the report refuses both a second delete and a publish.
    assertEquals("false false", as(OWNER, "reaction ssa.report.delete [\"" + uuid + "\"]") + " " + as(OWNER, "reaction ssa.report.publish [\"" + uuid + "\", 1]"));
  }

  @Test
  void deleteAllDeletesReportsButNoDashboard() {
    report(OWNER, "all" + T, PUB);
    // The dashboard is created by the same owner and carries the same name tag as the report.
    String dashboard = as(OWNER, "reaction eur_db_createOrUpdateSsaDashboard [{\"@type\":\"SsaDashboardCfgDto\",\"name\":\"all" + T + "\",\"configJson\":\"{}\"}]");
    // deleteAll answers JSON null. The count shows the owner's report is gone, while the dashboard
    // row is still there.
    assertEquals("null", as(OWNER, "reaction ssa.report.deleteAll []"));
    assertEquals("0", count(OWNER, filters("all" + T, NO_DATE, "null", "\"ALL\"")));
    assertEquals(1, jdbc.queryForObject("SELECT count(*) FROM ssa_library_object WHERE uuid = ?", Integer.class, found("\"uuid\":\"([^\"]+)\"", dashboard).get(0)));
  }

  @Test
  void anotherUserSeesPublishedReportsOnRecordTypesHeMaySee() {
    String tag = "share" + T;
    // Report d stays unpublished, so it shows only to its creator.
    for (String[] r : new String[][] {{"a", PUB}, {"b", SHARED}, {"c", GROUPED}, {"d", PUB}}) {
      String uuid = report(OWNER, tag + r[0], r[1]);
      if (!r[0].equals("d")) {
        assertEquals("true", as(OWNER, "reaction ssa.report.publish [\"" + uuid + "\", 1]"));
      }
    }
    // VIEWER sees a on PUB and b through the direct share. VIEWER does not see c, whose record
    // type is shared only with the group, or the unpublished d.
    assertEquals(List.of(tag + "a", tag + "b"), names(VIEWER, tag, "SHARED_WITH_ME"));
    // MEMBER reaches c through the group share, plus a on PUB.
    assertEquals(List.of(tag + "a", tag + "c"), names(MEMBER, tag, "ALL"));
    assertEquals(List.of(tag + "a"), names(OTHER, tag, "ALL"));
    assertEquals(List.of(), names(OTHER, tag, "CREATED_BY_ME"));
    assertEquals(List.of(), names(OWNER, tag, "SHARED_WITH_ME"));
    // The count for OTHER agrees with the single row that names() returned for OTHER.
    assertEquals("1", count(OTHER, filters(tag, NO_DATE, "null", "\"SHARED_WITH_ME\"")));
  }
}
