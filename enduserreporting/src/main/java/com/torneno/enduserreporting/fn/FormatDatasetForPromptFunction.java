/*
 * Renders a list of dictionaries as plain text, one line per dictionary and key: value pairs
 * within a line separated by a comma and a space. Dictionaries with no entries yield no line, and
 * a null or empty list yields the empty string.
 */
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
import java.util.stream.Collectors;

public class FormatDatasetForPromptFunction extends Function {

    private static final String FN_NAME = "eur_vb_formatDatasetForPrompt";

    private static final long serialVersionUID = 1L;

    public static final Id FN_ID = new Id(Domain.SYS, FN_NAME);

    static final String[] KEYWORDS = {"dataset"};

    public FormatDatasetForPromptFunction() {
        setKeywords(KEYWORDS);
    }

    @Override
    public Value eval(EvalPath evalPath, Value[] values, AppianScriptContext appianScriptContext) throws ScriptException {

        // Exactly one argument, the dataset, is accepted.
        check(values, 1, 1);

        ImmutableDictionary[] dataset = Type.LIST_OF_MAP.castStorage(values[0], appianScriptContext);

        String formatted;
        if (dataset != null && dataset.length != 0) {
            // Rows {a→x, b→y}, {} and {c→z} become "a: x, b: y", then a newline, then "c: z",
            // where x, y and z are each value's toString; the empty row is dropped by the filter,
            // so no blank line appears. Pair order within a line follows the dictionary's entry
            // iteration.
            formatted = Arrays.stream(dataset)
                    .map(dict -> dict.entrySet().stream().map(stringValueEntry -> stringValueEntry.getKey() + ": " + stringValueEntry.getValue().toString()).collect(Collectors.joining(", ")))
                    .filter(mapString -> !mapString.isEmpty())
                    .collect(Collectors.joining("\n"));
        } else {
            formatted = "";
        }

        return Type.STRING.valueOf(formatted);
    }
}
