package penalty;

import app.base.Edge;
import app.graph.LayoutGraph;
import app.layout.grouping.ConflictIndex;

import java.util.HashMap;
import java.util.Map;

/**
 * The context of a routing run: the graph, its settings ({@link Flags}), the group index and one
 * {@link ConnectorRouter} (the port candidates) per routed edge.
 */
public class ChartContext {
    private final LayoutGraph graph;
    private final Flags flags;
    private ConflictIndex index;
    private final Map routers = new HashMap();

    public ChartContext(LayoutGraph graph, Flags flags) {
        this.graph = graph;
        this.flags = flags;
    }

    public LayoutGraph getGraph() { return graph; }

    /** The graph whose node boxes the penalties read. */
    public LayoutGraph getLayer() { return graph; }

    public LayoutGraph getLayout() { return graph; }

    public Flags getFlags() { return flags; }

    public Flags getConfig() { return flags; }

    public Flags.Options getOptions() { return flags.getOptions(); }

    /** The group hierarchy of the graph, read when first asked for. */
    public ConflictIndex getConflictIndex() {
        if (index == null) {
            index = new ConflictIndex(graph);
        }
        return index;
    }

    public ConflictIndex getIndex() { return getConflictIndex(); }

    /** The port candidates of the edge of the given key, made once per edge. */
    public ConnectorRouter routerFor(NodeKey key) {
        Edge edge = key.getEdge();
        ConnectorRouter router = (ConnectorRouter) routers.get(edge);
        if (router == null) {
            router = new ConnectorRouter(edge);
            routers.put(edge, router);
        }
        return router;
    }

    public ConnectorRouter getRouter(NodeKey key) { return routerFor(key); }
}
