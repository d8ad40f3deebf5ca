package com.zendeno.frontend.components.shared.graph;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.base.Node2;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;

class GraphPanelTest {

    /** A graph whose nodes are keyed by their labels; a replayed change adds and removes nodes by label. */
    static class LabelGraph extends GraphPanel {
        LabelGraph() {
            super(null, 1);
        }

        /**
         * Scans every node in the view; returns null when no label matches.
         */
        Node2 find(String label) {
            for (Object node : graphView.getNodeArray())
                if (graphView.getRealizer((Node2) node).getLabelText().equals(label))
                    return (Node2) node;
            return null;
        }

        /**
         * Sorted, so comparisons do not depend on the order of nodes in the view.
         */
        TreeSet<String> labels() {
            TreeSet<String> labels = new TreeSet<>();
            for (Object node : graphView.getNodeArray())
                labels.add(graphView.getRealizer((Node2) node).getLabelText());
            return labels;
        }

        @Override
        protected GraphEditBase createEdit() {
            // Keys are label strings, so replaying a change finds nodes by label even after the
            // original Node2 objects left the view.
            return new GraphEditBase<String, String>() {
                @Override
                protected String keyOf(Node2 node) {
                    return graphView.getRealizer(node).getLabelText();
                }

                @Override
                protected Map<Object, NodeSnapshot> applyChanges(List<String> visibleNodes, List<String> invisibleNodes,
                        List<String> visibleEdges, List<String> invisibleEdges, Map<Object, NodeSnapshot> snapshots) {
                    // Nodes that become visible are added again as new nodes, and hidden ones are
                    // removed by label. No snapshots are returned.
                    for (String label : visibleNodes)
                        addNodeWithLabel(label);
                    for (String label : invisibleNodes)
                        removeNodeFromView(find(label));
                    return Collections.emptyMap();
                }
            };
        }

        @Override
        protected void removeNodeEdit(Node2 node, GraphEditBase currentEdit, boolean addFocus) {
            // The record reads the node's realizer from the view, so it is taken before the node
            // is removed.
            currentEdit.recordNode(node, graphView.getRealizer(node));
            removeNodeFromView(node);
        }
    }

    @Test
    void unconnectedNodesGoAndARecordedRemovalIsUndoneAndRedone() {
        LabelGraph graph = new LabelGraph();
        Node2 a = graph.addNodeWithLabel("a");
        Node2 b = graph.addNodeWithLabel("b");
        graph.addNodeWithLabel("c");
        // Only a and b are joined, so c has no edge.
        graph.graphView.createEdge(a, b);

        // c, which has no edge, goes; a and b, joined by an edge, stay.
        graph.removeUnconnected(Collections.singleton(b));
        assertEquals(new TreeSet<>(List.of("a", "b")), graph.labels());

        GraphEditBase edit = graph.createEdit();
        // Same order as removeNodeEdit: record the node, remove it, then install the edit.
        edit.recordNode(graph.find("a"), graph.graphView.getRealizer(graph.find("a")));
        graph.removeNodeFromView(graph.find("a"));
        graph.installEdit(edit);
        assertEquals(new TreeSet<>(List.of("b")), graph.labels());

        // Undo adds a back by its label; redo removes it again.
        edit.undo();
        assertEquals(new TreeSet<>(List.of("a", "b")), graph.labels());
        edit.redo();
        assertEquals(new TreeSet<>(List.of("b")), graph.labels());
    }

    @Test
    void anEdgeRemovedInTheChangeThatAddedItLeavesNoChange() {
        LabelGraph graph = new LabelGraph();
        GraphEditBase<String, String> edit = graph.createEdit();
        // Adding and removing the same edge key within one change cancel out, so the edit records
        // nothing.
        edit.recordAddition("a->b");
        edit.recordRemoval("a->b");
        graph.installEdit(edit);
        assertTrue(edit.isEmpty());
    }
}
