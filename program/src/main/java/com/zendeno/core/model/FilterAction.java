package com.zendeno.core.model;

import com.zendeno.agent.util.MatchOptions;

/**
 * What a filter does with the methods of a class in a call tree: show them (profiled), merge
 * them into their callers (compact) or leave them out (ignored). A view filter that names a class
 * explicitly shows it, whatever the session's filters say.
 */
public enum FilterAction {
    PROFILED,
    COMPACT,
    IGNORED,
    PROFILED_VIEW_FILTER_EXPLICIT;

    /**
     * A filter entry: a name pattern and what it does with the classes it matches.
     */
    public interface FilterRule {
        String getPattern();

        FilterAction getAction();
    }

    /**
     * The action of the most specific rule (the longest pattern; of two as long, the later) that
     * matches the name. Where no rule matches, the name is compacted when some rule profiles
     * (includes) names, else profiled. A view filter's including match gives
     * PROFILED_VIEW_FILTER_EXPLICIT. A slashed class name is matched in its dotted form.
     */
    public static FilterAction classify(Iterable<? extends FilterRule> rules, String name, MatchMode mode,
                                        MatchOptions options, boolean viewFilter) {
        name = name.replace('/', '.');
        FilterRule best = null;
        boolean includes = false;
        if (rules != null) {
            for (FilterRule rule : rules) {
                includes |= rule.getAction() == PROFILED;
                if (options.matches(rule.getPattern(), name)
                    && (best == null || rule.getPattern().length() >= best.getPattern().length())) {
                    best = rule;
                }
            }
        }
        if (best == null) {
            return includes ? COMPACT : PROFILED;
        }
        return viewFilter && best.getAction() == PROFILED ? PROFILED_VIEW_FILTER_EXPLICIT : best.getAction();
    }
}
