package com.welneria.framework.util;

import com.welneria.framework.filter.ViewFilter;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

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

    /**
     * The matchers of a filter text in the filter's mode (contains, starts, ends, equals, with the
     * wildcards * and ?, or a regular expression), ignoring case unless the filter is case
     * sensitive.
     *
     * @param literal  each pattern is matched as plain text, whatever the mode
     * @param split    the text holds several patterns separated by commas
     * @param anchored a pattern must match the whole text
     */
    public static Matcher[] createMatchers(String text, ViewFilter filter, boolean literal, boolean split,
            boolean anchored) {
        List<Matcher> matchers = new ArrayList<Matcher>();
        String[] parts = split ? text.split(",") : new String[] {text};
        int flags = filter.isOptionSet(ViewFilter.Option.CASE_SENSITIVE) ? 0 : Pattern.CASE_INSENSITIVE;
        for (String part : parts) {
            String pattern = part.trim();
            if (pattern.isEmpty()) {
                continue;
            }
            String regex = literal ? Pattern.quote(pattern) : toRegex(pattern, filter.getMode());
            if (anchored) {
                regex = "^(?:" + regex + ")$";
            }
            Pattern compiled;
            try {
                compiled = Pattern.compile(regex, flags);
            } catch (PatternSyntaxException e) {
                compiled = Pattern.compile(Pattern.quote(pattern), flags);
            }
            matchers.add(compiled.matcher(""));
        }
        return matchers.toArray(new Matcher[0]);
    }

    private static String toRegex(String pattern, ViewFilter.Mode mode) {
        switch (mode) {
            case STARTS_WITH:
                return "^" + Pattern.quote(pattern);
            case ENDS_WITH:
                return Pattern.quote(pattern) + "$";
            case EQUALS:
                return "^" + Pattern.quote(pattern) + "$";
            case WILDCARD:
                StringBuilder regex = new StringBuilder("^");
                for (char c : pattern.toCharArray()) {
                    regex.append(c == '*' ? ".*" : c == '?' ? "." : Pattern.quote(String.valueOf(c)));
                }
                return regex.append('$').toString();
            case REGEX:
                return pattern;
            default:
                return Pattern.quote(pattern);
        }
    }
}
