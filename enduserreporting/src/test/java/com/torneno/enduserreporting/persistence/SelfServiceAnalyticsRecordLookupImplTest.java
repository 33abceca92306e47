/*
 * Builds the end-user reporting functions' Spring context, then inserts users, a group, five
 * record types with one source each, relationships, load events and role-map entries, all tagged
 * with a random token. The checks call catalog functions by name through fn, or the lookup bean
 * through list, after setting the current user. Searching by the token keeps other rows out, and
 * tearDown deletes by the token suffix. ADMIN is not inserted: the checks expect it to pass as a
 * system administrator.
 */
package com.torneno.enduserreporting.persistence;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.fn.FunctionSupplier;
import com.torneno.enduserreporting.EndUserReportingFunctionsSpringConfig;
import com.torneno.enduserreporting.records.EndUserRecordType;
import com.torneno.enduserreporting.records.SelfServiceAnalyticsRecordLookup;
import com.torneno.fromjson.JsonValues;
import com.torneno.security.auth.SecurityContextProvider;
import com.torneno.suiteapi.common.paging.PagingInfo;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import io.prometheus.client.CollectorRegistry;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.sql.DataSource;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;

/** The record-type catalog through the functions' Spring config on PostgreSQL; all rows carry a token unique to the run. */
class SelfServiceAnalyticsRecordLookupImplTest {
  /**
   * Eight characters of a random UUID, so rows from other runs match neither the search nor the
   * cleanup.
   */
  private static final String T = "t" + UUID.randomUUID().toString().substring(0, 8);
  /**
   * MEMBER joins the group, STEWARD gets user role-map entries, and PLAIN gets none.
   */
  private static final String ADMIN = "admin", PLAIN = "plain_" + T, MEMBER = "member_" + T, STEWARD = "steward_" + T;
  private static final String PUB = "pub" + T, SHARED = "shared" + T, SECRET = "secret" + T, HIDDEN = "hidden" + T;
  private static final Optional<Boolean> ANY = Optional.empty();
  /**
   * Every function the context's FunctionSupplier beans offer, keyed by id, so fn can call them by
   * name.
   */
  private static final Map<Id, Function> functions = new HashMap<>();
  private static AnnotationConfigApplicationContext ctx;
  private static SecurityContextProvider users;
  private static SelfServiceAnalyticsRecordLookup lookup;
  private static JdbcTemplate jdbc;
  private static long pubId;

  @BeforeAll
  static void setUp() {
    ctx = new AnnotationConfigApplicationContext(EndUserReportingFunctionsSpringConfig.class);
    ctx.getBeansOfType(FunctionSupplier.class).values().forEach(s -> functions.putAll(s.getFunctions()));
    // fn and list set the current user here before each call.
    users = ctx.getBean(SecurityContextProvider.class);
    lookup = ctx.getBean(SelfServiceAnalyticsRecordLookup.class);
    jdbc = new JdbcTemplate(ctx.getBean(DataSource.class));
    for (String name : List.of(PLAIN, MEMBER, STEWARD)) {
      jdbc.update("INSERT INTO usr (uuid, username) VALUES (?, ?)", name, name);
    }
    jdbc.update("INSERT INTO grp (uuid, name) VALUES (?, ?)", T, T);
    // MEMBER becomes the group's member, so SHARED's group entry reaches MEMBER.
    jdbc.update("INSERT INTO grp_members SELECT g.id, u.id FROM grp g, usr u WHERE g.uuid = ? AND u.username = ?", T, MEMBER);
    // uuid, name, features, security, visible, events config, source uuid, source type; "Epsilon" is no catalog record type
    Object[][] rows = {{PUB, "Alpha", 1, 32767, true, 7, "rdbms:POSTGRESQL:jdbc/Sales:orders" + T, 1}, {SHARED, "Beta", 1, 0, true, null, "ws" + T, 2},
        {SECRET, "Gamma", 1, 0, true, null, "sf" + T, 3}, {HIDDEN, "Delta", 1, 32767, false, null, "sf" + T, 3}, {"no" + T, "Epsilon", 0, 32767, true, null, "ws" + T, 2}};
    // Plural names get the token appended, so a search by it matches all five. Epsilon has no
    // features set and fails the standard filter, and HIDDEN is not visible in the data fabric.
    // PUB's security passes the public test for PLAIN, as the list checks show.
    for (Object[] r : rows) {
      jdbc.update("INSERT INTO record_type (uuid, plural_name, src_type, enabled_features, security, is_visible_in_data_fabric, record_events_config_id)"
          + " VALUES (?, ?, '{urn:torneno:types}RecordsReplicaDataType', ?, ?, ?, ?)", r[0], r[1] + " " + T, r[2], r[3], r[4], r[5]);
      jdbc.update("INSERT INTO record_type_sources (record_type_id, source_uuid, source_type) SELECT id, ?, ? FROM record_type WHERE uuid = ?", r[6], r[7], r[0]);
    }
    pubId = jdbc.queryForObject("SELECT id FROM record_type WHERE uuid = ?", Long.class, PUB);
    for (String target : List.of(SHARED, SECRET, HIDDEN)) {
      // Each of SHARED, SECRET and HIDDEN is a target of PUB under two relationship types, so both
      // the by-uuid related count and the one-to-many filter see them.
      jdbc.update("INSERT INTO record_type_relationships (src_rt_id, target_rt_uuid, relationship_type) VALUES (?, ?, 3), (?, ?, 2)", pubId, target, pubId, target);
    }
    // PUB's two events end at 1 and 2; the list result shows 5 rows, those of the event ending at
    // 2.
    jdbc.update("INSERT INTO replica_load_event (record_type_uuid, status, end_time_ms, replica_rows_written) VALUES (?, 2, 1, 9), (?, 1, 2, 5), (?, 2, 1, 0)", PUB, PUB, SHARED);
    roleMap(3, SHARED, "rm_entry_groups SELECT e.id, g.id FROM e, grp g WHERE g.uuid = ?", T);
    roleMap(4, SECRET, "rm_entry_users SELECT e.id, u.id FROM e, usr u WHERE u.username = ?", STEWARD);
    roleMap(4, HIDDEN, "rm_entry_users SELECT e.id, u.id FROM e, usr u WHERE u.username = ?", STEWARD);
  }

