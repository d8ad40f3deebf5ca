/*
 * Read-only record for one layout element: owning and parent node, index, key, and a kind code
 * from these constants.
 */
package app.layout.multipage;

import app.base.Node2;

public interface ElementInfo {
    public static final byte KIND_NODE = 0;
    public static final byte KIND_EDGE = 1;
    public static final byte KIND_LABEL = 2;
    public static final byte KIND_PORT = 3;
    public static final byte KIND_GROUP = 4;

    Node2 getOwnerNode();

    int getIndex();

    byte getKind();

    Object getKey();

    Node2 getParentNode();
}
