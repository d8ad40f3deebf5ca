package com.zendeno.agent.probe.filter;

import com.zendeno.agent.probe.ProbeDescriptor;
import com.zendeno.agent.util.MatchOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Selects payloads by their description: the patterns of a filter field, matched as the options
 * say; a filter without patterns selects all payloads.
 */
public class ProbeFilter {
    private final List<String> patterns = new ArrayList<String>();
    private final MatchOptions options;

    /**
     * @param text the patterns, separated by commas
     */
    public ProbeFilter(String text, MatchOptions options) {
        this.options = options;
        // Blank entries are dropped and the rest trimmed, so " a, ,b " gives the patterns a and b,
        // and a blank text gives no patterns and so selects all.
        for (String pattern : text.split(",")) {
            if (!pattern.trim().isEmpty()) {
                patterns.add(pattern.trim());
            }
        }
    }

    public boolean isAll() {
        return patterns.isEmpty();
    }

    /**
     * Whether a payload with the description is selected: one of the patterns matches it.
     */
    public boolean accepts(String description) {
        if (isAll()) {
            return true;
        }
        for (String pattern : patterns) {
            if (options.matches(pattern, description)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether a payload with the descriptor is selected; no filter selects all.
     */
    public static boolean accepts(ProbeFilter filter, ProbeDescriptor descriptor) {
        // A null descriptor is matched as a null description.
        return filter == null || filter.accepts(descriptor == null ? null : descriptor.getValue());
    }
}
