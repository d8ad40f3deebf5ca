package app.base;

/** A change of a graph, as its listeners get it: the graph, what happened, and the element. */
public class UndoEdit {
    /**
     * The codes that getType() returns. The PRE_ and POST_ codes have no element, as getData's
     * comment says.
     */
    public static final byte NODE_CREATION = 0, EDGE_CREATION = 1, NODE_REMOVAL = 2, EDGE_REMOVAL = 3,
        NODE_REINSERTION = 4, EDGE_REINSERTION = 5, PRE_EDGE_CHANGE = 6, POST_EDGE_CHANGE = 7,
        PRE_EVENT = 8, POST_EVENT = 9;

    private final Object graph;
    private final byte type;
    private final Object data;

    public UndoEdit(Object graph, byte type, Object data) {
        this.graph = graph;
        this.type = type;
        this.data = data;
    }

    public Object getGraph() { return graph; }

    public byte getType() { return type; }

    /** The node or edge the change is about; null for PRE_EVENT and POST_EVENT. */
    public Object getData() { return data; }

    /**
     * The type is printed as its number, not its name.
     */
    public String toString() { return "UndoEdit[" + type + ", " + data + "]"; }
}
