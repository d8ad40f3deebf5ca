package app.geom;

import app.base.BendList;
import app.base.Cursor2;
import app.base.Edge;
import app.base.ListCursor;
import app.base.Node2;

/**
 * A sight of the orthogonal router: a free channel between nodes, the rectangle from start (upper
 * left) to end (lower right). A vertical sight spans x from min to max across and y from low to
 * high along it; a horizontal one the other way round. The edges that run in it are its entries,
 * kept in order of their cross position; slots are the places on either side that edge ends may
 * move to; blockers are entries of crossing sights.
 */
public class SightSegment {

    /** An edge segment in the sight: its cross position and its extent along the sight. */
    public static class Entry {
        public final Edge edge;
        public double position;
        public double from;
        public double to;

        Entry(Edge edge, double position, double from, double to) {
            this.edge = edge;
            this.position = position;
            // Ends given in either order are stored with from at most to.
            this.from = Math.min(from, to);
            this.to = Math.max(from, to);
        }
    }

    /** A place for an edge end: its cross position, the free length along the sight, and the router's node for it. */
    public static class Slot {
        public final double position;
        public final double width;
        public boolean reserved;
        public Node2 node;

        Slot(double position, double width) {
            this.position = position;
            this.width = width;
        }
    }

    public final Point2D2 start;
    public final Point2D2 end;
    private final boolean vertical;
    /** Neighbouring sights before min and after max. */
    public final BendList before = new BendList();
    public final BendList after = new BendList();
    private final BendList entries = new BendList();
    private final BendList blockers = new BendList();
    private final BendList[] slots = {new BendList(), new BendList()};
    private boolean active = true;
    private boolean occupied;

    public SightSegment(Point2D2 start, Point2D2 end, boolean vertical) {
        this.start = start;
        this.end = end;
        this.vertical = vertical;
    }

    public boolean isVertical() { return vertical; }

    public double getMin() { return vertical ? start.x : start.y; }

    public double getMax() { return vertical ? end.x : end.y; }

    public double getLow() { return vertical ? start.y : start.x; }

    public double getHigh() { return vertical ? end.y : end.x; }

    /** The length along the sight. */
    public double getWidth() { return getHigh() - getLow(); }

    public void setActive(boolean active) { this.active = active; }

    public void setOccupied(boolean occupied) { this.occupied = occupied; }

    // ---- entries

    /** Adds the segment of the edge at the cross position, from one point along the sight to another. */
    public void addEdge(Edge edge, double position, double from, double to) { insert(new Entry(edge, position, from, to)); }

    private void insert(Entry e) {
        ListCursor c = entries.firstCell();
        while (c != null && ((Entry) c.value()).position <= e.position) c = c.next();
        entries.insertBefore(e, c);
    }

    /** The entries in order of their position. */
    public Cursor2 edgeEntries() { return entries.cursor(); }

    /** The first entry of the edge, null if it has none. */
    public Entry entryOf(Edge edge) { return findEntry(edge, null); }

    /** The entry of the edge that starts at the low end (atLow) or ends at the high end; else its first entry. */
    public Entry findEntry(Edge edge, boolean atLow) { return findEntry(edge, atLow ? Boolean.TRUE : Boolean.FALSE); }

    private Entry findEntry(Edge edge, Boolean atLow) {
        Entry first = null;
        for (Object o : entries) {
            Entry e = (Entry) o;
            if (e.edge != edge) continue;
            // Ends are compared exactly with low and high. When no entry of the edge reaches the
            // asked end, its first entry in position order is returned.
            if (atLow == null || (atLow ? e.from == getLow() : e.to == getHigh())) return e;
            if (first == null) first = e;
        }
        return first;
    }

    public void removeEntry(Entry e) { entries.remove(e); }

    /**
     * Setting position directly would break the order; removing and reinserting keeps the entries
     * sorted.
     */
    public void moveEntry(Entry e, double position) {
        entries.remove(e);
        e.position = position;
        insert(e);
    }

    /** Sets the entry to the edge segment from s to t; a missing entry is left alone. */
    public void updateEntry(Entry e, Point2D2 s, Point2D2 t) {
        if (e == null) return;
        entries.remove(e);
        // Only s gives the cross position; the cross coordinate of t is not read.
        e.position = vertical ? s.x : s.y;
        e.from = vertical ? Math.min(s.y, t.y) : Math.min(s.x, t.x);
        e.to = vertical ? Math.max(s.y, t.y) : Math.max(s.x, t.x);
        insert(e);
    }

    /** The position of the first entry, NaN unless the sight is occupied. */
    public double getFreeStart() { return occupied && !entries.isEmpty() ? ((Entry) entries.first()).position : Double.NaN; }

    /** The position of the last entry, NaN unless the sight is occupied. */
    public double getFreeEnd() { return occupied && !entries.isEmpty() ? ((Entry) entries.last()).position : Double.NaN; }

    // ---- blockers and slots

    public void addBlocker(Entry e) { blockers.add(e); }

    public void clearBlockers() { blockers.clear(); }

    /**
     * True when an edge end moved to the cross position, running from the sight's nearer end to
     * reach, would cross a blocker of another edge.
     */
    public boolean isBlocked(double position, double reach, Edge edge) {
        // The edge end runs from whichever end of the sight is nearer to reach, and a tie goes to
        // the low end. With low 0, high 10 and reach 4, it runs over 0..4.
        boolean fromLow = reach - getLow() <= getHigh() - reach;
        double a = fromLow ? getLow() : reach, b = fromLow ? reach : getHigh();
        for (Object o : blockers) {
            Entry e = (Entry) o;
            // A blocker's from and to run along its own crossing sight, which lies across this
            // one. So they are compared with the cross position, and the blocker's position with
            // the run a..b. All bounds are strict, and blockers of the same edge never block.
            if (e.edge != edge && e.from < position && position < e.to && e.position > a && e.position < b) return true;
        }
        return false;
    }

    public Slot addSlot(double position, double width, boolean side) {
        Slot s = new Slot(position, width);
        // Side true uses the second list, false the first.
        slots[side ? 1 : 0].add(s);
        return s;
    }

    /** The slots on the given side; null when there are none or the sight is not active. */
    public BendList getSlots(boolean side) {
        BendList l = slots[side ? 1 : 0];
        // This is the live list, not a copy; an empty side gives null rather than an empty list.
        return active && !l.isEmpty() ? l : null;
    }

    public void clearSlots() {
        slots[0].clear();
        slots[1].clear();
    }

    public void print() { System.out.println(this); }

    public String toString() {
        return (vertical ? "vertical" : "horizontal") + " sight " + start + " - " + end + ", " + entries.size() + " edges"
            + (active ? "" : ", inactive");
    }
}
