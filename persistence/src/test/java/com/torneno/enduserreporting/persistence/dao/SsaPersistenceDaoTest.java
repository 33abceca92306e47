/*
 * Runs the library-object and recently-viewed DAOs against the database from the Spring config.
 * setUp inserts three users, group memberships, two record types and six library objects, and
 * gives one user an editor role on one object. Each test then switches the current user and checks
 * which objects come back, in which order and with which counts. The list helper also checks that
 * each count matches the full unpaged result. tearDown deletes everything by the run token. Tests
 * change the current user and a system property, so each one sets what it needs first.
 */
package com.torneno.enduserreporting.persistence.dao;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.torneno.enduserreporting.entities.SsaDashboardType;
import com.torneno.enduserreporting.entities.SsaLibraryObjectCfgImpl;
import com.torneno.enduserreporting.entities.SsaObjectType;
import com.torneno.enduserreporting.entities.SsaRecentlyViewedCfgImpl;
import com.torneno.enduserreporting.entities.SsaReportType;
import com.torneno.enduserreporting.persistence.EndUserReportingPersistenceSpringConfig;
import com.torneno.enduserreporting.persistence.RecentlyViewedType;
import com.torneno.enduserreporting.persistence.SsaLibraryObjectCfg;
import com.torneno.enduserreporting.persistence.SsaLibraryObjectDao;
import com.torneno.enduserreporting.persistence.SsaLibraryObjectQueryCfg;
import com.torneno.enduserreporting.persistence.SsaLibraryObjectQueryCfg.LastModifiedFilter;
import com.torneno.enduserreporting.persistence.SsaLibraryObjectQueryCfg.ShareFilterOption;
import com.torneno.enduserreporting.persistence.SsaRecentlyViewedCfg;
import com.torneno.enduserreporting.persistence.SsaRecentlyViewedDao;
import com.torneno.security.acl.RoleMap;
import com.torneno.security.acl.Roles;
import com.torneno.security.auth.SecurityContextProvider;
import com.torneno.security.authz.SystemRole;
import com.torneno.security.user.User;
import com.torneno.security.user.service.KdbRdbmsIdBinder;

import java.sql.Timestamp;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javax.sql.DataSource;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;

/** The library and recently-viewed DAOs on PostgreSQL; all rows carry a token unique to the run. */
class SsaPersistenceDaoTest {
  private static final String SHARE_WITH_EVERYBODY = "ae.records-insights.share-with-everybody";
  /**
   * Eight characters of a random UUID, e.g. "tab12cd34". Every name, uuid and username ends with
   * this token, so queries see only this run's rows and tearDown can delete them with LIKE.
   */
  private static final String T = "t" + UUID.randomUUID().toString().substring(0, 8);
  private static final String CREATOR = "creator_" + T, VIEWER = "viewer_" + T, OUTSIDER = "outsider_" + T;
  private static AnnotationConfigApplicationContext ctx;
  private static SsaLibraryObjectDao dao;
  private static SecurityContextProvider users;
  private static JdbcTemplate jdbc;
  /**
   * Assigned only at the end of setUp, after all six objects exist.
   */
  private static Map<String, String> uuidByName;

