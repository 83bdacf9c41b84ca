/*
 * Joins suggestions into one newline-separated string for storage and splits it back into a list.
 */
package no.evralia.parko.utils;

import com.tortevio.aquarius.utils.StringUtils;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SuggestionListConverter {
    public static String toSingleString(List<String> suggestions) {
        new ParkoLog().d("Converting list of length " + suggestions.size() + " to single");
        StringWriter sw = new StringWriter();
        for (String suggestion : suggestions) {
            // Each entry, the last included, gets a trailing newline: ["a","b"] becomes "a\nb\n".
            sw.append(suggestion).append('\n');
        }
        return sw.toString();
    }

    public static ArrayList<String> toArrayList(String string) {
        ArrayList<String> suggestions = new ArrayList<String>();
        if (StringUtils.isEmpty(string)) return suggestions;
        // split drops trailing empty strings, so "a\nb\n" gives ["a","b"] again, but empty entries
        // at the end of the list are lost.
        String[] split = string.split("\n");
        suggestions.addAll(Arrays.asList(split));
        return suggestions;
    }
}
