/*
 * Checks that every time-period option survives a round trip through its byte code and through its
 * process-mining filter period. It also pins the edge cases: code 4 is YEAR_TO_DATE, null from
 * either converter gives LAST_7_DAYS, an unknown code such as 7 throws IllegalArgumentException,
 * and ALL_TIME maps to the filter's ALL_TIME.
 */
package com.torneno.enduserreporting.miningprocess.persistence;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.torneno.core.expr.portable.cdt.ProcessMiningFilterGroupAnalysisTimePeriod;
import org.junit.jupiter.api.Test;

class SsaMiningKpiTimePeriodOptionTest {
  @Test
  void optionsByByteAndByPeriod() {
    for (SsaMiningKpiTimePeriodOption option : SsaMiningKpiTimePeriodOption.values()) {
      assertEquals(option, SsaMiningKpiTimePeriodOption.valueOfFromByte(option.getCode()));
      assertEquals(option, SsaMiningKpiTimePeriodOption.valueOfFromPmfgTimePeriodOption(option.getPmfgTimePeriod()));
    }
    assertEquals(SsaMiningKpiTimePeriodOption.YEAR_TO_DATE, SsaMiningKpiTimePeriodOption.valueOfFromByte((byte) 4));
    // This default is what the decorator entity reports when its time_period column is null.
    assertEquals(SsaMiningKpiTimePeriodOption.LAST_7_DAYS, SsaMiningKpiTimePeriodOption.valueOfFromByte(null));
    assertEquals(SsaMiningKpiTimePeriodOption.LAST_7_DAYS, SsaMiningKpiTimePeriodOption.valueOfFromPmfgTimePeriodOption(null));
    assertThrows(IllegalArgumentException.class, () -> SsaMiningKpiTimePeriodOption.valueOfFromByte((byte) 7));
    assertEquals(ProcessMiningFilterGroupAnalysisTimePeriod.ALL_TIME, SsaMiningKpiTimePeriodOption.ALL_TIME.getPmfgTimePeriod());
  }
}
