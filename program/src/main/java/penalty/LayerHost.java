/*
 * Wraps a LayerModel as a layer bound to a ChartContext, keeps a NodeEntry for each added node,
 * and passes model events on to registered observers. attach stores the context, measures the
 * widest edge style, subscribes to the model when it reports events, binds LayerListener observers
 * and lays out the entries inside the graph bounds. detach reverses these steps and clears all
 * state. Queries go straight to the model. onPaint, computeBounds and computeMaxExtent read the
 * context, so they need a prior attach.
 */
package penalty;

import app.graph.BoundsValidator;
import app.graph.LayoutGraph;
import app.geom.Rect;
import app.base.Digraph;
import app.base.Edge;
import app.base.EdgeCursor;
import app.base.EdgeList;
import app.base.Node2;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class LayerHost implements Layer, LayerAware, LayerAware.LayerObserver {

    /**
     * Padding added on every side of the content bounds in computeBounds.
     */
    static final double MARGIN = 100;

    private final LayerModel model;
    /**
     * Observers in registration order. Events reach them in reverse order, and only the
     * LayerListener ones are bound to and unbound from the context.
     */
    private final List listeners;

    /**
     * Maps each node object to its NodeEntry for getConnectedEdges and getEntry. entries holds the
     * same records in insertion order for layout and bounds.
     */
    private final HashMap nodeEntries;

    private final ArrayList entries;

    private ChartContext context;
    /**
     * Width of the widest edge style in the graph, computed once per attach and passed to every
     * paint event.
     */
    private double maxExtent;

    public LayerHost(LayerModel model) {
        this.model = model;
        this.entries = new ArrayList();
        this.listeners = new ArrayList();
        this.nodeEntries = new HashMap();
    }

    protected LayerModel getModel() {
        return model;
    }

    public void addListener(LayerObserver listener) {
        listeners.add(listener);
    }

    public void removeListener(LayerObserver listener) {
        listeners.remove(listener);
    }

    public void attach(ChartContext context) {
        // The context must be set first, because computeMaxExtent and computeBounds both read it.
        this.context = context;
        this.maxExtent = computeMaxExtent();
        if (model instanceof LayerAware) {
            ((LayerAware)model).addListener(this);
        }
        for (int i = 0; i < listeners.size(); i++) {
            if (listeners.get(i) instanceof LayerListener) {
                ((LayerListener)listeners.get(i)).attachTo(context, this);
            }
        }
        // Layout uses the entries present now, so entries added after attach are not laid out by
        // this call.
        Rect bounds = computeBounds(context.getGraph(), entries);
        model.applyLayout(entries, bounds);
    }

    /**
     * Starts from the bounds of all graph nodes and the edges the flags do not exclude, grows them
     * to cover each entry rectangle, then pads by MARGIN. For example, x 0, y 0, 50 by 20 becomes
     * x -100, y -100, 250 by 220.
     */
    Rect computeBounds(LayoutGraph g, List entries2) {
        EdgeCursor edges = g.edges();
        EdgeList fixedEdges = new EdgeList();
        Flags flags = context.getFlags();
        while(edges.ok()) {
            Edge edge = edges.edge();
            if (! flags.isExcluded(edge, (Digraph) g)) {
                fixedEdges.add(edge);
            }
            edges.next();
        }
        Rectangle2D bounds = BoundsValidator.getBounds(g, g.nodes(), fixedEdges.edges());
        for (Iterator it = entries2.iterator(); it.hasNext(); ) {
            Rect r = ((NodeEntry)it.next()).getBounds();
            Rectangle2D.union(bounds, new Rectangle2D.Double(r.getX(), r.getY(), r.getWidth(), r.getHeight()), bounds);
        }
        return new Rect(bounds.getX() - MARGIN, bounds.getY() - MARGIN, 
                        bounds.getWidth() + 2 * MARGIN, bounds.getHeight() + 2 * MARGIN);
    }

    public List findNodes(LapData laps) {
        return model.findNodes(laps);
    }

    /**
     * Keeps only the entry values that are Node2 instances, in query order. A null or empty query
     * gives a new empty list, not null.
     */
    public List findNodeObjects(LapData laps) {
        List nodes = model.queryNodes(laps);
        ArrayList scheduleNodes = new ArrayList();
        if (nodes != null && ! nodes.isEmpty()) {
            for (Iterator it = nodes.iterator(); it.hasNext(); ) {
                NodeEntry e = (NodeEntry)it.next();
                if (e.getValue() instanceof Node2) {
                    scheduleNodes.add(e.getValue());
                }
            }
        }
        return scheduleNodes;
    }

    public List findAll(LapData laps) {
        return model.queryNodes(laps);
    }

    /**
     * Works only for nodes registered through addEntry. Any other node raises
     * IllegalArgumentException instead of returning an empty list.
     */
    public List getConnectedEdges(Node2 node) {
        NodeEntry nodeEntry = (NodeEntry)nodeEntries.get(node);
        if (nodeEntry != null) {
            return model.getConnectedEdges(nodeEntry);
        } else {
            throw new IllegalArgumentException("Unknown node");
        }
    }

    public List findInBounds(Rect b) {
        return model.findInBounds(b);
    }

    public Rect getBounds() {
        return model.getBounds();
    }

    public void detach() {
        // Listeners are unbound before the model subscription is dropped and the entries and model
        // contents are cleared.
        for (int i = 0; i < listeners.size(); i++) {
            if (listeners.get(i) instanceof LayerListener) {
                ((LayerListener)listeners.get(i)).detachFrom();
            }
        }
        if (model instanceof LayerAware) {
            ((LayerAware)model).removeListener(this);
        }
        this.context = null;
        nodeEntries.clear();
        entries.clear();
        model.clear();
    }

    public void onAdded(final LapData laps, final List buoys) {
        // Forwards the event to each observer, last registered first.
        for (int i = listeners.size() - 1; i >= 0; i--) {
            ((LayerObserver)listeners.get(i)).onAdded(laps, buoys);
        }
    }
    
    public void onRemoved(final LapData laps) {
        for (int i = listeners.size() - 1; i >= 0; i--) {
            ((LayerObserver)listeners.get(i)).onRemoved(laps);
        }
    }

    public void onPaint(final LapData laps) {
        // The paint event carrying maxExtent and the flag options is set on the lap data before
        // any observer runs, so every observer reads the same event.
        laps.setPaintEvent(new LayerPaintEvent(laps, maxExtent, context.getFlags().getOptions()));
        for (int i = listeners.size() - 1; i >= 0; i--) {
            ((LayerObserver)listeners.get(i)).onPaint(laps);
        }
    }

    private double computeMaxExtent() {
        double extent = 0;
        Flags flags = context.getFlags();
        // Starts at zero, so a graph without edges gives an extent of 0.
        for (EdgeCursor edges = context.getGraph().getEdgeSet().edges(); edges.ok(); edges.next()) {
            extent = Math.max(extent, flags.getEdgeStyle(edges.edge()).getWidth());
        }
        return extent;
    }

    public NodeEntry addEntry(Rect rect, Object node) {
        // A node added twice replaces its map entry but leaves both records in entries, so both
        // take part in layout and bounds.
        NodeEntry entry = new NodeEntry(rect, node);
        nodeEntries.put(node, entry);
        entries.add(entry);
        return entry;
    }

    public NodeEntry getEntry(Object node) {
        return (NodeEntry)nodeEntries.get(node);
    }

}
