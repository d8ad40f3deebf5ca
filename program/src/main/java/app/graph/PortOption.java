package app.graph;

/**
 * Where an edge may end at a node: a mask of the sides it may leave or enter through (north 1,
 * south 2, east 4, west 8; 255 for any), an optional fixed point given as an offset from the node's
 * center, and a cost, lower being better. Options are immutable.
 *
 * <p>Layouters that compute in a top-to-bottom frame and turn the result afterwards ask for the
 * option in their frame: orientation 0 is top to bottom, 1 left to right, 2 bottom to top, 3 right
 * to left; bit (1 &lt;&lt; orientation) of a mirror mask mirrors that frame's x axis.
 */
public class PortOption {
    /** Edge data keys: the option of an edge's source or target end. */
    public static final Object SOURCE_KEY = "PortOption.SOURCE_KEY", TARGET_KEY = "PortOption.TARGET_KEY";
    /** Edge data keys: the collection of options that an edge's source or target end may take. */
    public static final Object SOURCE_PORTS = "PortOption.SOURCE_PORTS", TARGET_PORTS = "PortOption.TARGET_PORTS";
    /** Edge data key: the options of an edge that a router may choose from. */
    public static final Object EDGE_KEY = "PortOption.EDGE_KEY";

    /**
     * Side bits; ANY sets all eight low bits and is passed through unturned by getSideFor.
     */
    private static final int NORTH = 1, SOUTH = 2, EAST = 4, WEST = 8, ANY = 255;

    private final double x, y, cost;
    private final int sides;
    private final boolean fixed;

    /**
     * Free options have offset (0, 0) and fixed false, so equals tells them apart from a fixed
     * option at the center.
     */
    private PortOption(double x, double y, int sides, double cost, boolean fixed) {
        this.x = x;
        this.y = y;
        this.sides = sides;
        this.cost = cost;
        this.fixed = fixed;
    }

    /** A free option on the given sides: the end may lie anywhere on them. */
    public static PortOption create(int sides) { return create(sides, 0); }

    /**
     * Cost defaults to 0 in the overloads without one.
     */
    public static PortOption create(int sides, double cost) { return new PortOption(0, 0, sides, cost, false); }

    /** A fixed option: the end lies at the offset (x, y) from the node's center, on the given sides. */
    public static PortOption create(double x, double y, int sides) { return create(x, y, sides, 0); }

    public static PortOption create(double x, double y, int sides, double cost) {
        return new PortOption(x, y, sides, cost, true);
    }

    public static PortOption createAt(double x, double y, int sides) { return create(x, y, sides); }

    public static PortOption free(int sides) { return create(sides); }

    public static PortOption forSides(int sides) { return create(sides); }

    public static PortOption ofSides(int sides) { return create(sides); }

    /** A free option on the side of the port constraint; on any side when it names none. */
    public static PortOption fromLabel(LabelSelection constraint) {
        // Side 0 means the constraint names no side.
        return create(constraint.getSide() == 0 ? ANY : constraint.getSide());
    }

    public static PortOption fromConstraint(LabelSelection constraint) { return fromLabel(constraint); }

    public static PortOption create(LabelSelection constraint) { return fromLabel(constraint); }

    /** True when the end has a fixed point. */
    public boolean isFixed() { return fixed; }

    public boolean hasCoordinates() { return fixed; }

    public double getCost() { return cost; }

    public double getPriority() { return cost; }

    public double getSpread() { return cost; }

    /** An option that costs nothing finite is never to be taken. */
    public boolean isEnabled() { return cost < Double.POSITIVE_INFINITY; }

    /** The side mask. */
    public int getSide() { return sides; }

    public int getSides() { return sides; }

    public int sideMask() { return sides; }

    /** True when the option allows one of the sides of the given mask. */
    public boolean matchesSide(int mask) { return (sides & mask) != 0; }

    public boolean hasSide(int mask) { return matchesSide(mask); }

    public boolean isOnSide(int mask) { return matchesSide(mask); }

    /** The fixed offset from the node's center, in the drawing's frame. */
    public double getX() { return x; }

    public double getY() { return y; }

    public double offsetX() { return x; }

    public double offsetY() { return y; }

    /** The fixed offset's x in the frame of a layouter with the given orientation and mirror mask. */
    public double getX(int orientation, int mirror) {
        double fx;
        // Only the two low bits count, so orientation 4 acts as 0 and -1 as 3.
        switch (orientation & 3) {
            // Turns the offset into the layouter's frame: with orientation 1, offset (3, 5) gives
            // x -5 and y 3.
            case 1: fx = -y; break;
            case 2: fx = -x; break;
            case 3: fx = y; break;
            default: fx = x;
        }
        // Mirroring flips only x, and only when the mask's bit for this orientation is set; with
        // orientation 1 that is bit 2, which turns -5 into 5.
        return (mirror & (1 << (orientation & 3))) != 0 ? -fx : fx;
    }

    /** The fixed offset's y in the frame of a layouter with the given orientation: the flow runs down. */
    public double getY(int orientation, int mirror) {
        // Mirroring never changes y, so the mirror argument is not used here.
        switch (orientation & 3) {
            case 1: return x;
            case 2: return -y;
            case 3: return -x;
            default: return y;
        }
    }

    public double getXFor(int orientation, int mirror) { return getX(orientation, mirror); }

    public double getYFor(int orientation, int mirror) { return getY(orientation, mirror); }

    public double xFor(int orientation) { return getX(orientation, 0); }

    public double yFor(int orientation) { return getY(orientation, 0); }

    /**
     * The side mask in the frame of a layouter with the given orientation: the side the flow
     * enters through becomes north. Bits above the four sides stay.
     */
    public int getSideFor(int orientation) {
        // ANY maps to itself under every turn.
        if (sides == ANY) return ANY;
        int[] turn = {0, 0, 0, 0};
        switch (orientation & 3) {
            // Entries follow the order of from below: with orientation 1, north goes to east,
            // south to west, east to south and west to north, so mask 5 (north and east) becomes
            // 6.
            case 1: turn = new int[] {EAST, WEST, SOUTH, NORTH}; break;
            case 2: turn = new int[] {SOUTH, NORTH, WEST, EAST}; break;
            case 3: turn = new int[] {WEST, EAST, NORTH, SOUTH}; break;
            default: return sides;
        }
        int[] from = {NORTH, SOUTH, EAST, WEST};
        // Keeps bits above the four sides as they are and rebuilds only the side bits.
        int result = sides & ~15;
        for (int i = 0; i < 4; i++) if ((sides & from[i]) != 0) result |= turn[i];
        return result;
    }

    public int sideFor(int orientation) { return getSideFor(orientation); }

    public boolean equals(Object o) {
        if (!(o instanceof PortOption)) return false;
        PortOption p = (PortOption) o;
        return p.x == x && p.y == y && p.sides == sides && p.cost == cost && p.fixed == fixed;
    }

    public int hashCode() { return java.util.Objects.hash(x, y, sides, cost, fixed); }

    public String toString() { return (fixed ? "(" + x + ", " + y + ") " : "") + "sides " + sides + " cost " + cost; }
}
