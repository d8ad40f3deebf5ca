package app.util;

import app.algo.GraphCopier;

/** The factories that graph classes give for copying themselves. */
public final class GraphSupport {

    /**
     * No instances; the class only holds the nested interface.
     */
    private GraphSupport() {
    }

    /** Makes the graph, nodes and edges of a copy. */
    public interface Factory extends GraphCopier.CopyFactory {
    }
}
