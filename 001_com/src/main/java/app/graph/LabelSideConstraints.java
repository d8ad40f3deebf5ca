package app.graph;

/**
 * Where an edge's label prefers to lie: along the edge (near its source, near its target, about its
 * center) and beside it (on the edge, to its left or to its right, seen along the edge from source
 * to target). Each is a mask of the flags below; 0 allows everything.
 *
 * <p>The names its callers test stand for these flags: {@code isLeftAllowed} near the source,
 * {@code isTopAllowed} near the target, {@code isRightAllowed} about the center,
 * {@code isBottomAllowed} right of the edge (below an edge that runs to the right),
 * {@code isCornerAllowed} left of it, and {@code isFlexible} on the edge.
 */
public class LabelSideConstraints {
    /** Along the edge. */
    public static final byte AT_SOURCE = 1, AT_TARGET = 2, AT_CENTER = 4;
    /** Beside the edge. */
    public static final byte ON_EDGE = 8, LEFT = 0x10, RIGHT = 0x20;

    private byte placement;
    private byte side;
    private double offset;

    public LabelSideConstraints() {
    }

    /** The constraints of a mask of both kinds of flags. */
    public static LabelSideConstraints fromFlags(byte flags) {
        LabelSideConstraints c = new LabelSideConstraints();
        c.setPlacement((byte) (flags & 7));
        c.setSide((byte) (flags & 0x38));
        return c;
    }

    public byte getPlacement() { return placement; }

    public void setPlacement(byte placement) { this.placement = placement; }

    public byte getSide() { return side; }

    public void setSide(byte side) { this.side = side; }

    private boolean along(int flag) { return placement == 0 || (placement & flag) != 0; }

    private boolean beside(int flag) { return side == 0 || (side & flag) != 0; }

    public boolean isLeftAllowed() { return along(AT_SOURCE); }

    public boolean isTopAllowed() { return along(AT_TARGET); }

    public boolean isRightAllowed() { return along(AT_CENTER); }

    public boolean isFlexible() { return beside(ON_EDGE); }

    public boolean isCornerAllowed() { return beside(LEFT); }

    public boolean isBottomAllowed() { return beside(RIGHT); }

    /** The router's names: near the source (top) or target (bottom), on the edge (vertical), left of it (horizontal), right of it (flush). */
    public boolean isTopEnabled() { return along(AT_SOURCE); }

    public boolean isBottomEnabled() { return along(AT_TARGET); }

    /** The label is tied to the edge's source end: near the source and nowhere else along the edge. */
    public boolean isSourceSide() { return placement == AT_SOURCE; }

    /** The label is tied to the edge's target end. */
    public boolean isTargetSide() { return placement == AT_TARGET; }

    public boolean isVertical() { return beside(ON_EDGE); }

    public boolean isHorizontal() { return beside(LEFT); }

    public boolean isFlush() { return beside(RIGHT); }

    /** The distance the label keeps from its edge. */
    public double getOffset() { return offset; }

    public void setOffset(double offset) { this.offset = offset; }

    public boolean equals(Object o) {
        return o instanceof LabelSideConstraints && ((LabelSideConstraints) o).placement == placement
                && ((LabelSideConstraints) o).side == side;
    }

    public int hashCode() { return placement * 64 + side; }
}
