package app.util;

/** Tells which nodes to take. */
public interface NodeFilter {

    /**
     * True to take the node.
     */
    boolean accept(Object node);
}
