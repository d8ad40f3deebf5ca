package graphml.io.output;

import app.base.Digraph;

/** The state of one write as GraphMLIOHandler sees it: e() the output, f() the graph. */
public interface WriteContext {

    XmlOutput e();

    Digraph f();
}
