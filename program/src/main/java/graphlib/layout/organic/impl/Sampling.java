package graphlib.layout.organic.impl;

import app.base.Node2;
import app.base.NodeCursor;
import app.graph.LayoutGraph;

/** Looks at a running layout from outside: one step at a time, or how crowded a point is. */
public final class Sampling {

    private Sampling() {
    }

    /** Runs single steps of the engine's run on the graph it was made for; on another graph it does nothing. */
    public static class Stepper {
        private final LayoutEngine engine;
        private final LayoutGraph graph;

        public Stepper(LayoutEngine engine, LayoutGraph graph) {
            this.engine = engine;
            this.graph = graph;
        }

        public void step() {
            // The check keeps a stepper from driving a run that belongs to another graph or has
            // ended.
            if (engine.isRunning() && engine.graph() == graph) {
                engine.step();
            }
        }
    }

    /**
     * How crowded a point is in the running layout: each node of the graph adds its weight times
     * L² / (d² + L²), d its center's distance to the point and L the preferred edge length. A node
     * at the point adds its whole weight; one L away, half of it.
     */
    public static class Sampler {
        private final LayoutEngine engine;
        private final LayoutGraph graph;

        public Sampler(LayoutEngine engine, LayoutGraph graph) {
            this.engine = engine;
            this.graph = graph;
        }

        public double sample(double x, double y) {
            // Example: L = 40 and a node of weight 2 at distance 40 add 2 · 1600 / (1600 + 1600) =
            // 1.
            double l2 = engine.preferredLength() * engine.preferredLength();
            double sum = 0;
            // The sum runs while holding the engine's lock, so it does not interleave with other
            // code that holds that lock.
            synchronized (engine) {
                for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
                    Node2 v = nc.node();
                    NodeState n = engine.getNodeState(v);
                    // A graph node without a state in the engine adds nothing.
                    if (n != null) {
                        double dx = n.x - x, dy = n.y - y;
                        sum += n.weight * l2 / (dx * dx + dy * dy + l2);
                    }
                }
            }
            return sum;
        }
    }
}