  @BeforeAll
  static void setUp() {
    ctx = new AnnotationConfigApplicationContext(EndUserReportingPersistenceSpringConfig.class);
    dao = ctx.getBean(SsaLibraryObjectDao.class);
    users = ctx.getBean(SecurityContextProvider.class);
    jdbc = new JdbcTemplate(ctx.getBean(DataSource.class));
    for (String name : List.of(CREATOR, VIEWER, OUTSIDER)) {
      jdbc.update("INSERT INTO usr (uuid, username) VALUES (?, ?)", UUID.randomUUID().toString(), name);
    }
    // Only VIEWER joins these two groups; CREATOR and OUTSIDER join none. The INSERT ... SELECT
    // adds a row only where both the group uuid and the username already exist.
    for (SystemRole role : List.of(SystemRole.REPORT_CREATORS, SystemRole.BUSINESS_ANALYSTS)) {
      jdbc.update("INSERT INTO grp_members SELECT g.id, u.id FROM grp g, usr u WHERE g.uuid = ? AND u.username = ?", role.getGroupUuid(), VIEWER);
    }
    // Two record types that differ only in name and security. Beta is published like alpha but
    // sits on the closed type, and it never shows up in VIEWER's shared lists, while alpha does.
    jdbc.update("INSERT INTO record_type (uuid, plural_name, src_type, security) VALUES (?, 'Open', 'x', 32767), (?, 'Closed', 'x', 0)", "open" + T, "closed" + T);
    // Set before creating, so CREATOR becomes the creator of all six objects, as
    // getsByUuidAndObjectType checks.
    users.setCurrentUser(CREATOR);
    // Alpha and beta are published reports, gamma is a published dashboard and delta is a
    // dashboard shared with PHQ. Epsilon gets only the role map below, and zeta stays private but
    // has a description to search on.
    create("alpha", SsaReportType.REPORT_TYPE, "open", o -> o.setIsPublished(true));
    create("beta", SsaReportType.REPORT_TYPE, "closed", o -> o.setIsPublished(true));
    create("gamma", SsaDashboardType.DASHBOARD_TYPE, null, o -> o.setIsPublished(true));
    create("delta", SsaDashboardType.DASHBOARD_TYPE, null, o -> o.setIsSharedWithPhq(true));
    create("epsilon", SsaReportType.REPORT_TYPE, "open", o -> { });
    create("zeta", SsaReportType.REPORT_TYPE, "open", o -> o.setDescription("private notes"));
    KdbRdbmsIdBinder binder = ctx.getBean(KdbRdbmsIdBinder.class);
    // The field is still null here, so the map is read directly.
    SsaLibraryObjectCfg epsilon = dao.getByUuid(uuidByName().get("epsilon"));
    // The role map names VIEWER by username, and the binder converts it before the DAO stores it.
    dao.setRoleMap(epsilon, binder.bindRoleMapFromKToRdbms(RoleMap.builder().users(Roles.SSA_LIBRARY_OBJECT_EDITOR, VIEWER).build()));
    uuidByName = uuidByName();
  }

  @AfterAll
  static void tearDown() {
    users.setCurrentUser(CREATOR);
    // Each object is deleted through the DAO by id, as CREATOR. The recently-viewed rows are
    // matched by their object_uuid, which ends with T.
    uuidByName.values().forEach(uuid -> dao.delete(dao.getByUuid(uuid).getId()));
    jdbc.update("DELETE FROM ssa_recently_viewed WHERE object_uuid LIKE ?", "%" + T);
    jdbc.update("DELETE FROM record_type WHERE uuid LIKE ?", "%" + T);
    // In LIKE, _ matches any one character, so this matches all three usernames, because each has
    // a character before T.
    jdbc.update("DELETE FROM usr WHERE username LIKE ?", "%_" + T);
    // sharedWithMeByPublishRoleMapAndEverybody sets this property; clearing it keeps it from
    // leaking into later test classes.
    System.clearProperty(SHARE_WITH_EVERYBODY);
    ctx.close();
  }

  private static void create(String name, SsaObjectType type, String recordType, Consumer<SsaLibraryObjectCfg> setup) {
    SsaLibraryObjectCfg cfg = new SsaLibraryObjectCfgImpl();
    // The space before T lets split(" ")[0] recover the short name, e.g. "alpha".
    cfg.setName(name + " " + T);
    cfg.setObjectType(type);
    // "open" becomes "open" + T, matching a record_type uuid inserted above; dashboards get none.
    cfg.setRecordTypeUuid(recordType == null ? null : recordType + T);
    cfg.setConfigJson("{}");
    // The setup runs before create, so the flags are stored in the first insert.
    setup.accept(cfg);
    dao.create(cfg);
  }

  private static Map<String, String> uuidByName() {
    // Collectors.toMap throws IllegalStateException if two names share a first word.
    return jdbc.queryForList("SELECT name, uuid FROM ssa_library_object WHERE name LIKE ?", "%" + T).stream()
        .collect(Collectors.toMap(row -> ((String) row.get("name")).split(" ")[0], row -> (String) row.get("uuid")));
  }

  private static SsaLibraryObjectQueryCfg.Builder query(String searchTerms) {
    // The search term always includes T. Sorting by name with a page of 50 leaves room for all six
    // objects, so results come in name order.
    return SsaLibraryObjectQueryCfg.builder().withSearchTerm(searchTerms + " " + T).withSortField("name").withPageSize(50);
  }

