package graphml.io.input;

import app.base.Digraph;
import graphml.io.Listeners;

/** The state of one parse as GraphMLIOHandler sees it: d() its event listeners, e() the graph. */
public interface ParseContext {

    Listeners<ParseEventHandler> d();

    Digraph e();
}
