package app.layout.hier;

/** Graph data keys of the routing around groups. */
final class RouteKeys {
    /**
     * Node data keys: the room (a double) that the edges moved onto a group's begin node
     * (FORWARD) or end node (BACKWARD) need beside it.
     */
    static final Object FORWARD = "RouteKeys.FORWARD", BACKWARD = "RouteKeys.BACKWARD";

    /**
     * Holds only the key constants and is never instantiated.
     */
    private RouteKeys() {
    }
}
