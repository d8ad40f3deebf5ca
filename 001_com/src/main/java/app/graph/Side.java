package app.graph;

/** The sides of a node, as the bits of a side mask; 255 stands for any side. */
public final class Side {
    public static final int NORTH = 1, SOUTH = 2, EAST = 4, WEST = 8;

    private Side() {
    }
}
