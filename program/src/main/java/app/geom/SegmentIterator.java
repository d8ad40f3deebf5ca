package app.geom;

/** A cursor over the segments of a path. */
public class SegmentIterator extends GeomCursor {

    public SegmentIterator(Segment[] segments) {
        super(segments);
    }

    public Segment current() { return (Segment) super.current(); }

    public Segment segment() { return current(); }

    /**
     * Returns the segment under the cursor, then moves the cursor past it.
     */
    public Segment next() {
        Segment s = current();
        advance();
        return s;
    }
}
