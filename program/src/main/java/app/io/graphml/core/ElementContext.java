package app.io.graphml.core;

import graphml.io.input.DeserializationContext;

import org.w3c.dom.Node;

/** A request to read the object that a DOM node stands for, in a parse context. */
public interface ElementContext {

    Node getNode();

    DeserializationContext getContext();

    /**
     * The reader hands back here the object it built for the node.
     */
    void setResult(Object result);
}
