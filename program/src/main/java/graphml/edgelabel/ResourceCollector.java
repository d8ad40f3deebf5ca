package graphml.edgelabel;

import graphml.io.output.ElementWriterContext;
import graphml.io.output.GraphMLWriter;
import graphml.io.output.ObjectSerializer;
import graphml.io.output.SerializationException;

import java.util.Collection;

/**
 * The objects that a write puts into the shared resources block, each under an id; looked up in
 * the write context under its class.
 */
public interface ResourceCollector {

    /**
     * Returns the entry whose id refers to the object in the document.
     */
    ResourceRecordView register(Object object, ObjectSerializer handler);

    ResourceRecordView register(Object object, ObjectSerializer handler, String type);

    Collection getEntries();

    boolean isRegistered(Object object);

    void writeResources(ElementWriterContext context, GraphMLWriter writer) throws SerializationException;
}
