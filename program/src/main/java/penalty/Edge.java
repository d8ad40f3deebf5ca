package penalty;

/**
 * A step of a route through one cell (its owner): from the interval it enters by (start) to the
 * one it leaves by (end). The type tells the way: 0 straight through, 1 with one bend, 2 back out
 * on the side it came in, 3 with two bends.
 */
public class Edge {
    public static final byte STRAIGHT = 0, BEND = 1, TURN_BACK = 2, TWO_BENDS = 3;

    private final LapData owner;
    private final TimingSample start;
    private final TimingSample end;
    private final byte type;

    public Edge(LapData owner, TimingSample start, TimingSample end, byte type) {
        this.owner = owner;
        this.start = start;
        this.end = end;
        this.type = type;
    }

    /** The type of the step through two intervals of a cell. */
    public static byte typeOf(TimingSample start, TimingSample end) {
        if (start.isFlipped() != end.isFlipped()) {
            return BEND;
        }
        if (start.getSource() == end.getSource()) {
            return TURN_BACK;
        }
        return start.getRange().overlaps(end.getRange()) ? STRAIGHT : TWO_BENDS;
    }

    public byte getType() { return type; }

    public LapData getOwner() { return owner; }

    public TimingSample getStart() { return start; }

    public TimingSample getEnd() { return end; }
}
