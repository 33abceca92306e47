/*
 * Integration tests for mining KPI items on dashboards, run against the full context that Main
 * starts. The setup seeds a mining process with two KPIs and two users, VIEWER and OTHER; only
 * VIEWER is on the process's role map. Tests save dashboards through the create-or-update
 * reaction, read items through a function, and call SsaMiningKpiDecoratorProvider directly. Main
 * keeps one current user across every call. Because provider calls run as the user set by the last
 * "as" request, each test switches user explicitly before acting. Every seeded row carries the
 * random suffix T, and stop() removes them all.
 */
package com.torneno.enduserreporting.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.torneno.enduserreporting.miningprocess.service.SsaMiningKpiDecoratorProvider;
import com.torneno.exceptions.ObjectNotFoundException;

import java.lang.reflect.UndeclaredThrowableException;
import java.util.concurrent.ThreadLocalRandom;

import javax.sql.DataSource;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;

class MiningKpiDashboardTest {
  /**
   * A random suffix keeps uuids and usernames apart between runs. It also lets the LIKE '%' + T
   * cleanup match only this run's users.
   */
  static final String T = "k" + ThreadLocalRandom.current().nextInt(1_000_000_000);
  static final String VIEWER = "viewer" + T, OTHER = "other" + T;
  static AnnotationConfigApplicationContext context;
  static Main main;
  static JdbcTemplate jdbc;
  static SsaMiningKpiDecoratorProvider provider;
  /**
   * Ids returned by the INSERT … RETURNING statements in start(). The tests and cleanup use them.
   */
  static long processId, kpi1, kpi2;

  @BeforeAll
  static void start() {
    context = Main.startContext();
    main = new Main(context);
    provider = context.getBean(SsaMiningKpiDecoratorProvider.class);
    jdbc = new JdbcTemplate(context.getBean(DataSource.class));
    // Each user's uuid is the same string as its username.
    jdbc.update("INSERT INTO usr (uuid, username) VALUES (?, ?), (?, ?)", VIEWER, VIEWER, OTHER, OTHER);
    // Puts both users into the group whose id is 2, so the two users differ only in the role-map
    // entry below.
    jdbc.update("INSERT INTO grp_members SELECT 2, id FROM usr WHERE username IN (?, ?)", VIEWER, OTHER);
    processId = jdbc.queryForObject("INSERT INTO mining_process (uuid, name) VALUES (?, 'P') RETURNING id", Long.class, T);
    kpi1 = jdbc.queryForObject("INSERT INTO mining_kpi (uuid, name, mining_process_id) VALUES (?, 'K1', ?) RETURNING id", Long.class, T + "1", processId);
    kpi2 = jdbc.queryForObject("INSERT INTO mining_kpi (uuid, name, mining_process_id) VALUES (?, 'K2', ?) RETURNING id", Long.class, T + "2", processId);
    // This role-map entry is linked to the process and holds VIEWER alone. The tests rely on that
    // to tell a viewer from a non-viewer.
    long entry = jdbc.queryForObject("INSERT INTO rm_entry (role_id) VALUES (22) RETURNING id", Long.class);
    jdbc.update("INSERT INTO rm_entry_users (rm_entry_id, usr_id) SELECT ?, id FROM usr WHERE username = ?", entry, VIEWER);
    jdbc.update("INSERT INTO mining_process_rm (mining_process_id, rm_entry_id) VALUES (?, ?)", processId, entry);
  }

  @AfterAll
  static void stop() {
    // Library objects are removed before the users they reference through created_by.
    jdbc.update("DELETE FROM ssa_library_object WHERE created_by IN (SELECT id FROM usr WHERE username LIKE ?)", "%" + T);
    jdbc.update("DELETE FROM usr WHERE username LIKE ?", "%" + T);
    // This must run before the process is deleted, because the subquery finds the entry through
    // its mining_process_rm link to the process.
    jdbc.update("DELETE FROM rm_entry WHERE id IN (SELECT rm_entry_id FROM mining_process_rm WHERE mining_process_id = ?)", processId);
    jdbc.update("DELETE FROM mining_kpi WHERE mining_process_id = ?", processId);
    jdbc.update("DELETE FROM mining_process WHERE id = ?", processId);
    context.close();
  }

