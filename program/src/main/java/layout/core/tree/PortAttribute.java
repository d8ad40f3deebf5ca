package layout.core.tree;

/**
 * A rule that places ports on one side of a node: the {@link Side#INPUT} side is the top border,
 * where the edge from the parent ends, the {@link Side#OUTPUT} side the bottom border, where the
 * edges to the children start. Where on the side is told by a {@link Location}.
 */
public abstract class PortAttribute implements Attribute {

    /** The side of the node. */
    public enum Side {
        INPUT, OUTPUT
    }

    /**
     * A place on a side: its left end, middle or right end; ALTERNATE takes the ends in turn (the
     * first, third, ... port at the left end, the others at the right end); NONE keeps the default,
     * the ports spread evenly over the side.
     */
    public enum Location {
        NONE, FIRST, MIDDLE, LAST, ALTERNATE
    }

    /**
     * OUTPUT unless set, so a new rule covers the bottom border.
     */
    private Side side = Side.OUTPUT;

    public Side getSide() {
        return side;
    }

    public void setSide(Side side) {
        this.side = side;
    }

    /** What the layouter reads for the node: the rule itself. */
    public Object value() {
        return this;
    }

    /** The port's offset from the node center along the side, for port index of count on a side of that length. */
    static double offset(Location location, int index, int count, double length) {
        // Null counts as NONE.
        switch (location == null ? Location.NONE : location) {
            case FIRST:
                return -length / 2;
            case LAST:
                return length / 2;
            case MIDDLE:
                return 0;
            case ALTERNATE:
                // Even indices go to the left end, odd ones to the right.
                return index % 2 == 0 ? -length / 2 : length / 2;
            default:
                // Count + 1 gaps leave both ends free: length 40 and 3 ports give -10, 0, 10.
                return -length / 2 + length * (index + 1) / (count + 1);
        }
    }
}
