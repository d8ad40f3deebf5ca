package app.graph;

/**
 * A layout stage: subclasses do their work in {@link #layoutGraph} and run the core layouter,
 * if there is one, through {@link #layoutCore} where it belongs in their work. Without a core a
 * stage works alone: it accepts every graph the stage itself accepts and its core step does
 * nothing.
 */
public abstract class AbstractLabelLayouter implements LayoutStage {
    private LabelLayouter core;

    protected AbstractLabelLayouter() {
    }

    protected AbstractLabelLayouter(LabelLayouter core) {
        this.core = core;
    }

    public LabelLayouter getCoreLayouter() { return core; }

    public void setCoreLayouter(LabelLayouter core) { this.core = core; }

    public LabelLayouter getLayouter() { return getCoreLayouter(); }

    public void setLayouter(LabelLayouter core) { setCoreLayouter(core); }

    public LabelLayouter getDelegate() { return getCoreLayouter(); }

    public LabelLayouter getCore() { return getCoreLayouter(); }

    /** True when there is no core or the core accepts the graph. */
    protected boolean acceptsCore(LayoutGraph graph) {
        LabelLayouter c = getCoreLayouter();
        return c == null || c.accepts(graph);
    }

    protected boolean coreAccepts(LayoutGraph graph) { return acceptsCore(graph); }

    protected boolean isFeasibleCore(LayoutGraph graph) { return acceptsCore(graph); }

    /** Runs the core on the graph, if there is one. */
    protected void layoutCore(LayoutGraph graph) {
        LabelLayouter c = getCoreLayouter();
        if (c != null) c.layoutGraph(graph);
    }

    protected void doLayoutCore(LayoutGraph graph) { layoutCore(graph); }

    protected void applyDelegateLayout(LayoutGraph graph) { layoutCore(graph); }

    protected void refineCore(LayoutGraph graph) { layoutCore(graph); }
}