  /** Lists with and without the role map; each list must agree with its count. Returns the names. */
  private static List<String> list(String user, SsaLibraryObjectQueryCfg cfg, boolean withRoleMap) {
    // The current user stays set after this returns, so later DAO calls in a test run as the last
    // user listed.
    users.setCurrentUser(user);
    List<SsaLibraryObjectCfg> found = withRoleMap ? dao.getAllSsaLibraryObjectsWithRoleMap(cfg) : dao.getAllSsaLibraryObjectsWithoutRoleMap(cfg);
    int count = withRoleMap ? dao.getAllSsaLibraryObjectsTotalCountWithRoleMap(cfg) : dao.getAllSsaLibraryObjectsTotalCountWithoutRoleMap(cfg);
    // Built from query(""), so it keeps cfg's search, share, type and last-modified filters but
    // not cfg's start index, page size or sort direction.
    SsaLibraryObjectQueryCfg all = query("").withSearchTerm(String.join(" ", cfg.getSearchTerms())).withShareOption(cfg.getShareFilter())
        .withObjectType(cfg.getObjectType()).withLastModifiedFilter(cfg.getLastModifiedFilter(), cfg.getLastModifiedFilterDate()).build();
    int unpaged = (withRoleMap ? dao.getAllSsaLibraryObjectsWithRoleMap(all) : dao.getAllSsaLibraryObjectsWithoutRoleMap(all)).size();
    // The count must be the total number of matches, not the page size. In pagesAndSorts a page
    // holds 2 names while the count is 6.
    assertEquals(unpaged, count);
    return found.stream().map(o -> o.getName().split(" ")[0]).collect(Collectors.toList());
  }

  @Test
  void createdByMeFiltersByTypeSearchAndLastModified() {
    SsaLibraryObjectQueryCfg.Builder mine = query("").withShareOption(ShareFilterOption.CREATED_BY_ME);
    assertEquals(List.of("alpha", "beta", "delta", "epsilon", "gamma", "zeta"), list(CREATOR, mine.build(), true));
    assertEquals(List.of("alpha", "beta", "epsilon", "zeta"), list(CREATOR, mine.withObjectType(SsaReportType.REPORT_TYPE).build(), false));
    assertEquals(List.of("delta", "gamma"), list(CREATOR, mine.withObjectType(SsaDashboardType.DASHBOARD_TYPE).build(), false));
    // Only zeta matches "PRIVATE", through its description "private notes", so the search covers
    // descriptions and ignores case.
    assertEquals(List.of("zeta"), list(CREATOR, query("PRIVATE").withShareOption(ShareFilterOption.CREATED_BY_ME).build(), false));
    // "lph" matches inside "alpha", so the search finds substrings.
    assertEquals(List.of("alpha"), list(CREATOR, query("lph").build(), true));
    Timestamp dayAgo = new Timestamp(System.currentTimeMillis() - 86_400_000L);
    // All six objects were written in setUp, so all were modified within the last day and none is
    // older.
    assertEquals(6, list(CREATOR, query("").withLastModifiedFilter(LastModifiedFilter.LAST_N_DAYS, dayAgo).build(), true).size());
    assertEquals(List.of(), list(CREATOR, query("").withLastModifiedFilter(LastModifiedFilter.OVER_N_DAYS, dayAgo).build(), true));
    // VIEWER created nothing.
    assertEquals(List.of(), list(VIEWER, query("").withShareOption(ShareFilterOption.CREATED_BY_ME).build(), true));
  }

