package app.graph;

/** A layouter that wraps another one, its core: it works on the graph before and after the core runs. */
public interface LayoutStage extends LabelLayouter {

    LabelLayouter getCoreLayouter();

    void setCoreLayouter(LabelLayouter core);
}
