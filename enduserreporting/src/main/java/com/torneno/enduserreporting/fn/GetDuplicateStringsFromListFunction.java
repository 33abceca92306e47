/*
 * Finds the strings that occur more than once in a list, comparing case-insensitively. Each string
 * is lowercased and added to a set of seen values; any string whose lowercase form was already
 * seen goes into a second set, and that set is returned as a list of strings.
 */
package com.torneno.enduserreporting.fn;

import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.fn.KeywordedFunctionHelper;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class GetDuplicateStringsFromListFunction extends Function {
	private static final String FN_NAME = "eur_vb_getDuplicateStringsFromList";

	private static final long serialVersionUID = 1L;

	public static final Id FN_ID = new Id(Domain.SYS, FN_NAME);

	private static final String STRINGS_LIST_KEY = "stringsList";

	private final KeywordedFunctionHelper functionHelper = KeywordedFunctionHelper.builder().requiredNotNull(STRINGS_LIST_KEY).build(this);

	@Override
	public Value eval(EvalPath evalPath, Value[] valueArray, AppianScriptContext asc) throws ScriptException {

		final KeywordedFunctionHelper.KeywordedParamMap params = this.functionHelper.toKeywordedMap(valueArray);

		// The parameter is required and not null, so the array itself is present when cast.
		String[] allStrings = (String[]) params.getValue(STRINGS_LIST_KEY).getValue();

		final Set<String> uniqueStrings = new HashSet<>();
		// A set here means a value seen three or more times is still reported once.
		final Set<String> duplicateStrings = new HashSet<>();

		Arrays.stream(allStrings).forEach(currentString -> {
			//Mark as duplicate if string already exists in our unique set, on a case-insensitive basis
			String currentStringAsLowerCase = currentString.toLowerCase();
			// Set.add returns false when the lowercase form is already present, which is what
			// marks a repeat. For Apple, apple, APPLE, pear the result is just apple.
			final boolean addedToUniqueStrings = uniqueStrings.add(currentStringAsLowerCase);
			if (!addedToUniqueStrings) {
				duplicateStrings.add(currentStringAsLowerCase);
			}
		});

		// Results are lowercase and come out in HashSet iteration order, not in input order.
		return Type.LIST_OF_STRING.valueOf(duplicateStrings.toArray(new String[0]));
	}
}
