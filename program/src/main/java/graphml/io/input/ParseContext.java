package graphml.io.input;

import app.base.Digraph;
import graphml.io.Listeners;

/** The state of one parse as GraphMLIOHandler sees it: getListeners() its event listeners, getGraph() the graph. */
public interface ParseContext {

    Listeners<ParseEventHandler> getListeners();

    /**
     * The one graph that nested graphs are read into as well.
     */
    Digraph getGraph();
}
