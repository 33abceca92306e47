/*
 * Starts the application context once, then checks that Main serves an exact set of functions and
 * reactions and tries several pure helper functions with literal JSON through Main.answer. Answers
 * come back as JSON text, or as an "error:" line naming the exception, and the tests compare that
 * text directly.
 */
package com.torneno.enduserreporting.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torneno.core.expr.Domain;
import com.torneno.core.expr.Id;

import java.util.Arrays;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

class StartTest {
  static AnnotationConfigApplicationContext context;
  static Main main;

  @BeforeAll
  static void start() {
    context = Main.startContext();
    main = new Main(context);
  }

  @AfterAll
  static void stop() {
    context.close();
  }

  @Test
  void servesEveryFunctionAndReaction() {
    // Functions are keyed by Id in the SYS domain, so the names are turned into Ids before
    // comparing; reactions are keyed by plain strings.
    Set<Id> functions = Arrays.stream(("escapeRegexCharacters eur_vb_getDuplicateStringsFromList eur_vb_truncateFilterList"
        + " eur_vb_formatDatasetForPrompt eur_vb_reorderColumnsStateToMatchFieldSelectionView getEndUserRecordTypes"
        + " getEndUserRecordTypeByUuid getEndUserRecordTypeCount getEndUserRecordTypeSourceMetadata getRecordTypeSourceInfo"
        + " getSsaReportByUuid getSsaReportMapByUuid getMultipleSsaReportMapsByUuids getSsaDashboardMapByUuid"
        + " getSsaLibraryObjectRoleMaps ssa_writeRecentlyViewedForUser getSsaRecentlyViewedLibraryObjects"
        + " analyticsLibraryGrid_getAll analyticsLibraryGrid_getTotalCount analyticsLibrary_getAll analyticsLibrary_getTotalCount"
        + " analyticsLibrary_getRecentlyViewed getMultipleSsaMiningKpiMapsByUuids").split(" "))
        .map(name -> new Id(Domain.SYS, name)).collect(Collectors.toSet());
    // Set equality, so adding, removing or renaming any function or reaction fails this test.
    assertEquals(functions, main.functions.keySet());
    assertEquals(Set.of("eur_vb_createOrUpdateSsaReport", "eur_db_createOrUpdateSsaDashboard", "ssa.report.duplicate",
        "ssa.libraryObject.editProperties", "ssa.libraryObject.delete", "ssa.libraryObject.deleteAll",
        "ssa.libraryObject.publish", "shareSsaObjectWithPhq", "setSsaLibraryObjectRoleMaps", "ssa.recentlyViewed.deleteAll",
        "ssa.report.publish", "ssa.report.delete", "ssa.report.deleteAll"), main.reactions.keySet());
  }

  @Test
  void escapeRegexCharacters() {
    // The answer is a JSON string, so each regex backslash appears doubled: the escaped text is
    // a\.b\(c\).
    assertEquals("\"a\\\\.b\\\\(c\\\\)\"", main.answer("fn escapeRegexCharacters {\"string\":\"a.b(c)\"}"));
  }

  @Test
  void duplicateStringsIgnoreCaseAndNeedTheirList() {
    // Case is ignored and each duplicate is listed once: a/A and B/b give two entries, c none.
    assertEquals("[\"a\",\"b\"]", main.answer("fn eur_vb_getDuplicateStringsFromList {\"stringsList\":[\"a\",\"B\",\"b\",\"A\",\"c\"]}"));
    // A missing stringsList answers a KeywordException error rather than an empty list.
    assertTrue(main.answer("fn eur_vb_getDuplicateStringsFromList {}").startsWith("error: KeywordException"));
  }

  @Test
  void truncateFilterListKeepsTheFirstFilters() {
    // count limits filter values, not keys: f1 keeps its one value, f2 only its first to reach
    // two, and f3 is dropped.
    assertEquals("{\"f1\":[{\"v\":1}],\"f2\":[{\"v\":2}]}", main.answer(
        "fn eur_vb_truncateFilterList {\"filters\":{\"f1\":[{\"v\":1}],\"f2\":[{\"v\":2},{\"v\":3}],\"f3\":[{\"v\":4}]},\"count\":2}"));
  }

  @Test
  void formatDatasetForPrompt() {
    // Each row becomes "key: value" pairs joined by ", ", rows are joined by a newline, and a key
    // a row lacks is simply left out.
    assertEquals("\"a: 1, b: x\\na: 2\"", main.answer("fn eur_vb_formatDatasetForPrompt {\"dataset\":[{\"a\":1,\"b\":\"x\"},{\"a\":2}]}"));
  }

  @Test
  void reorderColumnsFollowsFieldsThenRelationships() {
    // Template for one column; %s becomes its queryInfo, either a field uuid or a relationship
    // path such as rel/g1.
    String column = "{\"recordFieldReference\":{\"@type\":\"RecordField\",\"recordTypeUuid\":\"rt\",\"queryInfo\":\"%s\"}}";
    String answer = main.answer("fn eur_vb_reorderColumnsStateToMatchFieldSelectionView {\"columnsState\":["
        + String.format(column, "rel/g1") + "," + String.format(column, "f2") + "," + String.format(column, "f1") + "],"
        + "\"fieldsState\":{\"selectionStateList\":[{\"targetRecordTypeUuid\":\"rt\"}],\"recordTypesWithFieldMetadata\":{"
        + "\"rt\":{\"fields\":[{\"uuid\":\"f1\"},{\"uuid\":\"f2\"}],\"relationshipCfgs\":{\"@type\":\"DesignerDtoRecordRelationshipCfg?list\","
        + "\"value\":[{\"uuid\":\"rel\",\"targetRecordTypeUuid\":\"rt2\"}]}},"
        + "\"rt2\":{\"fields\":[{\"uuid\":\"g1\"}],\"relationshipCfgs\":{\"@type\":\"DesignerDtoRecordRelationshipCfg?list\",\"value\":[]}}}}}");
    // The input order was rel/g1, f2, f1; the answer puts fields in the metadata order f1, f2 and
    // the relationship column after them.
    assertTrue(answer.indexOf("\"f1\"") < answer.indexOf("\"f2\"") && answer.indexOf("\"f2\"") < answer.indexOf("\"rel/g1\""), answer);
  }
}
