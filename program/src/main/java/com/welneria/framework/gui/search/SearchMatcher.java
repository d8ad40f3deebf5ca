package com.welneria.framework.gui.search;

import com.welneria.framework.gui.quicksearch.QuickSearchSnapshot;

/** Matches a shown text against a quick search. */
public class SearchMatcher {
    private SearchMatcher() {
    }

    /**
     * True if the search matches the text. The text counts only up to the first of the stop
     * characters that the search text does not hold itself, so "run" does not find a method by a
     * parameter type, while "run(" still looks at its parameters.
     */
    public static boolean matches(String text, char[] stopChars, QuickSearchSnapshot input) {
        // A node with no text never matches.
        if (text == null) {
            return false;
        }
        int end = text.length();
        // The earliest stop character wins, because end only moves left. For example, with the
        // text "run(String)", stops '(' and the search "run", end becomes 3 and only "run" is
        // matched.
        for (char c : stopChars) {
            int index = text.indexOf(c);
            // A stop character that the search text holds is ignored, so "run(" is matched against
            // the whole text.
            if (index >= 0 && index < end && input.getText().indexOf(c) < 0) {
                end = index;
            }
        }
        return input.matches(text.substring(0, end));
    }
}
