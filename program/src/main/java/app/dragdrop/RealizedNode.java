package app.dragdrop;

import app.base.Node2;

/** A node of a graph view, which holds its node component. */
public class RealizedNode extends Node2 {
    NodeComponent realizer;

    public RealizedNode(GraphView graph, NodeComponent realizer) {
        super(graph);
        this.realizer = realizer;
        // The component points back to this node only after the node is built.
        realizer.setNode(this);
    }
}
