package app.layout.hier;

import app.base.Edge;
import app.graph.LabelSelection;

/** What the router hands on about routes. */
interface Route {
    /** Takes the side an edge end is given: at the source (atSource) or at the target. */
    interface RouteSink {
        /**
         * atSource false means the side is for the edge's target end.
         */
        void put(Edge edge, boolean atSource, LabelSelection side);
    }
}
