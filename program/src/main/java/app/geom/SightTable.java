package app.geom;

import java.util.HashMap;

/** Maps sights to the nodes the router keeps for them. */
public class SightTable extends HashMap<Object, Object> {
}
