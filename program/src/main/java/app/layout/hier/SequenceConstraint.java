package app.layout.hier;

/**
 * One recorded sequence constraint: its kind (1 add, -1 remove, 0 find or before, 2 get, -2 drop),
 * the item it refers to, its index (or count) and, for a range, the position delta.
 */
class SequenceConstraint implements IndexHolder {
    private final byte kind;
    private final Object item;
    /**
     * Only the index changes, so IndexHolder users can renumber a constraint; kind, item and delta
     * stay fixed.
     */
    private int index;
    private final int delta;

    SequenceConstraint(byte kind, Object item, int index) {
        // A constraint without a range has delta 0.
        this(kind, item, index, 0);
    }

    SequenceConstraint(byte kind, Object item, int index, int delta) {
        this.kind = kind;
        this.item = item;
        this.index = index;
        this.delta = delta;
    }

    public int getIndex() { return index; }

    public void setIndex(int index) { this.index = index; }
}
