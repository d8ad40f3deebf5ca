package app.graph;

import app.base.Edge;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The ports that a node offers its edges: port options, each with a priority that is also how
 * many edges may take it. Layouters find a node's set under {@link #NODE_KEY}.
 */
public class PortStyleSource {
    /** Node data key of a node's port set. */
    public static final Object NODE_KEY = "PortStyleSource.NODE_KEY", KEY = NODE_KEY;

    private final List<PortStyleEntry> entries = new ArrayList<>();

    /** A port option and how many edges may take it. */
    public interface PortStyleEntry {

        PortOption getStyle();

        int getPriority();

        default PortOption getOption() { return getStyle(); }

        /** How many edges may take the option, as getPriority. */
        default int getCapacity() { return getPriority(); }
    }

    /** Picks a node's entry for an end of an edge. */
    public interface EntryFactory {

        /** The entry for the source or target end of the edge on the given sides; null when none fits. */
        PortStyleEntry createEntry(Edge edge, boolean source, int sides);
    }

    /** Adds an option that at most count edges may take. */
    public PortStyleEntry add(final PortOption option, final int count) {
        // The entry holds the given option and count as they are; the count is not checked, so
        // zero or negative passes through.
        PortStyleEntry entry = new PortStyleEntry() {
            public PortOption getStyle() { return option; }

            public int getPriority() { return count; }
        };
        entries.add(entry);
        return entry;
    }

    /**
     * Iterates the list itself, in the order of add.
     */
    public Iterator entries() { return entries.iterator(); }

    /** A factory that gives the cheapest entry on the asked sides. */
    public EntryFactory getEntryFactory() {
        // The factory reads the list on each call, so options added after it was made count too;
        // the edge and the end are not read.
        return (edge, source, sides) -> {
            PortStyleEntry best = null;
            for (PortStyleEntry e : entries) {
                // Strict comparison: of options with equal cost the first added wins. Null when no
                // option matches the sides or the set is empty.
                if (e.getOption().matchesSide(sides) && (best == null || e.getOption().getCost() < best.getOption().getCost())) best = e;
            }
            return best;
        };
    }
}
