package layout.core.tree;

/**
 * Orders the ports of the edges to the node's children: first those to children that have the
 * first rule, then those to children with the second, then the rest, spread evenly over the bottom
 * side; the port of the edge from the parent goes to the given location on the top side (NONE
 * keeps the default, the middle).
 */
public class Sorting extends PortAttribute {

    private final Location location;

    private final Attribute first;

    private final Attribute second;

    public Sorting(Location location, Attribute first, Attribute second) {
        this.location = location;
        // The groups are matched against the children's own rules by identity, not equality; a
        // null group takes children with no rule.
        this.first = first;
        this.second = second;
    }

    public Location getLocation() {
        return location;
    }

    public Attribute getFirst() {
        return first;
    }

    public Attribute getSecond() {
        return second;
    }
}
