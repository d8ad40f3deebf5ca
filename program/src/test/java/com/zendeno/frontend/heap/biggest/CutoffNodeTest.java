package com.zendeno.frontend.heap.biggest;

import com.zendeno.frontend.common.detail.tree.DetailProvider;
import com.zendeno.frontend.references.TreePathSelection;

import org.junit.jupiter.api.Test;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The cutoff node of the biggest objects: placed in the tree it knows its depth, which its tool tip
 * tells, and it is exported as a "cutoff" element with its count and sizes. Selected, its path
 * keeps only the object and cutoff nodes.
 */
class CutoffNodeTest {

    @Test
    void depthShownAndExported() {
        DefaultMutableTreeNode root = new DefaultMutableTreeNode();
        DefaultMutableTreeNode object = new DefaultMutableTreeNode();
        root.add(object);
        CutoffNode cutoff = new CutoffNode("Another 12 instances", 12, 4096, 512);
        // Root, object, cutoff: the cutoff sits two levels below the root, which is why its tool
        // tip ends in "Depth: 2 levels".
        object.add(cutoff);

        assertTrue(cutoff.getDescription().endsWith("<br>Depth: 2 levels"));

        DetailProvider provider = cutoff;
        Map<String, String> details = new LinkedHashMap<>();
        provider.fillDetails(details);
        assertEquals("cutoff", provider.getDetailKey());
        // Map.equals ignores order, so this checks only the keys and values fillDetails writes,
        // not the order it writes them in.
        assertEquals(Map.of("objectCount", "12", "totalSizeBytes", "4096", "maximumSingleSizeBytes", "512"), details);
    }

    @Test
    void selectedPathKeepsOnlyObjectAndCutoffNodes() {
        DefaultMutableTreeNode root = new DefaultMutableTreeNode();
        DefaultMutableTreeNode group = new DefaultMutableTreeNode("group");
        root.add(group);
        CutoffNode cutoff = new CutoffNode("Another 12 instances", 12, 4096, 512);
        group.add(cutoff);
        JTree tree = new JTree(root);
        tree.setSelectionPath(new TreePath(cutoff.getPath()));

        // The group node is a plain tree node, neither an object nor a cutoff node, so it and the
        // root drop out of the path and only the cutoff remains.
        List<TreePathSelection> selection = TreePathSelection.fromTreeSelection(tree, null);
        assertEquals(1, selection.size());
        assertEquals(List.of(cutoff), selection.get(0).getNodes());
    }
}
