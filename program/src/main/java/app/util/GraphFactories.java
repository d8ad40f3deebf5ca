package app.util;

import app.algo.GraphCopier;

/** The factories that view graphs give for copying themselves. */
public final class GraphFactories {

    /**
     * No instances; the class only holds the nested interface.
     */
    private GraphFactories() {
    }

    /** Makes the graph, nodes and edges of a copy of a view graph. */
    public interface Factory extends GraphCopier.CopyFactory {
    }
}
