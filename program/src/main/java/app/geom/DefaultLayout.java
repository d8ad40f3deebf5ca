package app.geom;

/**
 * The orthogonal edge router that routes the edges the edge data under {@link #AFFECTED_EDGES_KEY}
 * marks, around the other nodes' boxes.
 */
public class DefaultLayout extends OrthogonalEdgeRouter {
    /** Edge data: true for the edges to route. */
    public static final Object AFFECTED_EDGES_KEY = "DefaultLayout.AFFECTED_EDGES_KEY";

    /**
     * With the selected scope and this key, only edges whose data under the key is true are
     * routed.
     */
    public DefaultLayout() {
        setScope(SCOPE_SELECTED);
        setSelectionKey(AFFECTED_EDGES_KEY);
    }
}
