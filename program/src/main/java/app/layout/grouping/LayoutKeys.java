package app.layout.grouping;

/**
 * Node data keys of the grouping stages, under the names their readers use. A grouped graph gives
 * each node an id, the id of the group node it lies in (none at the top) and whether it is a group
 * node; see {@link ConflictIndex}.
 */
public final class LayoutKeys {
    /**
     * Each key's text starts with its class name, as the keys of the other key classes do, so keys
     * from different classes stay apart.
     */
    public static final Object NODE_ID_KEY = "LayoutKeys.NODE_ID_KEY", PARENT_ID_KEY = "LayoutKeys.PARENT_ID_KEY",
            GROUP_KEY = "LayoutKeys.GROUP_KEY";
    /**
     * These names are the same object as NODE_ID_KEY, so data stored under any one of them is
     * found under all.
     */
    public static final Object NODE_ID = NODE_ID_KEY, ID_KEY = NODE_ID_KEY, NAME = NODE_ID_KEY;
    /**
     * These are aliases of PARENT_ID_KEY, PARTNER_KEY among them: all of them read the parent id.
     */
    public static final Object PARENT_NODE_ID = PARENT_ID_KEY, PARENT = PARENT_ID_KEY, PARTNER_KEY = PARENT_ID_KEY;
    /**
     * Aliases of GROUP_KEY, the boolean that marks a group node.
     */
    public static final Object GROUP = GROUP_KEY, GROUP_NODE = GROUP_KEY;
    /** The least size of a group node's box, a NodeLabelData. */
    public static final Object MINIMUM_SIZE = "LayoutKeys.MINIMUM_SIZE", NODE_LABEL_KEY = MINIMUM_SIZE;
    /** The room a group node keeps between its border and its members, an EdgeLabelData. */
    public static final Object GROUP_INSETS_KEY = "LayoutKeys.GROUP_INSETS_KEY", GROUP_INSETS = GROUP_INSETS_KEY,
            EDGE_LABEL_KEY = GROUP_INSETS_KEY, NODE_SIZE = GROUP_INSETS_KEY;
    /** The nodes that the grouping stages keep where they are, those whose edges count between groups, and the edges' routing marks. */
    public static final Object FIXED_NODES_KEY = "LayoutKeys.FIXED_NODES_KEY", INTER_EDGES_KEY = "LayoutKeys.INTER_EDGES_KEY",
            EDGE_ROUTING_KEY = "LayoutKeys.EDGE_ROUTING_KEY";

    /** The text of each node's label, for describing layers; and what tells the nodes that stand for groups (a boolean). */
    public static final Object LABEL_TEXT = "LayoutKeys.LABEL_TEXT", VIRTUAL_FILTER = "LayoutKeys.VIRTUAL_FILTER";

    /** Node data: the node that a node stands for (a bus router's terminals map to their nodes). */
    public static final Object NODE_MAPPING_KEY = "LayoutKeys.NODE_MAPPING_KEY";

    /**
     * Of the partition layout: the nodes it keeps out of its core (excluded, a boolean), each
     * node's closest enclosing group whose cell does not span (saved nodes), and the node that
     * stands for a group there (mirror).
     */
    public static final Object excludedKey = "LayoutKeys.excludedKey", savedNodesKey = "LayoutKeys.savedNodesKey",
            mirrorKey = "LayoutKeys.mirrorKey";

    /**
     * Holds constants only; it is never made.
     */
    private LayoutKeys() {
    }
}
