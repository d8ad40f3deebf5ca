package app.layout.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/** A cell of a {@link Grid}: the pairs of a row and a column it covers, one for a plain cell, more for a spanning one. */
public class Cell {
    private final List<Entry> entries = new ArrayList<>();

    /** One row and one column that a cell covers. */
    public static class Entry {
        private final NodeInfo info;
        private final Bar bar;

        Entry(NodeInfo info, Bar bar) {
            this.info = info;
            this.bar = bar;
        }

        public NodeInfo getInfo() { return info; }

        public Bar getBar() { return bar; }

        public boolean equals(Object o) {
            // Entries compare by identity of row and column, matching the identity hash below.
            return o instanceof Entry && ((Entry) o).info == info && ((Entry) o).bar == bar;
        }

        public int hashCode() { return System.identityHashCode(info) * 31 + System.identityHashCode(bar); }
    }

    Cell(Collection<NodeInfo> infos, Collection<Bar> bars) {
        // Every row is paired with every column, so 2 rows and 3 columns give 6 entries. Empty
        // collections give none, and getInfo and getBar then throw.
        for (NodeInfo i : infos) for (Bar b : bars) entries.add(new Entry(i, b));
    }

    public boolean isSpanning() { return entries.size() > 1; }

    public Collection getEntries() { return Collections.unmodifiableList(entries); }

    /** The row of a plain cell; the first row of a spanning one. */
    public NodeInfo getInfo() { return entries.get(0).info; }

    /** The column of a plain cell; the first column of a spanning one. */
    public Bar getBar() { return entries.get(0).bar; }

    /** Cells that cover the same pairs are equal. */
    public boolean equals(Object o) {
        // Compared as sets, so the order and duplicates of entries do not matter.
        return o instanceof Cell && new java.util.HashSet<>(entries).equals(new java.util.HashSet<>(((Cell) o).entries));
    }

    public int hashCode() { return new java.util.HashSet<>(entries).hashCode(); }
}
