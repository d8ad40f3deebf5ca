package app.graph;

import app.algo.LayeringUtils;
import app.base.NodeIntMap;
import app.util.LayerBuilder;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

/**
 * A layouter made of a core, which subclasses give in {@link #canLayout} and {@link #doLayout},
 * and of the parts around it. From the outside in: the appended stages, each wrapping what was
 * there before; the label layouter, which runs after the rest when it is enabled; placement,
 * which lays out each connected component on its own and puts the components side by side, left
 * to right; and the layout stage, which moves the finished drawing back so its upper left corner
 * lies where the graph's was before.
 */
public abstract class AbstractLayouter implements LabelLayouter {
    /** The gap between components that placement leaves. */
    private static final double COMPONENT_GAP = 20;

    private final List<LayoutStage> stages = new ArrayList<>();
    private LabelLayouter labelLayouter;
    private boolean labelLayouterEnabled;
    private boolean placementEnabled = true;
    private boolean layoutStageEnabled = true;
    /** Whether the subclass treats edges as directed. */
    protected boolean directed;

    /** True when the core can lay out the graph. */
    protected abstract boolean canLayout(LayoutGraph graph);

    /** The core layout. */
    protected abstract void doLayout(LayoutGraph graph);

    public boolean accepts(LayoutGraph graph) {
        for (LayoutStage s : stages) if (!s.accepts(graph)) return false;
        return canLayout(graph);
    }

    public void layoutGraph(LayoutGraph graph) {
        LabelLayouter chain = new LabelLayouter() {
            public boolean accepts(LayoutGraph g) { return canLayout(g); }

            public void layoutGraph(LayoutGraph g) { layoutParts(g); }
        };
        for (LayoutStage s : stages) {
            LabelLayouter core = s.getCoreLayouter();
            s.setCoreLayouter(chain);
            chain = new Restoring(s, core);
        }
        chain.layoutGraph(graph);
        if (labelLayouterEnabled && labelLayouter != null) labelLayouter.layoutGraph(graph);
    }

    /** Runs a stage with this layouter as its core and gives the stage its own core back after. */
    private static final class Restoring implements LabelLayouter {
        private final LayoutStage stage;
        private final LabelLayouter core;

        Restoring(LayoutStage stage, LabelLayouter core) {
            this.stage = stage;
            this.core = core;
        }

        public boolean accepts(LayoutGraph g) { return stage.accepts(g); }

        public void layoutGraph(LayoutGraph g) {
            try {
                stage.layoutGraph(g);
            } finally {
                stage.setCoreLayouter(core);
            }
        }
    }

    private void layoutParts(LayoutGraph graph) {
        Rectangle before = graph.getBounds();
        if (!placementEnabled || graph.nodeCount() < 2) {
            doLayout(graph);
        } else {
            NodeIntMap component = graph.createNodeMap();
            int count = LayeringUtils.partition(graph, component);
            if (count < 2) {
                doLayout(graph);
            } else {
                LayerBuilder parts = new LayerBuilder(graph, component);
                double x = 0;
                try {
                    for (int i = 0; i < count; i++) {
                        parts.select(i);
                        doLayout(graph);
                        Rectangle r = graph.getBounds();
                        BoundsValidator.moveNodes(graph, graph.nodes(), x - r.x, -r.y);
                        x += r.width + COMPONENT_GAP;
                    }
                } finally {
                    parts.unhideAll();
                }
            }
            graph.disposeNodeMap(component);
        }
        if (layoutStageEnabled && before.width >= 0) {
            Rectangle after = graph.getBounds();
            BoundsValidator.moveNodes(graph, graph.nodes(), before.x - after.x, before.y - after.y);
        }
    }

    /** Adds a stage around the layouter as it is so far. */
    public void appendStage(LayoutStage stage) { stages.add(stage); }

    public void removeStage(LayoutStage stage) { stages.remove(stage); }

    public void setLabelLayouter(LabelLayouter labelLayouter) { this.labelLayouter = labelLayouter; }

    public LabelLayouter getLabelLayouter() { return labelLayouter; }

    public void setLabelLayouterEnabled(boolean enabled) { labelLayouterEnabled = enabled; }

    public void setPlacementEnabled(boolean enabled) { placementEnabled = enabled; }

    public boolean isPlacementEnabled() { return placementEnabled; }

    public void setLayoutStageEnabled(boolean enabled) { layoutStageEnabled = enabled; }

    public void setDirected(boolean directed) { this.directed = directed; }

    /** The model that places the edge labels this layouter makes, unless they come with one. */
    private LabelModel defaultLabelModel;

    public void setDefaultLabelModel(LabelModel model) { defaultLabelModel = model; }

    public LabelModel getDefaultLabelModel() { return defaultLabelModel; }
}
