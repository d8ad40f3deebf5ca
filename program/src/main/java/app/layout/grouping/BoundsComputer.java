package app.layout.grouping;

import app.base.Node2;
import app.base.NodeList2;
import app.graph.BoundsValidator;
import app.graph.LayoutGraph;

import java.awt.geom.Rectangle2D;

/** Gives a group the smallest box that holds its members' boxes; a group without members keeps its own. */
public class BoundsComputer implements BoundsCalculator {

    public Rectangle2D computeBounds(LayoutGraph graph, Node2 group, NodeList2 members) {
        // With no members there is nothing to enclose, so the group's current box comes back as a
        // new rectangle.
        return members.isEmpty()
                ? new Rectangle2D.Double(graph.getX(group), graph.getY(group), graph.getWidth(group), graph.getHeight(group))
                : BoundsValidator.getBounds(graph, members.nodes());
    }
}
