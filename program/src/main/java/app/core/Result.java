package app.core;

import app.graph.GraphLayout;

/** A layout computed on a working copy of a graph, written back to the graph by {@link #apply}. */
public class Result {

    /**
     * Holds the working copy, not the graph it was made from.
     */
    private final GraphLayout layout;

    private final long millis;

    public Result(GraphLayout layout, long millis) {
        this.layout = layout;
        this.millis = millis;
    }

    public GraphLayout getLayout() {
        return layout;
    }

    /** How long the computation took, in milliseconds. */
    public long getMillis() {
        return millis;
    }

    /**
     * Writes the layout computed on the copy back to the graph the copy was made from.
     */
    public void apply() {
        layout.applyLayout();
    }
}
