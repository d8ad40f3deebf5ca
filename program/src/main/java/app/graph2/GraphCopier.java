package app.graph2;

import app.base.Digraph;

/**
 * Tells the long loops of a layout whether to stop early. Nothing asks a layout to stop, so the
 * loops run to their end.
 */
public final class GraphCopier {
    /**
     * It holds no state, so one instance serves every graph.
     */
    private static final GraphCopier NONE = new GraphCopier();

    private GraphCopier() {
    }

    /**
     * The graph is not read, and every caller gets the same instance.
     */
    public static GraphCopier of(Digraph graph) { return NONE; }

    public static GraphCopier forGraph(Digraph graph) { return NONE; }

    public boolean isStopRequested() { return false; }

    /** Counts a step of the loop; true if the loop is to stop. */
    public boolean tick() { return false; }
}
