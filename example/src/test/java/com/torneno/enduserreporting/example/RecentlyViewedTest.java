/*
 * Drives the recently viewed write, list and delete-all calls through Main.answer against one
 * application context, with three users and a record type inserted once before all tests and
 * removed after. Each test switches the session user with an "as" command, saves reports or names
 * made-up uuids, records views a few milliseconds apart, then reads the list back as names in
 * answer order or reads the table directly. The helpers report, uuid, view and recentNames all
 * share the static main, so each test rests only on the rows it adds and on the per-run token for
 * cleanup.
 */
package com.torneno.enduserreporting.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.IntStream;

import javax.sql.DataSource;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;

/** Recently viewed items from the start; every row carries a token unique to the run. */
class RecentlyViewedTest {
  /**
   * An underscore and eight UUID characters; every username ends with it, so the LIKE '%' + T
   * cleanup removes only this run's users and the objects they created.
   */
  static final String T = "_" + UUID.randomUUID().toString().substring(0, 8);
  static final String ALICE = "alice" + T, BOB = "bob" + T, CAROL = "carol" + T, RT = "rt" + T;
  static AnnotationConfigApplicationContext context;
  static Main main;
  static JdbcTemplate jdbc;

  @BeforeAll
  static void start() {
    context = Main.startContext();
    main = new Main(context);
    jdbc = new JdbcTemplate(context.getBean(DataSource.class));
    for (String user : List.of(ALICE, BOB, CAROL)) {
      jdbc.update("INSERT INTO usr (uuid, username) VALUES (?, ?)", user, user);
    }
    // Puts BOB in group 2; in ReportsDashboardsSharingTest a member of group 2 sees a report once
    // it is published, which the visibility test below needs for BOB.
    jdbc.update("INSERT INTO grp_members SELECT 2, id FROM usr WHERE username = ?", BOB);
    jdbc.update("INSERT INTO record_type (uuid, plural_name, src_type, enabled_features, security)"
        + " VALUES (?, 'Orders', '{urn:torneno:types}RecordsReplicaDataType', 1, 32767)", RT);
  }

  @AfterAll
  static void stop() {
    // Library objects go first because they are found through the users' ids; once the users are
    // deleted, this subquery would match nothing and the objects would stay.
    jdbc.update("DELETE FROM ssa_library_object WHERE created_by IN (SELECT id FROM usr WHERE username LIKE ?)", "%" + T);
    jdbc.update("DELETE FROM usr WHERE username LIKE ?", "%" + T);
    jdbc.update("DELETE FROM record_type WHERE uuid = ?", RT);
    context.close();
  }

  static String report(String name, String recordType) {
    return uuid(main.answer("reaction eur_vb_createOrUpdateSsaReport [{\"@type\":\"SsaReportCfgDto\",\"name\":\"" + name
        + "\",\"recordTypeUuid\":\"" + recordType + "\",\"selectedComponent\":\"GRID\",\"configJson\":\"{}\"}]"));
  }

  static String uuid(String answer) {
    // Takes the first "uuid" value in the answer; the assertion message is the whole answer, so a
    // failed save shows its error text.
    Matcher m = Pattern.compile("\"uuid\":\"([^\"]+)\"").matcher(answer);
    assertTrue(m.find(), answer);
    return m.group(1);
  }

  static String view(String uuid, String type) throws InterruptedException {
    Thread.sleep(2); // views a few milliseconds apart have a fixed order
    return main.answer("fn ssa_writeRecentlyViewedForUser {\"objectUuid\":\"" + uuid + "\",\"objectType\":\"" + type + "\"}");
  }

  static List<String> recentNames() {
    String answer = main.answer("fn getSsaRecentlyViewedLibraryObjects {}");
    // Makes an error answer fail here instead of parsing as an empty list; any non-empty list must
    // carry viewedTs.
    assertTrue(answer.equals("[]") || answer.contains("\"viewedTs\""), answer);
    return Pattern.compile("\"name\":\"([^\"]*)\"").matcher(answer).results().map(r -> r.group(1)).toList();
  }

  @Test
  void writeIsTrueForAKnownTypeAndFalseForAnUnknownOne() throws InterruptedException {
    main.answer("as " + CAROL);
    // No object has this uuid, yet DASHBOARD answers true while the same uuid as CHART answers
    // false, so the type and not the object decides the answer.
    assertEquals("true", view("w" + T, "DASHBOARD"));
    assertEquals("false", view("w" + T, "CHART"));
  }

  @Test
  void theFiveNewestViewsOfLiveObjectsComeBackOnceEach() throws InterruptedException {
    main.answer("as " + ALICE);
    List<String> uuids = IntStream.rangeClosed(1, 6).mapToObj(i -> report("r" + i, RT)).toList();
    String dashboard = uuid(main.answer("reaction eur_db_createOrUpdateSsaDashboard"
        + " [{\"@type\":\"SsaDashboardCfgDto\",\"name\":\"d\",\"configJson\":\"{}\"}]"));
    for (String uuid : uuids.subList(0, 5)) {
      view(uuid, "REPORT");
    }
    view(dashboard, "DASHBOARD");
    view(uuids.get(5), "REPORT");
    view(uuids.get(1), "REPORT");
    assertEquals("true", main.answer("reaction ssa.libraryObject.delete [\"" + uuids.get(3) + "\"]"));
    // Newest first the views are r2, r6, d, r5, r4, r3, r2, r1; r4 is deleted, the older r2 view
    // is dropped as a repeat, and the first five that remain are kept.
    assertEquals(List.of("r2", "r6", "d", "r5", "r3"), recentNames());
  }

  @Test
  void onlyObjectsTheCallerMaySeeAndThatAreEnabledAreListed() throws InterruptedException {
    main.answer("as " + ALICE);
    String published = report("published", RT), hidden = report("hidden", RT);
    main.answer("reaction ssa.libraryObject.publish [\"" + published + "\", true]");
    main.answer("as " + BOB);
    // Saved by BOB himself but against a record type uuid that has no row, so its creator's own
    // view still is not listed.
    String disabled = report("disabled", "missing" + T);
    for (String uuid : List.of(published, hidden, disabled)) {
      view(uuid, "REPORT");
    }
    assertEquals(List.of("published"), recentNames());
  }

  @Test
  void aUserKeepsOnlyTheTenNewestViews() throws InterruptedException {
    main.answer("as " + CAROL);
    // Eleven views of uuids that name no object; the table keeps ten rows, and cap0, the oldest,
    // is the one pushed out.
    for (int i = 0; i < 11; i++) {
      view("cap" + i + T, "REPORT");
    }
    assertEquals(IntStream.range(1, 11).mapToObj(i -> "cap" + i + T).toList(), jdbc.queryForList("SELECT object_uuid"
        + " FROM ssa_recently_viewed r JOIN usr u ON u.id = r.usr_id WHERE u.username = ? ORDER BY viewed_ts", String.class, CAROL));
  }

  @Test
  void deleteAllEmptiesTheList() throws InterruptedException {
    main.answer("as " + BOB);
    view(report("mine", RT), "REPORT");
    assertEquals("mine", recentNames().get(0));
    // The reaction answers the string null, not true, when it succeeds.
    assertEquals("null", main.answer("reaction ssa.recentlyViewed.deleteAll []"));
    assertEquals(List.of(), recentNames());
  }
}