  private static void roleMap(long role, String recordType, String insertMember, String member) {
    // One statement: the first CTE creates the entry, the second links it to the record type, and
    // the final insert adds the member, whose select reads the new id from e.
    jdbc.update("WITH e AS (INSERT INTO rm_entry (role_id) VALUES (?) RETURNING id), "
        + "r AS (INSERT INTO record_type_rm SELECT rt.id, e.id FROM e, record_type rt WHERE rt.uuid = ?) INSERT INTO " + insertMember, role, recordType, member);
  }

  @AfterAll
  static void tearDown() {
    // Role-map entries go first, found through record_type_rm while the record types still exist.
    jdbc.update("DELETE FROM rm_entry WHERE id IN (SELECT rm_entry_id FROM record_type_rm rm JOIN record_type rt ON rt.id = rm.record_type_id WHERE rt.uuid LIKE ?)", "%" + T);
    jdbc.update("DELETE FROM record_type WHERE uuid LIKE ?", "%" + T);
    jdbc.update("DELETE FROM replica_load_event WHERE record_type_uuid LIKE ?", "%" + T);
    jdbc.update("DELETE FROM usr WHERE username LIKE ?", "%" + T);
    jdbc.update("DELETE FROM grp WHERE uuid = ?", T);
    ctx.close();
  }

  private static JsonNode fn(String user, String name, String args) throws Exception {
    users.setCurrentUser(user);
    Function function = functions.get(new Id(Domain.SYS, name));
    return new ObjectMapper().readTree(JsonValues.toJson(function.evalWithKeywords(JsonValues.parseKeywordArguments(args), new AppianScriptContext(user))));
  }

  /**
   * findValuesAsText gathers every uuid field at any depth, in document order.
   */
  private static List<String> uuids(JsonNode nodes) {
    return nodes.findValuesAsText("uuid");
  }

  private static String filters(String more) {
    return "{\"searchTerm\":\"" + T + "\",\"sourceTypes\":null,\"sourceNames\":null,\"recordEventsFilters\":null,\"oneToManyParentRtdId\":null" + more + "}";
  }

