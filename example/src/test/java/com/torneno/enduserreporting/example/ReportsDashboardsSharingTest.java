/*
 * Exercises saving, reading, duplicating, publishing, sharing, role maps and the library grid
 * through Main.answer, with five users, two group memberships, a Sales group, two record types, a
 * field security row and a load event inserted before all tests and deleted after. The as helper
 * switches the session user before every request, so each call states whose view it checks; save,
 * report, grid, setRoleMap and entry build the JSON requests, and field pulls single values back
 * out of answers by pattern. Two tests turn feature toggles off through system properties and
 * clear them in finally, so the other tests see them unset.
 */
package com.torneno.enduserreporting.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.sql.DataSource;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;

/** Reports, dashboards, sharing and the library grid, through the start; names carry a token unique to the run. */
class ReportsDashboardsSharingTest {
  /**
   * T is "t" plus eight UUID characters; names and usernames that contain it are both what the
   * grid search finds and what the cleanup removes.
   */
  static final String T = "t" + UUID.randomUUID().toString().substring(0, 8), RT = "rt" + T, BROKEN = "broken" + T;
  static final String C = "creator" + T, E = "editor" + T, P = "rc" + T, A = "analyst" + T, O = "other" + T;
  static final String ROLE_MAPS = "ae.records-insights.end-user-reporting-role-map-security-enabled", EVERYBODY = "ae.records-insights.share-with-everybody";
  /**
   * PAGE asks for the first nine rows sorted by name ascending; NOT_FOUND is the answer for a
   * report that is missing and, equally, for one the caller may not see.
   */
  static final String PAGE = "\"startIndex\":0,\"batchSize\":9,\"sortField\":\"name\",\"sortAsc\":true", NOT_FOUND = "{\"errorCode\":\"SSA_LIBRARY_OBJECT_NOT_FOUND\",\"report\":null}";
  static AnnotationConfigApplicationContext context;
  static Main main;
  static long groupId;

  @BeforeAll
  static void start() {
    context = Main.startContext();
    main = new Main(context);
    JdbcTemplate jdbc = new JdbcTemplate(context.getBean(DataSource.class));
    for (String user : new String[] {C, E, P, A, O}) {
      jdbc.update("INSERT INTO usr (uuid, username) VALUES (?, ?)", "u" + user, user);
    }
    // P joins group 2 and A group 3; in whoSeesAndEditsWhat a published report becomes visible to
    // P, while A sees it only after it is shared with everybody.
    jdbc.update("INSERT INTO grp_members SELECT 2, id FROM usr WHERE username = ?", P);
    jdbc.update("INSERT INTO grp_members SELECT 3, id FROM usr WHERE username = ?", A);
    // RETURNING id gives the Sales group's numeric id, which entry later sends unquoted as a Group
    // role map value.
    groupId = jdbc.queryForObject("INSERT INTO grp (uuid, name) VALUES (?, 'Sales') RETURNING id", Long.class, "g" + T);
    jdbc.update("INSERT INTO record_type (uuid, plural_name, src_type, security) VALUES (?, 'Open', 'x', 32767), (?, 'Broken', 'x', 32767)", RT, BROKEN);
    // Restricts the field secret of RT to the Sales group, which none of the test users joins; the
    // saved column rel/secret comes back with isFieldVisible false.
    jdbc.update("INSERT INTO record_field_security VALUES (?, 'secret', ?)", RT, "g" + T);
    // Gives BROKEN a load event; the grid test expects reports on BROKEN to carry isDisabled true
    // and those on RT false.
    jdbc.update("INSERT INTO replica_load_event (record_type_uuid, status, end_time_ms, replica_rows_written) VALUES (?, 2, 1, 0)", BROKEN);
  }

