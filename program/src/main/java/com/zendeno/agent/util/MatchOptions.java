package com.zendeno.agent.util;

import java.util.regex.Pattern;

/**
 * How a filter pattern is matched against a name. By default a pattern matches the names that
 * start with it (a package or class prefix such as {@code com.mycorp.}); the flags make it match
 * anywhere in the name, at its end or the whole name, and ignore case. The wildcards {@code *} and
 * {@code ?} stand for any characters and for one; a regular expression pattern is taken as it is.
 */
public class MatchOptions {
    /**
     * Bit flags that combine with |: for example, IGNORE_CASE | EQUALS is 9.
     */
    public static final int IGNORE_CASE = 1;
    public static final int CONTAINS = 2;
    public static final int ENDS_WITH = 4;
    public static final int EQUALS = 8;

    /**
     * Prefix match, case-sensitive, with wildcards.
     */
    public static final MatchOptions DEFAULT = new MatchOptions(0, false);

    private final int flags;
    private final boolean regex;

    protected MatchOptions(int flags, boolean regex) {
        this.flags = flags;
        this.regex = regex;
    }

    public int getFlags() {
        return flags;
    }

    public boolean matches(String pattern, String name) {
        // A null pattern or a null name never matches.
        if (pattern == null || name == null) {
            return false;
        }
        String expression = regex ? pattern : toExpression(pattern);
        // EQUALS wins over ENDS_WITH, and ENDS_WITH wins over CONTAINS; with none of them the
        // pattern is anchored at the start. The group keeps an alternation inside the anchors, so
        // "a|b" does not become "^a|b".
        if ((flags & EQUALS) != 0) {
            expression = "^(?:" + expression + ")$";
        } else if ((flags & ENDS_WITH) != 0) {
            expression = "(?:" + expression + ")$";
        } else if ((flags & CONTAINS) == 0) {
            expression = "^(?:" + expression + ")";
        }
        // The expression is compiled again on every call.
        return Pattern.compile(expression, (flags & IGNORE_CASE) != 0 ? Pattern.CASE_INSENSITIVE : 0)
            .matcher(name).find();
    }

    private static String toExpression(String pattern) {
        StringBuilder builder = new StringBuilder();
        int start = 0;
        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);
            if (c == '*' || c == '?') {
                if (i > start) {
                    // Literal parts are quoted so that dots and other regex characters match
                    // themselves: "com.*Test" becomes \Qcom.\E.*\QTest\E.
                    builder.append(Pattern.quote(pattern.substring(start, i)));
                }
                builder.append(c == '*' ? ".*" : ".");
                start = i + 1;
            }
        }
        if (start < pattern.length()) {
            builder.append(Pattern.quote(pattern.substring(start)));
        }
        return builder.toString();
    }

    /**
     * Options made of match flags; with regex set, the patterns are regular expressions.
     */
    public static class MatchOptionsBuilder extends MatchOptions {
        public MatchOptionsBuilder(int flags, boolean regex) {
            super(flags, regex);
        }
    }
}