  /**
   * Builds one SsaMiningKpiDto as raw JSON. The id/uuid fragment is inserted verbatim, and every
   * item gets the ALL_TIME time period with showThreshold set to true.
   */
  static String item(String idAndUuid, String name, long kpiId) {
    return "{\"@type\":\"SsaMiningKpiDto\"," + idAndUuid + ",\"name\":\"" + name + "\",\"miningKpi\":{\"@type\":"
        + "\"ProcessMiningCustomKpiDto\",\"id\":" + kpiId + "},\"timePeriod\":\"ALL_TIME\",\"showThreshold\":true}";
  }

  /**
   * Switches Main to the given user, then sends one SsaDashboardCfgDto to the save reaction and
   * parses the answer. The answer is parsed as JSON, so a refused save has to come back as a JSON
   * value, such as the quoted error code that a later test expects.
   */
  static JsonNode save(String user, String idAndUuid, String... items) throws Exception {
    main.answer("as " + user);
    return new ObjectMapper().readTree(main.answer("reaction eur_db_createOrUpdateSsaDashboard [{\"@type\":\"SsaDashboardCfgDto\","
        + idAndUuid + ",\"name\":\"D\",\"description\":\"\",\"configJson\":\"{}\",\"relatedReportIds\":{\"@type\":\"Integer?list\","
        + "\"value\":[]},\"dashboardItemDecorators\":{\"@type\":\"SsaMiningKpiDto?list\",\"value\":[" + String.join(",", items) + "]}}]"));
  }

  static String idAndUuid(JsonNode node) {
    // JsonNode.toString keeps the quotes on strings and leaves numbers bare, so the fragment can
    // be pasted back into a DTO to address the existing row.
    return "\"id\":" + node.get("id") + ",\"uuid\":" + node.get("uuid");
  }

  static JsonNode savedTwoKpis() throws Exception {
    // Saves a new dashboard (empty uuid) with three items that all have id -1: "A" on kpi1, "B" on
    // kpi2, and an unnamed item on kpi2.
    return save(VIEWER, "\"uuid\":\"\"", item("\"id\":-1", "A", kpi1), item("\"id\":-1", "B", kpi2), item("\"id\":-1", "", kpi2));
  }

  @Test
  void dashboardKeepsItsNamedKpisAndDropsRemovedOnes() throws Exception {
    JsonNode saved = savedTwoKpis();
    JsonNode items = saved.get("dashboardItemDecorators");
    // Checks four things in one string: the item order A then B, the first item's time period, and
    // the second item's KPI name, which is filled in as K2 from kpi2.
    assertEquals("A B ALL_TIME K2", items.get(0).get("name").asText() + " " + items.get(1).get("name").asText() + " "
        + items.get(0).get("timePeriod").asText() + " " + items.get(1).get("miningKpi").get("name").asText());
    // Resaves the same dashboard with only the first item, renamed. The count below expects a
    // single item row to be left for the dashboard.
    JsonNode updated = save(VIEWER, idAndUuid(saved), item(idAndUuid(items.get(0)), "A2", kpi1));
    assertEquals("A2", updated.get("dashboardItemDecorators").get(0).get("name").asText());
    assertEquals(1, jdbc.queryForObject("SELECT COUNT(*) FROM ssa_mining_kpi_decorator WHERE dashboard_id = ?", Long.class,
        saved.get("id").asLong()));
  }