  @AfterAll
  static void stop() {
    JdbcTemplate jdbc = new JdbcTemplate(context.getBean(DataSource.class));
    // Objects are deleted before their creators because the subquery finds them through the users'
    // ids.
    jdbc.update("DELETE FROM ssa_library_object WHERE created_by IN (SELECT id FROM usr WHERE username LIKE ?)", "%" + T);
    jdbc.update("DELETE FROM usr WHERE username LIKE ?", "%" + T);
    jdbc.update("DELETE FROM grp WHERE uuid = ?", "g" + T);
    jdbc.update("DELETE FROM record_field_security WHERE record_type_uuid = ?", RT);
    jdbc.update("DELETE FROM replica_load_event WHERE record_type_uuid = ?", BROKEN);
    jdbc.update("DELETE FROM record_type WHERE uuid IN (?, ?)", RT, BROKEN);
    context.close();
  }

  /**
   * Each call sets the user first, so a request never depends on which user the previous test left
   * in the session.
   */
  static String as(String user, String request) {
    main.answer("as " + user);
    return main.answer(request);
  }

  static String field(String json, String name) {
    // Matches an optional quote and stops at a quote, comma or closing brace, so strings, numbers,
    // true and null all come back as text; for {"report":null} it gives "null", and it gives Java
    // null when the key is absent.
    Matcher m = Pattern.compile("\"" + name + "\":\"?([^\",}]*)").matcher(json);
    return m.find() ? m.group(1) : null;
  }

  static String save(String user, String fields) {
    // Every report saved here has a description and one GRID column on rel/secret; the configJson
    // is itself a JSON string, hence the escaped inner quotes.
    return as(user, "reaction eur_vb_createOrUpdateSsaReport [{\"@type\":\"SsaReportCfgDto\"," + fields + ",\"description\":\"d\","
        + "\"selectedComponent\":\"GRID\",\"configJson\":\"{\\\"columns\\\":[{\\\"fieldQueryInfo\\\":\\\"rel/secret\\\"}]}\"}]");
  }

  static String report(String user, String name, String recordType) {
    return field(save(user, "\"name\":\"" + name + "\",\"recordTypeUuid\":\"" + recordType + "\""), "uuid");
  }

  static String grid(String user, String fn, String args) {
    // The default searchTerm T keeps the grid to this run's objects; args are appended after the
    // defaults, and the tests expect a repeated key such as objectType or sharedWith to take the
    // later value.
    return as(user, "fn analyticsLibraryGrid_" + fn + " {\"searchTerm\":\"" + T + "\",\"lastModifiedDateMap\":{\"dropdownValue\":null},"
        + "\"lastModifiedUsers\":null,\"sharedWith\":\"ALL\",\"objectType\":\"\"" + (args.isEmpty() ? "" : ",") + args + "}");
  }

  static String setRoleMap(String uuid, String... entries) {
    // Always sent as C, so only the creator's right to set role maps is exercised.
    return as(C, "reaction setSsaLibraryObjectRoleMaps [{\"uuid\":\"" + uuid + "\",\"roleMapEntries\":[" + String.join(",", entries) + "]}]");
  }

  static String entry(String role, String type, Object value) {
    // The role name gets the ssa_library_object_ prefix; a String value such as a username is
    // quoted, anything else such as a group id goes in as a bare number, so entry("editor",
    // "Group", groupId) yields a numeric value.
    return "{\"@type\":\"RoleMapEntry\",\"roleName\":\"ssa_library_object_" + role + "\",\"userOrGroup\":{\"@type\":\"" + type
        + "\",\"value\":" + (value instanceof String ? "\"" + value + "\"" : value) + "}}";
  }