  @Test
  void getEndUserRecordTypesGivesAPageSortedByDisplayName() throws Exception {
    // Sorted by plural name, so ascending gives Alpha, Beta, Gamma.
    String paging = ",\"pagingInfo\":{\"@type\":\"PagingInfo\",\"startIndex\":1,\"batchSize\":%d,\"sort\":[{\"@type\":\"SortInfo\",\"field\":\"pluralName\",\"ascending\":%s}]}";
    JsonNode page = fn(ADMIN, "getEndUserRecordTypes", filters(String.format(paging, 10, true)));
    // HIDDEN fails visibility and Epsilon fails the feature filter, leaving three.
    assertEquals(List.of(PUB, SHARED, SECRET), uuids(page.get("data")));
    JsonNode pub = page.get("data").get(0);
    // PUB's latest load wrote 5 rows, and its related uuids come sorted, with HIDDEN left out as
    // not visible.
    assertEquals("Sales|5|true|[\"" + SECRET + "\",\"" + SHARED + "\"]", pub.get("sourceName").asText() + "|" + pub.get("replicaRowCount")
        + "|" + pub.get("isReplicaValid") + "|" + pub.get("relatedRecordTypeUuids"));
    assertTrue(page.get("data").get(1).get("sourceIconImage").asText().endsWith("/unavailable_source.svg"));
    // Descending with a batch of two gives Gamma, then Beta.
    assertEquals(List.of(SECRET, SHARED), uuids(fn(ADMIN, "getEndUserRecordTypes", filters(String.format(paging, 2, false))).get("data")));
    // PLAIN sees only PUB, through its security.
    assertEquals(List.of(PUB), uuids(fn(PLAIN, "getEndUserRecordTypes", filters(String.format(paging, 10, true))).get("data")));
  }

  @Test
  void getEndUserRecordTypeCountCountsTheSameRows() throws Exception {
    // Admin counts 3; MEMBER 2, PUB and SHARED through the group; PLAIN 1; STEWARD 2, PUB and
    // SECRET through its user entry, since HIDDEN is not visible.
    assertEquals("3 2 1 2", fn(ADMIN, "getEndUserRecordTypeCount", filters("")) + " " + fn(MEMBER, "getEndUserRecordTypeCount", filters(""))
        + " " + fn(PLAIN, "getEndUserRecordTypeCount", filters("")) + " " + fn(STEWARD, "getEndUserRecordTypeCount", filters("")));
    // Only PUB has an events config id.
    assertEquals(1, fn(ADMIN, "getEndUserRecordTypeCount", filters(",\"recordEventsFilters\":[\"eventsConfigured\"]")).asInt());
    // The single string holds two names, and both SHARED and SECRET match; HIDDEN is not visible.
    assertEquals(2, fn(ADMIN, "getEndUserRecordTypeCount", filters(",\"sourceNames\":[\"ws" + T + "; sf" + T + "\"]")).asInt());
  }

  @Test
  void getEndUserRecordTypeByUuidOnlyWhenVisible() throws Exception {
    assertEquals("Beta " + T, fn(MEMBER, "getEndUserRecordTypeByUuid", "{\"uuid\":\"" + SHARED + "\"}").get("pluralName").asText());
    // Of PUB's three targets, HIDDEN fails visibility, leaving 2.
    assertEquals(2, fn(ADMIN, "getEndUserRecordTypeByUuid", "{\"uuid\":\"" + PUB + "\"}").get("relatedRecordCount").asInt());
    // PLAIN may see PUB but none of its targets.
    assertEquals(0, fn(PLAIN, "getEndUserRecordTypeByUuid", "{\"uuid\":\"" + PUB + "\"}").get("relatedRecordCount").asInt());
    // A record type the user may not see gives no row, and the call fails.
    assertThrows(Exception.class, () -> fn(PLAIN, "getEndUserRecordTypeByUuid", "{\"uuid\":\"" + SHARED + "\"}"));
    // HIDDEN is not visible in the data fabric, so it is hidden even from admin.
    assertThrows(Exception.class, () -> fn(ADMIN, "getEndUserRecordTypeByUuid", "{\"uuid\":\"" + HIDDEN + "\"}"));
  }

  @Test
  void getEndUserRecordTypeSourceMetadataOfWhatIsVisible() throws Exception {
    // Admin's one-to-many targets of PUB: HIDDEN drops out as not visible.
    JsonNode metadata = fn(ADMIN, "getEndUserRecordTypeSourceMetadata", "{\"oneToManyParentRtdId\":" + pubId + "}");
    Set<String> seen = new HashSet<>();
    metadata.get("recordTypeUuidsToSourceInfo").fieldNames().forEachRemaining(seen::add);
    assertEquals(Set.of(SHARED, SECRET), seen);
    // PLAIN sees none of PUB's targets, and the function returns null.
    assertTrue(fn(PLAIN, "getEndUserRecordTypeSourceMetadata", "{\"oneToManyParentRtdId\":" + pubId + "}").isNull());
  }

