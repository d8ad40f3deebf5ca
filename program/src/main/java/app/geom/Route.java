package app.geom;

/** A way a router found for an edge; a {@link EdgeRouteState.RoutePoint} ties it to the port it ends at. */
interface Route {
}