  @Test
  void createsAndUpdatesReportsKeepingSharingAndCreator() {
    String created = save(C, "\"name\":\"Sales\",\"recordTypeUuid\":\"" + RT + "\"");
    String uuid = field(created, "uuid");
    assertEquals(C, field(created, "createdBy"));
    // An id given without a uuid is rejected, and so is an empty name.
    assertTrue(save(C, "\"id\":7,\"name\":\"x\",\"recordTypeUuid\":\"r\"").startsWith("error: FunctionException: Only one"));
    assertTrue(save(C, "\"name\":\"\",\"recordTypeUuid\":\"r\"").startsWith("error: FunctionException: An expected key"));
    as(C, "reaction ssa.libraryObject.publish [\"" + uuid + "\", 1]");
    setRoleMap(uuid, entry("editor", "User", E));
    String update = "\"id\":" + field(created, "id") + ",\"uuid\":\"" + uuid + "\",\"name\":\"Renamed\",\"recordTypeUuid\":\"" + RT + "\"";
    String updated = save(E, update);
    // The update by E keeps C as creator and the earlier publish flag while recording E as the
    // updater.
    assertEquals(C + " " + E + " true", field(updated, "createdBy") + " " + field(updated, "updatedBy") + " " + field(updated, "isPublished"));
    assertTrue(as(C, "fn getSsaLibraryObjectRoleMaps {\"uuid\":\"" + uuid + "\"}").contains(E), "an update keeps the role map");
    // O holds no role, so the same update answers the not-found code as a quoted string.
    assertEquals("\"SSA_LIBRARY_OBJECT_NOT_FOUND\"", save(O, update));
  }

  @Test
  void readsReportsAndTheirMapsForThoseWhoMaySee() {
    String uuid = report(C, "Map", RT);
    assertEquals("Map", field(as(C, "fn getSsaReportByUuid {\"reportUuid\":\"" + uuid + "\"}"), "name"));
    assertEquals(NOT_FOUND, as(O, "fn getSsaReportByUuid {\"reportUuid\":\"" + uuid + "\"}"), "forbidden looks like missing");
    assertEquals(NOT_FOUND, as(C, "fn getSsaReportByUuid {\"reportUuid\":\"missing\"}"));
    String map = as(C, "fn getSsaReportMapByUuid {\"reportUuid\":\"" + uuid + "\"}");
    assertTrue(map.contains("\"permissionLevel\":\"CREATOR\",\"configMap\":{\"columns\":[{\"recordFieldReference\":{\"@type\":\"RecordField\","
        + "\"recordTypeUuid\":\"" + RT + "\",\"queryInfo\":\"rel/secret\"},\"isFieldVisible\":false}]}"), map);
    String maps = as(C, "fn getMultipleSsaReportMapsByUuids {\"reportUuids\":[\"" + uuid + "\",\"missing\"]}");
    // The answers keep the request order: the found report first, the not-found entry last.
    assertTrue(maps.startsWith("[{\"errorCode\":null,\"report\":{") && maps.endsWith(NOT_FOUND + "]"), maps);
  }

  @Test
  void savesDashboardsWithoutKpis() {
    // Set before saving and cleared in finally, so later tests see the property unset even if an
    // assertion fails.
    System.setProperty("ae.process-dashboards.kpis-in-dashboard", "false");
    try {
      String uuid = field(as(C, "reaction eur_db_createOrUpdateSsaDashboard [{\"@type\":\"SsaDashboardCfgDto\",\"name\":\"Board\","
          + "\"description\":\"\",\"configJson\":\"{\\\"rows\\\":[]}\",\"relatedReportIds\":[]}]"), "uuid");
      String request = "fn getSsaDashboardMapByUuid {\"dashboardUuid\":\"" + uuid + "\"}";
      assertTrue(as(C, request).endsWith("\"permissionLevel\":\"CREATOR\",\"configMap\":{\"rows\":[]}}}"));
      assertEquals("{\"errorCode\":\"SSA_LIBRARY_OBJECT_NOT_FOUND\",\"dashboard\":null}", as(O, request));
      // Duplicating a dashboard through the report duplicate reaction answers false.
      assertEquals("false", as(C, "reaction ssa.report.duplicate [\"" + uuid + "\",\"Copy\",\"\"]"));
    } finally {
      System.clearProperty("ae.process-dashboards.kpis-in-dashboard");
    }
  }

