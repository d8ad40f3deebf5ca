package com.welneria.framework.filter;

import java.util.EnumSet;
import java.util.Locale;
import java.util.Set;

/**
 * How the text of a view's filter field is matched: a mode and options.
 */
public class ViewFilter {
    public enum Mode {
        CONTAINS, STARTS_WITH, ENDS_WITH, EQUALS, REGEX;

        /** The modes offered for class names. */
        public static final Set<Mode> CLASS_MODES = EnumSet.of(CONTAINS, STARTS_WITH, ENDS_WITH, EQUALS);
        /** The modes offered only for payloads. */
        public static final Set<Mode> PAYLOAD_MODES = EnumSet.of(REGEX);

        /** The name on the command line, such as {@code starts_with}. */
        public String getName() {
            return name().toLowerCase(Locale.ENGLISH);
        }

        /**
         * The mode of the name, CONTAINS for none; null if no mode offered in the class mode or
         * otherwise has the name.
         */
        public static Mode forName(String name, boolean classMode) {
            if (name == null) {
                return CONTAINS;
            }
            for (Mode mode : classMode ? CLASS_MODES : EnumSet.allOf(Mode.class)) {
                if (mode.getName().equalsIgnoreCase(name.trim())) {
                    return mode;
                }
            }
            return null;
        }
    }

    public enum Option {
        CASE_SENSITIVE;

        /** The options offered for class names: none, class filters ignore case. */
        public static final Set<Option> CLASS_OPTIONS = EnumSet.noneOf(Option.class);

        public String getName() {
            return name().toLowerCase(Locale.ENGLISH);
        }

        public static Option forName(String name) {
            for (Option option : values()) {
                if (option.getName().equalsIgnoreCase(name)) {
                    return option;
                }
            }
            return null;
        }
    }

    private Mode mode = Mode.CONTAINS;
    private final Set<Option> options = EnumSet.noneOf(Option.class);

    public Mode getMode() {
        return mode;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public boolean isSet(Option option) {
        return options.contains(option);
    }

    public void setOption(Option option, boolean set) {
        if (set) {
            options.add(option);
        } else {
            options.remove(option);
        }
    }

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && mode == ((ViewFilter) o).mode
            && options.equals(((ViewFilter) o).options);
    }

    @Override
    public int hashCode() {
        return mode.hashCode() * 31 + options.hashCode();
    }
}
