package graphlib.layout.organic.impl;

import app.graph.LayoutGraph;

/** The seed of the start positions and the preferred edge length (the room between the boxes of an edge's ends), given to the engine at each run. */
public class LayoutSettings implements Stage {
    private long seed;
    private double spacing = 40;

    public LayoutSettings() {
    }

    public long getSeed() { return seed; }

    public void setSeed(long seed) { this.seed = seed; }

    public double getSpacing() { return spacing; }

    public void setSpacing(double spacing) { this.spacing = spacing; }

    public void beforeLayout(LayoutEngine engine, LayoutGraph graph) {
        // Both values are handed over on every run, so a setter call between runs takes effect on
        // the next run.
        engine.configure(seed, spacing);
    }

    public void afterLayout(LayoutEngine engine, LayoutGraph graph) {
    }
}
