/*
 * Holds the layout data of one item: an X and Y position, four gaps, an ordering key, an index
 * that starts at -1, an inclusion flag and optional per-node spans. Public setters reject
 * out-of-range input. The X position, bottom gap, index and spans are written only through
 * package-private setters. Items order themselves by key, through a comparator when one is set, so
 * they can be sorted.
 */
package app.layout.hier;

import app.layout.model.NodeInfo;
import app.util.DoubleCompare;

import java.util.Comparator;

public class LayoutItem implements DoubleCompare.Placeable, Comparable {
    private double xPosition;
    private double yPosition;
    private double topGap;
    private double bottomGap;
    private double leftGap;
    private double rightGap;
    private Object key;
    /**
     * Stays -1 until setIndex is called; SequenceLayout treats a negative index after layout as an
     * item that received no place.
     */
    private int index = -1;
    private boolean included = true;
    private Comparator comparator;
    /**
     * Indexed by the index of a NodeInfo; a null array, a too-short array or a null entry makes
     * spanOf build a fallback span instead.
     */
    private Span[] spans;

    /**
     * Leaves the comparator null, so ordering falls back to the key's own compareTo; a null key
     * throws at once.
     */
    public LayoutItem(Comparable key) {
        if (key == null) {
            throw new NullPointerException();
        }
        this.key = key;
        this.comparator = null;
    }

    /**
     * Needs a non-null key that is either Comparable or paired with a non-null comparator; either
     * failure raises NullPointerException.
     */
    public LayoutItem(Object key, Comparator comparator) {
        if (key == null) {
            throw new NullPointerException();
        } else if (!(key instanceof Comparable) && comparator == null) {
            throw new NullPointerException();
        } else {
            this.key = key;
            this.comparator = comparator;
        }
    }

    Span[] getSpans() {
        return this.spans;
    }

    void setSpans(Span[] spans) {
        this.spans = spans;
    }

    public boolean getIncluded() {
        return this.included;
    }

    public void setIncluded(boolean included) {
        this.included = included;
    }

    public void setKey(Object key) {
        // Since null is never an instance of Comparable, a null key is refused without a
        // comparator but accepted once one is set.
        if (this.getComparator() == null && !(key instanceof Comparable)) {
            throw new IllegalArgumentException("Object must be Comparable if no comparator is set!");
        } else {
            this.key = key;
        }
    }

    public Object getKey() {
        return this.key;
    }

    public void setYPosition(double yPosition) {
        // Bounds are inclusive: 0.0 and 1.0 pass, while -0.1 or 1.01 throw.
        if (yPosition < 0.0D || yPosition > 1.0D) {
            throw new IllegalArgumentException();
        }

        this.yPosition = yPosition;
    }

    public double getYPosition() {
        return this.yPosition;
    }

    public void setComparator(Comparator comparator) {
        // Null is refused, so once a comparator is set the item cannot go back to natural key
        // ordering.
        if (comparator == null) {
            throw new NullPointerException();
        }

        this.comparator = comparator;
    }

    public Comparator getComparator() {
        return this.comparator;
    }

    public double getLeftGap() {
        return this.leftGap;
    }

    public void setLeftGap(double gap) {
        // Zero passes and only negative gaps throw; the right and top setters follow the same
        // rule.
        if (gap < 0.0D) {
            throw new IllegalArgumentException();
        }

        this.leftGap = gap;
    }

    public double getRightGap() {
        return this.rightGap;
    }

    public double getTopGap() {
        return this.topGap;
    }

    public void setRightGap(double gap) {
        if (gap < 0.0D) {
            throw new IllegalArgumentException();
        }

        this.rightGap = gap;
    }

    public void setTopGap(double gap) {
        if (gap < 0.0D) {
            throw new IllegalArgumentException();
        }

        this.topGap = gap;
    }

    void setXPosition(double xPosition) {
        this.xPosition = xPosition;
    }

    public double getXPosition() {
        return this.xPosition;
    }

    /**
     * Package-private and unchecked; after the core layout SequenceLayout reads this value back as
     * the item's width.
     */
    void setBottomGap(double bottomGap) {
        this.bottomGap = bottomGap;
    }

    public double getBottomGap() {
        return this.bottomGap;
    }

    /** The computed position of the item (its left end), as the partition layout reads it. */
    public double getPosition() {
        return getXPosition();
    }

    /** The computed width of the item. */
    public double getWidth() {
        return getBottomGap();
    }

    /** The item's place among the items, which is its index. */
    int position() {
        return getIndex();
    }

    void setIndex(int index) {
        this.index = index;
    }

    Span spanOf(NodeInfo info) {
        // Uses the stored span only when all checks pass; otherwise it returns a new one-point
        // span from the item's own index, e.g. index 3 gives Span(3, 3) and an item whose index
        // was never set gives Span(-1, -1).
        if (info != null && this.spans != null && info.getIndex() < this.spans.length && this.spans[info.getIndex()] != null) {
            return this.spans[info.getIndex()];
        } else {
            int index = this.getIndex();
            return new Span(index, index);
        }
    }

    public int getIndex() {
        return this.index;
    }

    public int compareTo(Object o) {
        // A non-LayoutItem argument throws ClassCastException; only this item's comparator is
        // consulted, never the other item's.
        LayoutItem item = (LayoutItem) o;
        Comparator comparator = this.getComparator();
        return comparator == null ? ((Comparable) this.getKey()).compareTo(item.getKey()) : comparator.compare(this.getKey(), item.getKey());
    }

    static class Span {
        private final int start;
        private final int end;

        Span(int start, int end) {
            this.start = start;
            this.end = end;
        }

        public int getEnd() {
            return this.end;
        }

        public int getStart() {
            return this.start;
        }
    }
}
