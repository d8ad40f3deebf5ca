package layout.core.tree;

/**
 * Puts the first port of the side at one location and the last at another, those between evenly
 * between them; it holds for the nodes at the level (depth below the root) or deeper. On the input
 * side, which has one port, a first child takes the first location, a last child the last, the
 * others the middle.
 */
public class Placement extends PortAttribute {

    private final Location first;

    private final Location last;

    /**
     * Zero unless set, so the rule holds at every level.
     */
    private int level;

    /** Ports in the middle of the side. */
    public Placement() {
        // Both ends at MIDDLE put every port at the center.
        this(Location.MIDDLE, Location.MIDDLE);
    }

    public Placement(Location first, Location last) {
        this.first = first;
        this.last = last;
    }

    public Location getFirst() {
        return first;
    }

    public Location getLast() {
        return last;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}
