package app.geom;

import java.util.HashMap;

/** Maps the segments of edge paths to the sights they run in. */
public class SegmentTable extends HashMap<Object, Object> {
}
