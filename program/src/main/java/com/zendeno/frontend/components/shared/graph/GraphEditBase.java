package com.zendeno.frontend.components.shared.graph;

import app.base.Node2;
import app.dragdrop.GraphView;
import app.dragdrop.NodeComponent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.undo.AbstractUndoableEdit;

/**
 * One change of a {@link GraphPanel}'s graph, a step that can be undone and redone: the nodes (by
 * their keys, K) and the edges (by the subclass's edge data, E) that it added and removed, the
 * states that the nodes it touched had before ({@link GraphPanel.NodeSnapshot}), and the object in
 * focus afterwards. The change is made on the graph first and recorded as it goes; undo and redo
 * replay it through {@link #applyChanges}, which the panel's subclass implements on its own data.
 */
@SuppressWarnings("serial")
public abstract class GraphEditBase<K, E> extends AbstractUndoableEdit {
    private final List<K> addedNodes = new ArrayList<K>();
    private final List<K> removedNodes = new ArrayList<K>();
    private final List<E> addedEdges = new ArrayList<E>();
    private final List<E> removedEdges = new ArrayList<E>();
    /**
     * Keeps the order in which nodes were first recorded; this map goes to applyChanges on undo.
     */
    private final Map<Object, GraphPanel.NodeSnapshot> snapshots = new LinkedHashMap<Object, GraphPanel.NodeSnapshot>();
    /**
     * Each recorded key with its component, until finish; the keys also make a second record of
     * the same node a no-op.
     */
    private final Map<Object, NodeComponent> recordedItems = new HashMap<Object, NodeComponent>();
    /**
     * The states the nodes had before the last undo, for redo; null until the first undo.
     */
    private Map<Object, GraphPanel.NodeSnapshot> redoSnapshots;

    /** The object that the change brings into focus, null for none. */
    protected K focusObject;

    /** The key under which the change records a node of the graph. */
    protected abstract K keyOf(Node2 node);

    /**
     * Changes the graph: shows the nodes and edges of the first two lists, removes those of the
     * other two, and gives the nodes the snapshots (by key; null for none). Returns the snapshots
     * that those nodes had before, so that the change can be made in the other direction.
     */
    protected abstract Map<Object, GraphPanel.NodeSnapshot> applyChanges(List<K> visibleNodes, List<K> invisibleNodes,
                                                                         List<E> visibleEdges, List<E> invisibleEdges,
                                                                         Map<Object, GraphPanel.NodeSnapshot> snapshots);

    public void setFocusObject(K focusObject) {
        this.focusObject = focusObject;
    }

    /** A node that the change added. */
    public void recordAdded(K key) {
        addedNodes.add(key);
    }

    /** An edge that the change added. */
    public void recordAddition(E edge) {
        addedEdges.add(edge);
    }

    /** An edge that the change removed; one that it added itself is simply forgotten. */
    public void recordRemoval(E edge) {
        // Removing an edge that the same change added cancels both, so neither undo nor redo
        // touches that edge.
        if (!addedEdges.remove(edge))
            removedEdges.add(edge);
    }

    /**
     * Records the state of a node (given as itself or by its key) before the change touches it; the
     * first state recorded counts. A recorded node that is gone from the graph once the change is
     * installed was removed by it.
     */
    @SuppressWarnings("unchecked")
    public void recordNode(Object node, NodeComponent item) {
        // A node is reduced to its key; any other object is taken as the key itself. A null key is
        // not recorded.
        Object key = node instanceof Node2 ? keyOf((Node2) node) : node;
        if (key == null || recordedItems.containsKey(key))
            return;
        recordedItems.put(key, item);
        // Only a NodeItem has a snapshot; any other component is recorded only so that finish can
        // detect its removal.
        if (item instanceof GraphPanel.NodeItem)
            snapshots.put(key, ((GraphPanel.NodeItem) item).snapshot());
    }

    /** Called when the panel installs the change: the recorded nodes no longer in the graph were removed. */
    @SuppressWarnings("unchecked")
    void finish(GraphView graph) {
        for (Map.Entry<Object, NodeComponent> entry : recordedItems.entrySet()) {
            Node2 node = entry.getValue().getNode();
            // A node without a graph node, or one no longer in the graph, counts as removed,
            // unless this change added it; then the two cancel out, as they do for edges.
            if ((node == null || !graph.contains(node)) && !addedNodes.remove(entry.getKey()))
                removedNodes.add((K) entry.getKey());
        }
        // Cleared so that finishing a second time adds no removals twice.
        recordedItems.clear();
    }

    public boolean isEmpty() {
        // recordedItems is not checked, because finish has already moved what it held into the
        // lists.
        return addedNodes.isEmpty() && removedNodes.isEmpty() && addedEdges.isEmpty() && removedEdges.isEmpty()
                && snapshots.isEmpty();
    }

    @Override
    public void undo() {
        // super.undo and super.redo throw when the edit is not in the right state, before the
        // graph is touched.
        super.undo();
        // Runs the change backwards: removed items are shown again and added ones hidden. The
        // states the nodes had are kept for redo.
        redoSnapshots = applyChanges(removedNodes, addedNodes, removedEdges, addedEdges, snapshots);
    }

    @Override
    public void redo() {
        super.redo();
        applyChanges(addedNodes, removedNodes, addedEdges, removedEdges, redoSnapshots);
    }
}
