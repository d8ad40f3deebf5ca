package penalty;

import app.base.Node2;
import app.base.Provider;
import app.graph.LayoutGraph;
import app.graph.PortOption;
import app.graph.PortStyleSource;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The ports a node offers (its {@link PortStyleSource} under PortStyleSource.NODE_KEY), each usable
 * as many times as its entry allows; a port used up is blocked until it is unblocked.
 */
public class PortSet {
    private static final Map<Node2, PortSet> SETS = new WeakHashMap<>();

    private final PortStyleSource source;
    private final List ports = new ArrayList();
    private final Map<Object, Integer> capacity = new java.util.HashMap<>();
    private final Map<Object, Integer> used = new java.util.HashMap<>();
    private final Collection blocked = new LinkedHashSet();

    /** The node's port set, or null where it offers no ports. */
    public static PortSet of(Node2 node) {
        LayoutGraph graph = (LayoutGraph) node.getGraph();
        Provider styles = graph.getDataProvider(PortStyleSource.NODE_KEY);
        PortStyleSource source = styles == null ? null : (PortStyleSource) styles.get(node);
        synchronized (SETS) {
            if (source == null) {
                SETS.remove(node);
                return null;
            }
            PortSet set = SETS.get(node);
            if (set == null || set.source != source) {
                set = new PortSet(source);
                SETS.put(node, set);
            }
            return set;
        }
    }

    private PortSet(PortStyleSource source) {
        this.source = source;
        for (Iterator it = source.entries(); it.hasNext();) {
            PortStyleSource.PortStyleEntry entry = (PortStyleSource.PortStyleEntry) it.next();
            ports.add(entry.getStyle());
            capacity.put(entry.getStyle(), Math.max(1, entry.getPriority()));
        }
    }

    public List ports() { return ports; }

    public Collection blocked() { return blocked; }

    /** Uses the port once; it is blocked when used as often as it may be. */
    public void block(PortOption port) {
        int n = used.merge(port, 1, Integer::sum);
        if (n >= capacity.getOrDefault(port, 1)) blocked.add(port);
    }

    public void unblock(PortOption port) {
        Integer n = used.get(port);
        if (n == null) return;
        if (n <= 1) used.remove(port); else used.put(port, n - 1);
        blocked.remove(port);
    }
}
