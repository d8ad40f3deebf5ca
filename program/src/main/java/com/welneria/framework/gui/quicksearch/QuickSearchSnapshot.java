package com.welneria.framework.gui.quicksearch;

import java.util.regex.Pattern;

/**
 * The state of a quick search: the text typed so far and the options. A text matches where it
 * contains the search text; with CamelHumps, each capital of the search text may also start a
 * new hump, so "NPE" and "NuPoEx" find "NullPointerException".
 */
public class QuickSearchSnapshot {
    private final String text;
    private final boolean matchCase;
    private final boolean camelHumps;
    private final Pattern pattern;

    public QuickSearchSnapshot(String text, boolean matchCase, boolean camelHumps) {
        this.text = text;
        this.matchCase = matchCase;
        this.camelHumps = camelHumps;
        StringBuilder regex = new StringBuilder();
        int start = 0;
        // Splits the text before each capital after the first character. With CamelHumps, "NPE"
        // gives the pieces N, P and E.
        for (int i = 1; i <= text.length(); i++) {
            if (i == text.length() || camelHumps && Character.isUpperCase(text.charAt(i))) {
                // Quoted, so characters such as "." or "*" in typed text match literally.
                regex.append(Pattern.quote(text.substring(start, i)));
                if (i < text.length()) {
                    // The gap between pieces is matched case-sensitively, even in case-insensitive
                    // mode. It then skips only non-capitals, so "NPE" matches N-ull-P-ointer-E.
                    regex.append("(?-i:[^\\p{Lu}]*?)");
                }
                start = i;
            }
        }
        pattern = Pattern.compile(regex.toString(), matchCase ? 0 : Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
    }

    public String getText() {
        return text;
    }

    public boolean isMatchCase() {
        return matchCase;
    }

    public boolean isCamelHumps() {
        return camelHumps;
    }

    public boolean matches(String candidate) {
        // A null candidate never matches. The match may start anywhere in the candidate.
        return candidate != null && pattern.matcher(candidate).find();
    }
}
