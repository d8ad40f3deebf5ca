package com.welneria.framework.filter;

import java.util.EnumSet;
import java.util.Locale;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * How a view filter's text is matched against a name or a value: a mode (contains, starts with,
 * ends with, equals, wildcards, regular expression), options (case sensitivity) and whether
 * matches are shown or hidden.
 */
public class ViewFilter {

    public enum Mode {
        CONTAINS("contains"),
        STARTS_WITH("starts"),
        ENDS_WITH("ends"),
        EQUALS("equals"),
        WILDCARD("wildcard"),
        REGEX("regex");

        /** The modes for class and package names. */
        public static final Mode[] CLASS_MODES = {CONTAINS, STARTS_WITH, ENDS_WITH, EQUALS};
        /** The modes that only filters of values (payloads) offer. */
        public static final Mode[] PAYLOAD_MODES = {WILDCARD, REGEX};

        private final String name;

        Mode(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        /** The mode with the name, CONTAINS for none, null for an unknown name or one not offered. */
        public static Mode forName(String name, boolean classMode) {
            // Only null means CONTAINS; an empty or blank name matches no mode and gives null.
            // Case and outer spaces are ignored: " Regex " gives REGEX.
            if (name == null) {
                return CONTAINS;
            }
            for (Mode mode : classMode ? CLASS_MODES : values()) {
                if (mode.name.equalsIgnoreCase(name.trim())) {
                    return mode;
                }
            }
            return null;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    public enum Option {
        CASE_SENSITIVE("casesensitive");

        public static final Option[] CLASS_OPTIONS = {CASE_SENSITIVE};

        private final String name;

        Option(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        /**
         * The name must not be null; an unknown name gives null.
         */
        public static Option forName(String name) {
            for (Option option : values()) {
                if (option.name.equalsIgnoreCase(name.trim())) {
                    return option;
                }
            }
            return null;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    private Mode mode = Mode.CONTAINS;
    private final EnumSet<Option> options = EnumSet.noneOf(Option.class);
    private boolean exclude;

    public Mode getMode() {
        return mode;
    }

    public void setMode(Mode mode) {
        // Mode is never null, which the switch in matches and hashCode rely on.
        this.mode = mode == null ? Mode.CONTAINS : mode;
    }

    public boolean isOptionSet(Option option) {
        return options.contains(option);
    }

    public void setOption(Option option, boolean set) {
        if (set) {
            options.add(option);
        } else {
            options.remove(option);
        }
    }

    /** Whether the matching elements are hidden instead of shown. */
    public boolean isExclude() {
        return exclude;
    }

    public void setExclude(boolean exclude) {
        this.exclude = exclude;
    }

    /** Whether the text matches the filter pattern in this filter's mode. */
    public boolean matches(String pattern, String text) {
        if (pattern == null || text == null) {
            return false;
        }
        boolean caseSensitive = isOptionSet(Option.CASE_SENSITIVE);
        // Without case sensitivity, both sides are lower-cased in the root locale so the result
        // does not depend on the default locale.
        String p = caseSensitive ? pattern : pattern.toLowerCase(Locale.ROOT);
        String t = caseSensitive ? text : text.toLowerCase(Locale.ROOT);
        switch (mode) {
            case STARTS_WITH:
                return t.startsWith(p);
            case ENDS_WITH:
                return t.endsWith(p);
            case EQUALS:
                return t.equals(p);
            case WILDCARD:
                // The whole text must match: "*.txt" matches "a.txt" but not "a.txt.bak".
                return wildcard(p).matcher(t).matches();
            case REGEX:
                try {
                    // Uses the original strings with a flag, because lower-casing a pattern would
                    // change escapes such as \S into \s. find matches anywhere unless the pattern
                    // is anchored. A pattern that does not compile matches nothing instead of
                    // throwing.
                    return Pattern.compile(pattern, caseSensitive ? 0 : Pattern.CASE_INSENSITIVE).matcher(text).find();
                } catch (PatternSyntaxException e) {
                    return false;
                }
            default:
                return t.contains(p);
        }
    }

    private static Pattern wildcard(String pattern) {
        StringBuilder regex = new StringBuilder();
        for (char c : pattern.toCharArray()) {
            // Every character other than * and ? is quoted, so regex metacharacters match
            // literally.
            regex.append(c == '*' ? ".*" : c == '?' ? "." : Pattern.quote(String.valueOf(c)));
        }
        // DOTALL lets * and ? match line breaks too.
        return Pattern.compile(regex.toString(), Pattern.DOTALL);
    }

    @Override
    public boolean equals(Object o) {
        // An exact class check, so a subclass instance never equals a base instance.
        if (!(o instanceof ViewFilter) || o.getClass() != getClass()) {
            return false;
        }
        ViewFilter other = (ViewFilter) o;
        // Compares mode, options and exclude only.
        return mode == other.mode && options.equals(other.options) && exclude == other.exclude;
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals.
        return mode.hashCode() * 31 + options.hashCode() + (exclude ? 1 : 0);
    }
}
