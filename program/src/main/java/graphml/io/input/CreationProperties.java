package graphml.io.input;

import java.util.HashMap;

/**
 * Properties for the node or edge about to be made, looked up in the context under this class
 * while its element is read; parse listeners fill them in before the object is made.
 */
public class CreationProperties extends HashMap<Object, Object> {
    /** The ports read for a node (a collection), and the ports at which an edge starts and ends. */
    public static final String NODE_PORTS = "y.io.graphml.input.CreationPropertyKeys.NODE_PORTS",
            SOURCE_PORT = "y.io.graphml.input.CreationPropertyKeys.SOURCE_PORT",
            TARGET_PORT = "y.io.graphml.input.CreationPropertyKeys.TARGET_PORT";
}