  @Test
  void kpiMapsCarryTheirProcessForViewersOnly() throws Exception {
    JsonNode items = savedTwoKpis().get("dashboardItemDecorators");
    // Asks for one saved item uuid and one uuid that does not exist, "none".
    String request = "fn getMultipleSsaMiningKpiMapsByUuids {\"ssaMiningKpiUuids\":[" + items.get(0).get("uuid") + ",\"none\"]}";
    JsonNode maps = new ObjectMapper().readTree(main.answer(request));
    // A JSON null errorCode prints as "null" through toString. The expected string means the first
    // map has no error, the name A and the process id, while the unknown uuid maps to
    // SSA_MINING_KPI_NOT_FOUND.
    assertEquals("null A " + processId + " SSA_MINING_KPI_NOT_FOUND", maps.get(0).get("errorCode") + " "
        + maps.get(0).get("ssaMiningKpi").get("name").asText() + " " + maps.get(0).get("miningProcessId") + " " + maps.get(1).get("errorCode").asText());
    main.answer("as " + OTHER);
    // OTHER gets not found and a null ssaMiningKpi for the same uuid, yet miningProcessId is still
    // filled in.
    assertEquals("[{\"errorCode\":\"SSA_MINING_KPI_NOT_FOUND\",\"ssaMiningKpi\":null,\"miningProcessId\":" + processId + "}]",
        main.answer(request.replace(",\"none\"", "")));
    // an item whose KPI is gone has no process and reads as not found
    jdbc.update("UPDATE ssa_mining_kpi_decorator SET mining_kpi_id = NULL WHERE uuid = ?", items.get(0).get("uuid").asText());
    assertEquals("[{\"errorCode\":\"SSA_MINING_KPI_NOT_FOUND\",\"ssaMiningKpi\":null,\"miningProcessId\":null}]",
        main.answer(request.replace(",\"none\"", "")));
  }

  static void assertNotFound(Executable call) {
    // The provider's failure is expected to arrive as an UndeclaredThrowableException whose cause
    // is an ObjectNotFoundException.
    assertInstanceOf(ObjectNotFoundException.class, assertThrows(UndeclaredThrowableException.class, call).getCause());
  }

  @Test
  void nonViewersCannotReadOrSaveKpisThroughTheProvider() throws Exception {
    String uuid = savedTwoKpis().get("dashboardItemDecorators").get(0).get("uuid").asText();
    // savedTwoKpis left VIEWER as the current user, so this direct provider read succeeds.
    assertEquals("A", provider.getByUuid(uuid).getName());
    main.answer("as " + OTHER);
    assertNotFound(() -> provider.getByUuid(uuid));
    // The refused save answers a bare JSON string, and toString of that parsed node keeps its
    // quotes.
    assertEquals("\"SSA_LIBRARY_OBJECT_NOT_FOUND\"", save(OTHER, "\"uuid\":\"\"", item("\"id\":-1", "X", kpi1)).toString());
    // Confirms that the refused save left no item row created by OTHER.
    assertEquals(0, jdbc.queryForObject("SELECT COUNT(*) FROM ssa_mining_kpi_decorator d JOIN usr u ON u.id = d.created_by"
        + " WHERE u.username = ?", Long.class, OTHER));
  }

  @Test
  void onlyTheDashboardsEditorsRenameOrDeleteItsKpis() throws Exception {
    String uuid = savedTwoKpis().get("dashboardItemDecorators").get(0).get("uuid").asText();
    main.answer("as " + OTHER);
    // OTHER can neither rename nor delete the item. The same two calls then succeed once VIEWER,
    // who saved the dashboard, is the current user again.
    assertNotFound(() -> provider.editProperties(uuid, "Z", "z"));
    assertNotFound(() -> provider.delete(uuid));
    main.answer("as " + VIEWER);
    provider.editProperties(uuid, "R", "r");
    assertEquals("R", jdbc.queryForObject("SELECT name FROM ssa_mining_kpi_decorator WHERE uuid = ?", String.class, uuid));
    provider.delete(uuid);
    assertEquals(0, jdbc.queryForObject("SELECT COUNT(*) FROM ssa_mining_kpi_decorator WHERE uuid = ?", Long.class, uuid));
  }
}
