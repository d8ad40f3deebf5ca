package app.io.graphml.output;

import app.base.Edge;
import app.base.Node2;
import app.dragdrop.NodePort;
import graphml.io.output.ElementWriterContext;

import java.util.Collection;

/** The ports of a node and the ports at which an edge ends, as a write sees them; looked up under its class. */
public interface PortProvider {

    Collection getPorts(Node2 node, ElementWriterContext context);

    /**
     * Each end of an edge is asked separately, with the same write context.
     */
    NodePort getSourcePort(Edge edge, ElementWriterContext context);

    NodePort getTargetPort(Edge edge, ElementWriterContext context);
}
