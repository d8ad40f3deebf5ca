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
            // reset rebinds the matcher to this text, so the same matchers must not be used by two
            // threads at once.
            if (matcher.reset(text).find()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Matchers of a filter text in the filter's mode, one for each of its comma-separated patterns,
     * without regard to case unless the filter asks for it; none for an empty text. No caller
     * tells what the three flags select, so they change nothing.
     */
    public static Matcher[] createMatchers(String text, ViewFilter filter, boolean flag1, boolean flag2, boolean flag3) {
        List<Matcher> matchers = new ArrayList<Matcher>();
        int flags = filter.isOptionSet(ViewFilter.Option.CASE_SENSITIVE) ? 0 : Pattern.CASE_INSENSITIVE;
        for (String part : text == null ? new String[0] : text.split(",")) {
            String pattern = part.trim();
            // Empty parts, as in "a,,b" or after a trailing comma, give no matcher.
            if (pattern.length() == 0) {
                continue;
            }
            String regex;
            switch (filter.getMode()) {
                case STARTS_WITH: regex = "^" + Pattern.quote(pattern); break;
                case ENDS_WITH: regex = Pattern.quote(pattern) + "$"; break;
                case EQUALS: regex = "^" + Pattern.quote(pattern) + "$"; break;
                // Pattern.quote wraps the text in \Q...\E. Closing and reopening the quote around
                // each * and ? leaves them as .* and ., so a*b gives ^\Qa\E.*\Qb\E$.
                case WILDCARD: regex = "^" + Pattern.quote(pattern).replace("*", "\\E.*\\Q").replace("?", "\\E.\\Q") + "$"; break;
                // A regex is used as typed, still with the case flag.
                case REGEX: regex = pattern; break;
                // Any other mode finds the text anywhere.
                default: regex = Pattern.quote(pattern);
            }
            try {
                // Created against an empty text; matchesAny resets it to the real text.
                matchers.add(Pattern.compile(regex, flags).matcher(""));
            } catch (PatternSyntaxException e) {
                // a pattern that does not compile matches nothing
            }
        }
        return matchers.toArray(new Matcher[0]);
    }
}
