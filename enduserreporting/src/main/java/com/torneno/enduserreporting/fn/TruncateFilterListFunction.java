package com.torneno.enduserreporting.fn;

import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;

import java.util.Arrays;

/**
 * Takes the grouped filters variable (a map of keys to lists of filters) and truncates the filters so that at most count filters remain in total.
 */
public class TruncateFilterListFunction extends Function {

  private static final String FN_NAME = "eur_vb_truncateFilterList";
  private static final long serialVersionUID = 1L;
  public static final Id FN_ID = new Id(Domain.SYS, FN_NAME);

  static final String[] KEYWORDS = { "filters", "count" };

  public TruncateFilterListFunction() {
    setKeywords(KEYWORDS);
  }

  @Override
  public Value eval(EvalPath evalPath, Value[] values, AppianScriptContext context) throws ScriptException {
    // Exactly two arguments, in keyword order: filters, then count.
    check(values, 2, 2);

    ImmutableDictionary groupedFilters = Type.MAP.castStorage(values[0], context);
    int count = Type.INTEGER.castStorage(values[1], context);

    // Iterate through the list of filters and truncate whenever necessary
    String[] groupedFiltersKeys = groupedFilters.getKeys();
    // Groups are consumed in getKeys order, so earlier groups keep their filters first. Example:
    // a=3, b=2, c=4 filters with count 4 gives a keeps 3 (count 1), b cut to 1 (count 0), c
    // deleted.
    for (int keyIndex = 0; keyIndex < groupedFiltersKeys.length; keyIndex++) {
      String key = groupedFiltersKeys[keyIndex];
      // A count that starts at zero or below deletes every group. An empty group met while count
      // is still positive is kept unchanged.
      if (count <= 0) {
        String[] keysToRemove = Arrays.copyOfRange(groupedFiltersKeys, keyIndex, groupedFiltersKeys.length);
        // If there are no filters left to subtract, delete from the map all subsequent entries starting from the map entry where the list went to zero.
        groupedFilters = groupedFilters.deleteAll(keysToRemove);
        break;
      }

      ImmutableDictionary[] filtersOnField = Type.LIST_OF_MAP.castStorage(groupedFilters.get(key), context);
      // Strict less-than: a group exactly matching the remaining count takes the else branch,
      // keeps all its filters and sets count to 0.
      if (filtersOnField.length < count) {
        // If the size of the filter list is less than the number of filters remaining to subtract, then continue subtracting from the list
        count -= filtersOnField.length;
      } else {
        // If the size of the filter list is greater than or equal to the number of filters remaining to subtract, then use the remaining count to truncate the list
        Value truncatedFiltersOnField = Type.LIST_OF_MAP.valueOf(Arrays.copyOf(filtersOnField, count));
        groupedFilters = groupedFilters.set(key, truncatedFiltersOnField);
        // The list of filters is not empty but there are no more filters remaining in truncation.
        count = 0;
      }
    }

    // groupedFilters is reassigned after each set and deleteAll because those calls return the
    // updated dictionary.
    return Type.MAP.valueOf(groupedFilters);
  }
}
