/*
 * Pins two lookup rules: component types by byte and by name, and how both query config builders
 * split a search term.
 */
package com.torneno.enduserreporting.persistence;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class PersistenceRulesTest {
  @Test
  void componentTypesByByteAndByName() {
    assertEquals(SsaSupportedComponentType.GRID, SsaSupportedComponentType.getComponentTypeByByte((byte) 1));
    assertEquals(SsaSupportedComponentType.KPI, SsaSupportedComponentType.getComponentTypeByByte((byte) 8));
    // An unknown byte or null gives null rather than an exception.
    assertNull(SsaSupportedComponentType.getComponentTypeByByte((byte) 9));
    assertNull(SsaSupportedComponentType.getComponentTypeByByte(null));
    assertEquals(SsaSupportedComponentType.PIE, SsaSupportedComponentType.getComponentTypeByName("PIE"));
    // Name lookup is case sensitive.
    assertNull(SsaSupportedComponentType.getComponentTypeByName("pie"));
    assertNull(SsaSupportedComponentType.getComponentTypeByName(null));
  }

  @Test
  void searchTermsAreSplitOnSpacesAndLowerCased() {
    // Only spaces split, so the tab stays inside the second term; terms are lower-cased, and runs
    // of spaces give no empty terms.
    String[] expected = {"sales", "q1\tx"};
    assertArrayEquals(expected, ReportQueryCfg.builder().withSearchTerm("  Sales  Q1\tX ").build().getSearchTerms());
    assertArrayEquals(expected, SsaLibraryObjectQueryCfg.builder().withSearchTerm("  Sales  Q1\tX ").build().getSearchTerms());
    assertArrayEquals(new String[0], ReportQueryCfg.builder().withSearchTerm("   ").build().getSearchTerms());
    // A later null term leaves the earlier one in place.
    assertArrayEquals(expected,
        SsaLibraryObjectQueryCfg.builder().withSearchTerm("sales q1\tx").withSearchTerm(null).build().getSearchTerms());
    // Unlike an all-space term, which gives an empty array.
    assertNull(ReportQueryCfg.builder().withSearchTerm(null).build().getSearchTerms());
  }
}
