package com.welneria.framework.util;

import java.util.regex.Matcher;

/**
 * Matching text against filter patterns.
 */
public class PatternUtil {
    /**
     * True if any of the matchers finds its pattern in the text.
     */
    public static boolean matchesAny(String text, Matcher[] matchers) {
        for (Matcher matcher : matchers) {
            if (matcher.reset(text).find()) {
                return true;
            }
        }
        return false;
    }
}