  @Test
  void libraryReactionsNeedViewersToCopyAndEditorsToChange() {
    // arg is an open JSON array holding the uuid; each call appends its remaining arguments and
    // the closing bracket.
    String uuid = report(C, "Lib" + T, RT), arg = "[\"" + uuid + "\"";
    assertEquals("false", as(P, "reaction ssa.report.duplicate " + arg + ",\"Copy" + T + "\",\"\"]"));
    assertEquals("true", as(C, "reaction ssa.libraryObject.publish " + arg + ",1]"));
    assertEquals("true", as(P, "reaction ssa.report.duplicate " + arg + ",\"Copy" + T + "\",\"\"]"));
    // The count is 1 for P because the copy is created under P, not under the report's creator C.
    assertEquals("1", grid(P, "getTotalCount", "\"sharedWith\":\"CREATED_BY_ME\""), "the copy is the report creator's own");
    assertEquals("false", as(P, "reaction ssa.libraryObject.editProperties " + arg + ",\"n\",\"d\"]"));
    assertEquals("false", as(P, "reaction ssa.libraryObject.delete " + arg + "]"));
    assertEquals("true", as(C, "reaction ssa.libraryObject.editProperties " + arg + ",\"New\",\"d\"]"));
    assertEquals("true", as(C, "reaction shareSsaObjectWithPhq " + arg + ",1]"));
    assertEquals("true", as(C, "reaction ssa.libraryObject.delete " + arg + "]"));
    // Publishing after the delete answers false because the object no longer exists.
    assertEquals("false", as(C, "reaction ssa.libraryObject.publish " + arg + ",0]"));
    report(C, "Gone" + T, RT);
    assertEquals("null", as(C, "reaction ssa.libraryObject.deleteAll []"));
    // deleteAll also removed Gone, so C has no objects left whose names contain T.
    assertEquals("0", grid(C, "getTotalCount", ""));
  }

  @Test
  void roleMapsAreSetReadAndAudited() throws Exception {
    String uuid = report(C, "Shared", RT), viewer = entry("viewer", "User", E);
    assertEquals("true", setRoleMap(uuid, viewer, entry("editor", "Group", groupId)));
    // The first entry read back equals the viewer entry with "inherited":false added; substring
    // drops viewer's final brace so the flag can follow.
    assertTrue(as(C, "fn getSsaLibraryObjectRoleMaps {\"uuid\":\"" + uuid + "\"}").startsWith("{\"@type\":\"RoleMapDefinition\",\"entries\":["
        + viewer.substring(0, viewer.length() - 1) + ",\"inherited\":false}]"));
    // E is only a viewer, and reading the role maps fails with a RuntimeException rather than
    // answering false.
    assertTrue(as(E, "fn getSsaLibraryObjectRoleMaps {\"uuid\":\"" + uuid + "\"}").startsWith("error: RuntimeException"), "a viewer may not read it");
    // A role name outside the known ones makes the whole set answer false.
    assertEquals("false", setRoleMap(uuid, entry("nobody", "User", E)));
    // The audit file comes from the eur.audit.log property; the pattern needs the creator, uuid
    // and name, an empty previous RoleMap and E among the new viewers.
    assertTrue(Files.readString(Path.of(System.getProperty("eur.audit.log"))).matches("(?s).*user \\[" + C + "] set the role map of library object \\["
        + uuid + "] \\(Shared\\): RoleMap\\[] -> RoleMap\\[[^\n]*viewer\\{users=\\[User\\[\\d+," + E + "].*"), "audited");
  }

