package graphml.edgelabel;

import graphml.io.input.DeserializationContext;
import graphml.io.input.DeserializationException;
import graphml.io.input.DeserializationHandler;

import org.w3c.dom.Node;

/** The shared resources of a document being read, by id; looked up in the parse context under its class. */
public interface ResourceResolver {

    /**
     * Keeps the element unread; resolve reads it when its id is first used.
     */
    void addResource(String id, Node node);

    /** The object that the resource of the id stands for, read by the handler (or the context) on first use. */
    Object resolve(String resourceId, DeserializationHandler handler, Class type, DeserializationContext context)
            throws DeserializationException;
}
