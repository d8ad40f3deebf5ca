package com.zendeno.frontend.ui.detail.legend.help;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Collects the entries of a view's help and legend. The entries come out by their order, highest
 * first, and in the order they were added where the order is the same.
 */
public class HelpBuilder {
    private final List<HelpEntry> entries = new ArrayList<HelpEntry>();

    public void add(HelpEntry entry) {
        entries.add(entry);
    }

    /**
     * The same as add.
     */
    public void addEntry(HelpEntry entry) {
        add(entry);
    }

    /** The entries in the order they are shown. */
    public List<HelpEntry> getEntries() {
        // Sorts a copy, so the order in which entries were added is kept for the next call.
        List<HelpEntry> sorted = new ArrayList<HelpEntry>(entries);
        // Collections.sort is stable, so entries of equal order stay in the order they were added.
        Collections.sort(sorted, new Comparator<HelpEntry>() {
            public int compare(HelpEntry e1, HelpEntry e2) {
                // Reversed comparison, highest first. Example: orders 0, 5, -1 come out as 5, 0,
                // -1.
                return Integer.compare(e2.getOrder(), e1.getOrder());
            }
        });
        return sorted;
    }

    /** The entries whose keys are among the given ones (what the shown nodes use), in order. */
    public List<HelpEntry> getEntries(Collection<?> usedKeys) {
        List<HelpEntry> used = new ArrayList<HelpEntry>();
        for (HelpEntry entry : getEntries()) {
            // Matched with equals, so an equal IconSource matches. An empty collection gives an
            // empty list.
            if (usedKeys.contains(entry.getKey())) {
                used.add(entry);
            }
        }
        return used;
    }
}
