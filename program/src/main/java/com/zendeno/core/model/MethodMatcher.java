package com.zendeno.core.model;

import com.welneria.framework.filter.ViewFilter;
import com.zendeno.agent.probe.config.ProbeConfig;
import com.zendeno.agent.util.MatchOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A view filter on class names, made of the text of a view's filter field: names separated by
 * commas, each shown (with its sub-packages) or, prefixed with a minus, hidden. The filter's mode
 * says where a name is looked for; the wildcards * and ? may be used.
 */
public class MethodMatcher implements ProbeConfig {
    /** A matcher without names: everything is shown. */
    public static final MethodMatcher ALL = new MethodMatcher("", null);
    public static final MethodMatcher DEFAULT = ALL;

    private final List<FilterAction.FilterRule> rules = new ArrayList<FilterAction.FilterRule>();
    private final int matchFlag;
    private final String text;

    public MethodMatcher(String text, ViewFilter filter) {
        // The stored text is trimmed, but the rules are split from the untrimmed text; each entry
        // is trimmed on its own, so the rules come out the same.
        this.text = text == null ? "" : text.trim();
        if (text != null) {
            // For example "com.a, -com.a.b" gives a shown rule for com.a and a hidden rule for
            // com.a.b.
            for (String entry : text.split(",")) {
                entry = entry.trim();
                boolean hide = entry.startsWith("-");
                if (hide) {
                    entry = entry.substring(1).trim();
                }
                // Entries that are empty after trimming, as in "a,,b" or a lone "-", add no rule.
                if (!entry.isEmpty()) {
                    // Hidden names become COMPACT rules and shown names PROFILED rules.
                    rules.add(new Rule(entry, hide ? FilterAction.COMPACT : FilterAction.PROFILED));
                }
            }
        }
        // Without a filter the mode is CONTAINS and case is ignored.
        ViewFilter.Mode mode = filter == null ? ViewFilter.Mode.CONTAINS : filter.getMode();
        int flags = filter != null && filter.isOptionSet(ViewFilter.Option.CASE_SENSITIVE) ? 0 : MatchOptions.IGNORE_CASE;
        switch (mode) {
            case CONTAINS:
                flags |= MatchOptions.CONTAINS;
                break;
            case ENDS_WITH:
                flags |= MatchOptions.ENDS_WITH;
                break;
            case EQUALS:
                flags |= MatchOptions.EQUALS;
                break;
            // Any other mode adds no mode flag, so only the case flag remains.
            default:
                break;
        }
        matchFlag = flags;
    }

    /**
     * The filter field's text.
     */
    @Override
    public String describe() {
        return text;
    }

    public List<FilterAction.FilterRule> getRules() {
        return Collections.unmodifiableList(rules);
    }

    /**
     * The {@link MatchOptions} flags of the filter's mode and options.
     */
    public int getMatchFlag() {
        return matchFlag;
    }

    /**
     * Whether the filter shows the name.
     */
    public boolean matches(String name) {
        // With no rules (null text, or only commas and minuses) every name is shown without
        // classifying.
        if (rules.isEmpty()) {
            return true;
        }
        FilterAction action = FilterAction.classify(rules, name, MatchMode.NONE,
            new MatchOptions.MatchOptionsBuilder(matchFlag, false), true);
        // Only the two PROFILED results count as shown; COMPACT and every other result hide the
        // name.
        return action == FilterAction.PROFILED || action == FilterAction.PROFILED_VIEW_FILTER_EXPLICIT;
    }

    public boolean accepts(String name) {
        return matches(name);
    }

    private static class Rule implements FilterAction.FilterRule {
        private final String pattern;
        private final FilterAction action;

        Rule(String pattern, FilterAction action) {
            this.pattern = pattern;
            this.action = action;
        }

        public String getPattern() {
            return pattern;
        }

        public FilterAction getAction() {
            return action;
        }
    }
}