  @Test
  void getRecordTypeSourceInfoOfAReadableRecordType() throws Exception {
    JsonNode info = fn(ADMIN, "getRecordTypeSourceInfo", "{\"recordTypeUuid\":\"" + PUB + "\"}");
    assertEquals("database Sales PostgreSQL database (jdbc/Sales)", info.get("sourceType").asText() + " " + info.get("sourceName").asText()
        + " " + info.get("sourceIconCaption").asText());
    assertTrue(fn(PLAIN, "getRecordTypeSourceInfo", "{\"recordTypeUuid\":\"" + SECRET + "\"}").isNull());
  }

  @Test
  void metricsShowTheCatalogHistograms() throws Exception {
    // The call must leave at least one sample in the histogram's count.
    fn(ADMIN, "getEndUserRecordTypeSourceMetadata", "{\"oneToManyParentRtdId\":null}");
    assertTrue(CollectorRegistry.defaultRegistry.getSampleValue("appian_eur_dataset_catalog_filter_dropdown_fetch_duration_seconds_count") > 0);
  }

  private static List<String> list(String user, boolean steward, List<Byte> types, List<String> names, Optional<Boolean> events, Long parent) {
    users.setCurrentUser(user);
    // Calls the lookup bean directly, page 0 of 50, searching by the token.
    return lookup.getEndUserRecordTypesForRole(new PagingInfo(0, 50, null), T, types, names, events, Optional.ofNullable(parent), steward)
        .stream().map(EndUserRecordType::getUuid).collect(Collectors.toList());
  }

  @Test
  void securityRules() {
    assertEquals(List.of(PUB, SHARED, SECRET), list(ADMIN, false, List.of(), List.of(), ANY, null));
    assertEquals(List.of(PUB), list(PLAIN, false, List.of(), List.of(), ANY, null));
    assertEquals(List.of(PUB, SHARED), list(MEMBER, false, List.of(), List.of(), ANY, null));
    // The data steward role is needed even by a sysadmin, and its record types need not be visible in the data fabric.
    assertEquals(List.of(HIDDEN, SECRET), list(STEWARD, true, List.of(), List.of(), ANY, null));
    // Admin has no role-map entry, so requiring the steward role returns nothing.
    assertEquals(List.of(), list(ADMIN, true, List.of(), List.of(), ANY, null));
    assertEquals(List.of(), list(MEMBER, true, List.of(), List.of(), ANY, null));
    // Metrics see every catalog record type, visible or not, with their codes as bytes.
    List<Object[]> metadata = lookup.getEndUserSourceMetadataForRole(Optional.of(pubId), false, true);
    // HIDDEN is included because metrics skip the security and visibility filters.
    assertEquals(Set.of(SHARED, SECRET, HIDDEN), metadata.stream().map(row -> row[0]).collect(Collectors.toSet()));
    assertTrue(metadata.get(0)[2] instanceof Byte && metadata.get(0)[7] instanceof Byte);
  }

  @Test
  void filterRules() {
    // Of the source type 2 rows, Epsilon fails the feature filter, leaving SHARED.
    assertEquals(List.of(SHARED), list(ADMIN, false, List.of((byte) 2), List.of(), ANY, null));
    // Several types match any one of them.
    assertEquals(List.of(PUB, SECRET), list(ADMIN, false, List.of((byte) 1, (byte) 3), List.of(), ANY, null));
    assertEquals(List.of(SHARED, SECRET), list(ADMIN, false, List.of(), List.of("ws" + T, "sf" + T), ANY, null));
    assertEquals(List.of(PUB), list(ADMIN, false, List.of(), List.of(), Optional.of(true), null));
    // false selects record types without an events config.
    assertEquals(List.of(SHARED, SECRET), list(ADMIN, false, List.of(), List.of(), Optional.of(false), null));
    // With PUB as parent: its targets, less HIDDEN.
    assertEquals(List.of(SHARED, SECRET), list(ADMIN, false, List.of(), List.of(), ANY, pubId));
    // PLAIN may see none of PUB's targets.
    assertEquals(List.of(), list(PLAIN, false, List.of(), List.of(), ANY, pubId));
  }
}
