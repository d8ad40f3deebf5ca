package layout.core.tree;

/** Puts the node's ports on its side at one location (the left end unless told otherwise). */
public class PortPosition extends PortAttribute {

    private final Location location;

    public PortPosition() {
        // FIRST unless told otherwise, the left end.
        this(Location.FIRST);
    }

    public PortPosition(Location location) {
        this.location = location;
    }

    public Location getLocation() {
        return location;
    }
}
