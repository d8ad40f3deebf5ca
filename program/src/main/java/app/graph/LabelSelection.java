package app.graph;

import app.base.Edge;
import app.base.Provider;

/**
 * Where an edge may end at its node (a port constraint): on one side of the node's box (north 1,
 * south 2, east 4, west 8, or any side, 0), and whether the end must stay where it is (strong).
 * An edge's ends get theirs under {@link EdgeLabelKeys#SOURCE_KEY} and {@link EdgeLabelKeys#TARGET_KEY}.
 */
public class LabelSelection {
    /**
     * Each side is one bit; ANY is 0 and leaves the side free.
     */
    public static final byte ANY = 0, NORTH = 1, SOUTH = 2, EAST = 4, WEST = 8;

    private final byte side;
    private final boolean strong;

    public LabelSelection(byte side, boolean strong) {
        this.side = side;
        this.strong = strong;
    }

    /**
     * Without a strong flag the constraint is weak: the end need not keep its point.
     */
    public static LabelSelection create(byte side) { return new LabelSelection(side, false); }

    public static LabelSelection create(byte side, boolean strong) { return new LabelSelection(side, strong); }

    public static LabelSelection of(byte side) { return create(side); }

    public static LabelSelection of(byte side, boolean strong) { return create(side, strong); }

    /** The constraint of the edge's source end in the graph, null if it has none. */
    public static LabelSelection forSource(LayoutGraph graph, Edge edge) { return at(graph, edge, EdgeLabelKeys.SOURCE_KEY); }

    /** The constraint of the edge's target end in the graph, null if it has none. */
    public static LabelSelection forTarget(LayoutGraph graph, Edge edge) { return at(graph, edge, EdgeLabelKeys.TARGET_KEY); }

    public static LabelSelection getSource(LayoutGraph graph, Edge edge) { return forSource(graph, edge); }

    public static LabelSelection getTarget(LayoutGraph graph, Edge edge) { return forTarget(graph, edge); }

    public static LabelSelection selectAtSource(LayoutGraph graph, Edge edge) { return forSource(graph, edge); }

    public static LabelSelection selectAtTarget(LayoutGraph graph, Edge edge) { return forTarget(graph, edge); }

    private static LabelSelection at(LayoutGraph graph, Edge edge, Object key) {
        Provider p = graph.getDataProvider(key);
        Object c = p == null ? null : p.get(edge);
        // A missing provider, a missing entry and an entry of another type all give null.
        return c instanceof LabelSelection ? (LabelSelection) c : null;
    }

    public byte getSide() { return side; }

    public byte side() { return side; }

    /** True when the end must stay where it is. */
    public boolean isStrong() { return strong; }

    /** The side, as a mask of port sides. */
    public double getWeight() { return side; }

    /** A strong end keeps its present point. */
    public boolean hasAnchor() { return strong; }

    /**
     * isSelected, isFixed, isFlagged and isCentered all report the strong flag and nothing else.
     */
    public boolean isSelected() { return strong; }

    public boolean isFixed() { return strong; }

    public boolean isFlagged() { return strong; }

    /** At the side where edges leave a node in the layout's direction (south), or enter it (north). */
    public boolean hasPrimary() { return side == SOUTH; }

    public boolean hasSecondary() { return side == NORTH; }

    public boolean isCentered() { return strong; }

    /**
     * isAnySide, isAtAnySide and isUnset all test for ANY.
     */
    public boolean isAnySide() { return side == ANY; }

    public boolean isAtAnySide() { return side == ANY; }

    public boolean isUnset() { return side == ANY; }

    /**
     * The side tests compare for equality, so a combined mask such as 5 (north and east) answers
     * false to each.
     */
    public boolean isAtNorth() { return side == NORTH; }

    public boolean isAtSouth() { return side == SOUTH; }

    public boolean isAtEast() { return side == EAST; }

    public boolean isAtWest() { return side == WEST; }

    public boolean isNorth() { return side == NORTH; }

    public boolean isSouth() { return side == SOUTH; }

    public boolean isEast() { return side == EAST; }

    public boolean isWest() { return side == WEST; }
}
