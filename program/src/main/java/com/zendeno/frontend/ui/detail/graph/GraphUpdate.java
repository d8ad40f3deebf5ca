package com.zendeno.frontend.ui.detail.graph;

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
 * One change of a graph panel's graph, a step of its back and forward navigation: the nodes (by
 * their keys) and the edge data added and removed, the states that nodes had before the change,
 * and the node to select afterwards. The change is made on the graph first; undo and redo replay
 * it through {@link #apply}, which the panel implements on its own data.
 */
@SuppressWarnings("serial")
public abstract class GraphUpdate extends AbstractUndoableEdit {
    /**
     * Node keys as toKey gives them; edges are kept as passed in.
     */
    private final List<Object> addedNodes = new ArrayList<Object>();
    private final List<Object> removedNodes = new ArrayList<Object>();
    private final List<Object> addedEdges = new ArrayList<Object>();
    private final List<Object> removedEdges = new ArrayList<Object>();
    /**
     * Keeps the order in which nodes were first recorded, so apply gets the states in that order.
     */
    private final Map<Object, GraphPanel.NodeState> savedStates = new LinkedHashMap<Object, GraphPanel.NodeState>();
    private final Map<Object, NodeComponent> savedItems = new HashMap<Object, NodeComponent>();
    /**
     * The states that undo's apply returned, given back on redo. Swing's AbstractUndoableEdit
     * allows redo only after an undo, so this is set by then.
     */
    private Map redoStates;

    /** The node that the change selects, null for none. */
    protected Long selectedId;

    /** The key under which the change records a node of the graph. */
    protected abstract Object toKey(Node2 node);

    /**
     * Changes the graph: creates the added nodes and edges, removes the removed ones and gives
     * the nodes the states (the values of the map, by key). Returns the states that the restored
     * nodes had before, so that the change can be made in the other direction.
     */
    protected abstract Map apply(List addedNodes, List removedNodes, List addedEdges, List removedEdges, Map states);

    public void addNode(Object key) {
        addedNodes.add(key);
    }

    public void addEdge(Object edge) {
        addedEdges.add(edge);
    }

    /**
     * Removing an edge added in the same change cancels the add, so undo and redo neither create
     * nor delete it.
     */
    public void removeEdge(Object edge) {
        if (!addedEdges.remove(edge))
            removedEdges.add(edge);
    }

    /** Records the state of a node before the change touches it; the first state recorded counts. */
    public void saveState(Object key, NodeComponent item) {
        // Accepts a node or its key; a node is turned into its key first.
        if (key instanceof Node2)
            key = toKey((Node2) key);
        // Only the first record counts, so the state from before the change survives later
        // touches.
        if (key == null || savedStates.containsKey(key))
            return;
        // The item is kept even without a state, so finish can still tell that its node left the
        // graph.
        savedItems.put(key, item);
        if (item instanceof GraphPanel.NodeItem)
            savedStates.put(key, ((GraphPanel.NodeItem) item).getState());
    }

    public void setSelection(Long selectedId) {
        this.selectedId = selectedId;
    }

    public Long getSelection() {
        return selectedId;
    }

    /**
     * Called once the change is made: the nodes whose state was recorded and that are no longer
     * in the graph were removed by it.
     */
    void finish(GraphView graph) {
        for (Map.Entry<Object, NodeComponent> entry : savedItems.entrySet()) {
            Node2 node = entry.getValue().getNode();
            // A node both added and removed in the same change cancels out; otherwise its absence
            // is recorded as a removal.
            if ((node == null || !graph.contains(node)) && !addedNodes.remove(entry.getKey()))
                removedNodes.add(entry.getKey());
        }
        // Items are needed only for this check. A second call finds none and records nothing.
        savedItems.clear();
    }

    public boolean isEmpty() {
        return addedNodes.isEmpty() && removedNodes.isEmpty() && addedEdges.isEmpty() && removedEdges.isEmpty();
    }

    @Override
    public void undo() {
        // super.undo throws CannotUndoException when the edit is not undoable, so apply does not
        // run twice.
        super.undo();
        // The lists are swapped so the change runs backwards: removed nodes come back with their
        // saved states.
        redoStates = apply(removedNodes, addedNodes, removedEdges, addedEdges, savedStates);
    }

    @Override
    public void redo() {
        super.redo();
        // Replays the change forward, with the states captured when it was undone.
        apply(addedNodes, removedNodes, addedEdges, removedEdges, redoStates);
    }
}
