package graphlib.layout.organic.impl;

import app.graph.LayoutGraph;

import java.awt.geom.Rectangle2D;
import java.util.List;
import java.util.Random;

/**
 * Gives the nodes their start positions: random ones from the engine's seed, inside the placement
 * restrictions' area if there is one, else in a square that grows with the node count. An
 * incremental engine keeps the positions the graph gave.
 */
public class NodePlacer implements Stage {

    public NodePlacer() {
    }

    public void beforeLayout(LayoutEngine engine, LayoutGraph graph) {
        // An incremental run keeps the positions the graph gave, so no random start is drawn.
        if (engine.isIncremental()) {
            return;
        }
        List<NodeState> nodes = engine.nodes();
        Rectangle2D area = engine.placementArea();
        if (area == null) {
            // The +1 keeps the side above zero for an empty graph. With length 40 and 8 nodes: 40
            // · 3 · 2 = 240, a square from -120 to 120.
            double side = engine.preferredLength() * Math.sqrt(nodes.size() + 1) * 2;
            area = new Rectangle2D.Double(-side / 2, -side / 2, side, side);
        }
        Random random = engine.random();
        for (NodeState n : nodes) {
            // The values set here are centers, so a box near the border may reach past the area.
            n.x = area.getX() + random.nextDouble() * area.getWidth();
            n.y = area.getY() + random.nextDouble() * area.getHeight();
        }
    }

    public void afterLayout(LayoutEngine engine, LayoutGraph graph) {
    }
}
