package graphml.io.output;

import app.base.Digraph;

/** The state of one write as GraphMLIOHandler sees it: getOutput() the output, getGraph() the graph. */
public interface WriteContext {

    XmlOutput getOutput();

    /**
     * The graph whose nodes and edges the write walks.
     */
    Digraph getGraph();
}