  @Test
  void gridPagesSortsFiltersAndFlagsRows() {
    String shared = report(C, "b" + T, RT);
    report(C, "a" + T, BROKEN);
    report(C, "c" + T, RT);
    setRoleMap(shared, entry("editor", "User", E));
    String page = grid(C, "getAll", "\"startIndex\":0,\"batchSize\":2,\"sortField\":\"name\",\"sortAsc\":true");
    // Sorted by name, a on BROKEN comes first and is flagged disabled; b follows as shared, with C
    // seeing it as CREATOR.
    assertTrue(page.matches("\\[\\{.*\"name\":\"a" + T + "\".*\"isDisabled\":true},\\{.*\"name\":\"b" + T + "\".*\"isShared\":true,\"permissionLevel\":\"CREATOR\".*\"isDisabled\":false}]"), page);
    // An empty sortField with sortAsc false orders by updatedTs descending; saved in the order b,
    // a, c, the third row from startIndex 2 is b.
    String last = grid(C, "getAll", "\"startIndex\":2,\"batchSize\":2,\"sortField\":\"\",\"sortAsc\":false");
    assertEquals("b" + T, field(last, "name"), "updatedTs descending, third row");
    // The list of last-modified users holds C plus a blank entry, and all three reports still
    // count.
    assertEquals("3", grid(C, "getTotalCount", "\"lastModifiedUsers\":[\"" + C + "\",\" \"],\"objectType\":\"REPORT\",\"lastModifiedDateMap\":{\"dropdownValue\":1,"
        + "\"lastModifiedFilter\":\"LAST_N_DAYS\",\"lastModifiedFilterDate\":{\"@type\":\"Timestamp\",\"value\":\"2020-01-01T00:00:00Z\"}}"));
    assertEquals("0", grid(C, "getTotalCount", "\"objectType\":\"DASHBOARD\""));
    // a null share option or date map filters nothing, a null sortAsc sorts ascending
    assertEquals("3", grid(C, "getTotalCount", "\"sharedWith\":null,\"lastModifiedDateMap\":null"));
    // sortAsc null gives exactly the first page sorted ascending above.
    assertEquals(page, grid(C, "getAll", "\"startIndex\":0,\"batchSize\":2,\"sortField\":\"name\",\"sortAsc\":null,\"sharedWith\":null,\"lastModifiedDateMap\":null"));
    // C created all three, so nothing is shared with C; E, given the editor role on b, sees that
    // one row as EDITOR.
    assertEquals("0", grid(C, "getTotalCount", "\"sharedWith\":\"SHARED_WITH_ME\""));
    String editorRows = grid(E, "getAll", PAGE + ",\"sharedWith\":\"SHARED_WITH_ME\"");
    assertEquals(shared + " EDITOR", field(editorRows, "uuid") + " " + field(editorRows, "permissionLevel"));
  }

  @Test
  void whoSeesAndEditsWhat() {
    // Replacing the leading t of T gives a name without T, so this report stays out of every grid
    // searched by T and out of the counts of 3 there.
    String w = "w" + T.substring(1), uuid = report(C, w, RT), get = "fn getSsaReportMapByUuid {\"reportUuid\":\"" + uuid + "\"}";
    assertEquals("null", field(as(P, get), "report"), "private until published");
    as(C, "reaction ssa.libraryObject.publish [\"" + uuid + "\",1]");
    assertEquals("VIEWER", field(as(P, get), "permissionLevel"), "published: report creators see it");
    assertEquals("null", field(as(A, get), "report"));
    as(C, "reaction shareSsaObjectWithPhq [\"" + uuid + "\",1]");
    assertEquals("VIEWER", field(as(A, get), "permissionLevel"), "shared with everybody: business analysts see it");
    setRoleMap(uuid, entry("editor", "User", E));
    assertEquals("EDITOR", field(as(E, get), "permissionLevel"));
    try {
      // With both toggles off, sharing with everybody and role maps no longer grant access, so A
      // and E lose the report while P still sees it as published.
      System.setProperty(EVERYBODY, "false");
      System.setProperty(ROLE_MAPS, "false");
      assertEquals("null", field(as(A, get), "report"));
      assertEquals("null", field(as(E, get), "report"));
      assertEquals("false", as(E, "reaction ssa.libraryObject.editProperties [\"" + uuid + "\",\"n\",\"d\"]"));
      // The second searchTerm, w, follows the default T, and the test expects the grid to find
      // this report by it.
      String rows = grid(P, "getAll", PAGE + ",\"searchTerm\":\"" + w + "\"");
      assertEquals(uuid + " VIEWER", field(rows, "uuid") + " " + field(rows, "permissionLevel"), "the grid without role maps");
      assertEquals("0", grid(E, "getTotalCount", "\"searchTerm\":\"" + w + "\""));
    } finally {
      System.clearProperty(EVERYBODY);
      System.clearProperty(ROLE_MAPS);
    }
    // Once the properties are cleared E can edit again, so the toggles are read at each call and
    // not once at startup.
    assertEquals("true", as(E, "reaction ssa.libraryObject.editProperties [\"" + uuid + "\",\"n\",\"d\"]"));
  }
}