  @Test
  void sharedWithMeByPublishRoleMapAndEverybody() {
    SsaLibraryObjectQueryCfg shared = query("").withShareOption(ShareFilterOption.SHARED_WITH_ME).build();
    // The property is changed between queries, so the DAO must read it on each query.
    System.setProperty(SHARE_WITH_EVERYBODY, "false");
    // Without the role map, VIEWER sees only the published alpha and gamma; beta is left out by
    // its record type. Epsilon needs the role map, and delta appears only once the property is
    // true.
    assertEquals(List.of("alpha", "gamma"), list(VIEWER, shared, false));
    assertEquals(List.of("alpha", "epsilon", "gamma"), list(VIEWER, shared, true));
    System.setProperty(SHARE_WITH_EVERYBODY, "true");
    assertEquals(List.of("alpha", "delta", "epsilon", "gamma"), list(VIEWER, shared, true));
    // OUTSIDER belongs to no group and has no role, so it sees nothing, even with the property
    // true and with no share filter.
    assertEquals(List.of(), list(OUTSIDER, shared, true));
    assertEquals(List.of(), list(OUTSIDER, query("").build(), true));
    // Set again because the last list call left OUTSIDER as the current user.
    users.setCurrentUser(VIEWER);
    Map<String, SsaLibraryObjectCfg> byName = dao.getAllSsaLibraryObjectsWithRoleMap(shared).stream()
        .collect(Collectors.toMap(o -> o.getName().split(" ")[0], o -> o));
    // Epsilon is editable through its role map; alpha is only visible through publishing, so it is
    // not editable.
    assertEquals(true, byName.get("epsilon").getIsEditor() && byName.get("epsilon").getIsShared());
    assertEquals(false, byName.get("alpha").getIsEditor());
    assertEquals(Roles.SSA_LIBRARY_OBJECT_EDITOR.getName(), dao.getUserRoleName(dao.getByUuid(uuidByName.get("epsilon"))));
  }

  @Test
  void pagesAndSorts() {
    // Sorted by name, the objects are alpha, beta, delta, epsilon, gamma, zeta, so a start index
    // of 2 and a page of 2 give delta and epsilon. In descending order the list starts zeta,
    // gamma, so the same page gives epsilon and delta.
    SsaLibraryObjectQueryCfg.Builder mine = query("").withShareOption(ShareFilterOption.CREATED_BY_ME).withStartIndex(2).withPageSize(2);
    assertEquals(List.of("delta", "epsilon"), list(CREATOR, mine.build(), true));
    assertEquals(List.of("epsilon", "delta"), list(CREATOR, mine.asc(false).build(), false));
  }

  @Test
  void getsByUuidAndObjectType() {
    users.setCurrentUser(CREATOR);
    String alpha = uuidByName.get("alpha");
    SsaLibraryObjectCfg report = dao.getByUuidAndObjectType(alpha, SsaReportType.REPORT_TYPE.getObjectTypeByte());
    assertEquals(alpha, report.getUuid());
    assertEquals(CREATOR, report.getCreatedByUsername());
    // A uuid paired with the wrong object type gives null, not an exception.
    assertNull(dao.getByUuidAndObjectType(alpha, SsaDashboardType.DASHBOARD_TYPE.getObjectTypeByte()));
  }

  @Test
  void recentlyViewedForUserInTimeOrder() {
    SsaRecentlyViewedDao recentlyViewed = ctx.getBean(SsaRecentlyViewedDao.class);
    User creator = new User(users.setCurrentUser(CREATOR).getUserRef());
    long now = System.currentTimeMillis();
    for (String name : List.of("b", "c", "a")) {
      SsaRecentlyViewedCfg viewed = new SsaRecentlyViewedCfgImpl();
      viewed.setUser(creator);
      viewed.setObjectUuid(name + T);
      viewed.setObjectType(RecentlyViewedType.REPORT.getType());
      // Adds the letter's char code (a 97, b 98, c 99) to now. The rows are created in the order
      // b, c, a but time-ordered a, b, c, so the sort cannot pass by keeping insertion order.
      viewed.setTimestamp(new Timestamp(now + name.charAt(0)));
      recentlyViewed.create(viewed);
    }
    Long creatorId = creator.getId();
    // The first character of objectUuid recovers the letter from name + T.
    assertEquals(List.of("a", "b", "c"), recentlyViewed.getForUser(creatorId, true).stream().map(v -> v.getObjectUuid().substring(0, 1)).toList());
    assertEquals(List.of("c", "b", "a"), recentlyViewed.getForUser(creatorId, false).stream().map(v -> v.getObjectUuid().substring(0, 1)).toList());
    // VIEWER has no recently-viewed rows, so filtering by user id leaves nothing.
    assertEquals(List.of(), recentlyViewed.getForUser(users.setCurrentUser(VIEWER).getUserRef().getId(), true));
  }
}
