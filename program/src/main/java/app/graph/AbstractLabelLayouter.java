package app.graph;

/**
 * A layout stage: subclasses do their work in {@link #layoutGraph} and run the core layouter,
 * if there is one, through {@link #layoutCore} where it belongs in their work. Without a core a
 * stage works alone: it accepts every graph the stage itself accepts and its core step does
 * nothing. The core is kept apart from {@link #getCoreLayouter}, which a subclass may give
 * another meaning (FixedGroupLayoutStage's is the router of the edges between groups).
 */
public abstract class AbstractLabelLayouter implements LayoutStage {
    /**
     * May be null. Then acceptsCore is true and layoutCore does nothing.
     */
    private LabelLayouter core;

    protected AbstractLabelLayouter() {
    }

    protected AbstractLabelLayouter(LabelLayouter core) {
        this.core = core;
    }

    /**
     * The getters and setters below read and write this same field. acceptsCore and layoutCore use
     * the field, not getCoreLayouter, so overriding that getter never changes which layouter runs.
     */
    public LabelLayouter getCoreLayouter() { return core; }

    public void setCoreLayouter(LabelLayouter core) { this.core = core; }

    public LabelLayouter getLayouter() { return core; }

    public void setLayouter(LabelLayouter core) { this.core = core; }

    public LabelLayouter getDelegate() { return core; }

    public LabelLayouter getCore() { return core; }

    /** True when there is no core or the core accepts the graph. */
    protected boolean acceptsCore(LayoutGraph graph) {
        return core == null || core.accepts(graph);
    }

    /**
     * These aliases forward to acceptsCore and layoutCore. Overriding an alias does not change the
     * method it forwards to.
     */
    protected boolean coreAccepts(LayoutGraph graph) { return acceptsCore(graph); }

    protected boolean isFeasibleCore(LayoutGraph graph) { return acceptsCore(graph); }

    /** Runs the core on the graph, if there is one. */
    protected void layoutCore(LayoutGraph graph) {
        if (core != null) core.layoutGraph(graph);
    }

    protected void doLayoutCore(LayoutGraph graph) { layoutCore(graph); }

    protected void applyDelegateLayout(LayoutGraph graph) { layoutCore(graph); }

    protected void refineCore(LayoutGraph graph) { layoutCore(graph); }
}
