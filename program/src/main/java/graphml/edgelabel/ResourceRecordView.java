package graphml.edgelabel;

import graphml.io.output.ObjectSerializer;

/** An object registered as a shared resource: its id, type, and the handler that writes it (null: the context does). */
public interface ResourceRecordView {

    /**
     * Used wherever the object is referred to instead of being written inline.
     */
    String getId();

    String getType();

    ObjectSerializer getHandler();

    Object getObject();
}
