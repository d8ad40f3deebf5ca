package graphml.io.input;

import java.util.HashMap;

/**
 * Properties for the node or edge about to be made, looked up in the context under this class
 * while its element is read; parse listeners fill them in before the object is made.
 */
public class f extends HashMap<Object, Object> {
}
