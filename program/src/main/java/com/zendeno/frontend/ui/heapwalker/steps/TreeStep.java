package com.zendeno.frontend.ui.heapwalker.steps;

import com.zendeno.core.settings.profiling.ElementType;
import com.zendeno.frontend.heapwalker.HeapWalkerView;
import com.zendeno.frontend.heapwalker.SelectionStep;
import com.zendeno.frontend.ui.memory.allocation.AllocationNode;

import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

import org.jdom2.Element;

/**
 * The selection step of the objects allocated at the nodes chosen in the allocation tree (or the
 * cumulated allocation tree), at the level the tree aggregated to. Each chosen node is shown with
 * its path from the top of the tree.
 */
public class TreeStep extends SelectionStep {

    private final ElementType level;
    private final List<AllocationNode> nodes;
    private final boolean cumulated;

    public TreeStep(ElementType level, AllocationNode[] nodes, boolean cumulated, HeapWalkerView session) {
        super(session);
        this.level = level;
        // Copied into a list of its own, so later changes to the caller's array do not change the
        // step.
        this.nodes = new ArrayList<>(Arrays.asList(nodes));
        this.cumulated = cumulated;
    }

    public ElementType getLevel() {
        return level;
    }

    @Override
    protected String getLabelText() {
        return cumulated ? "Selected nodes in the cumulated allocation tree" : "Selected nodes in the allocation tree";
    }

    @Override
    protected String getElementName() {
        return "allocationTree";
    }

    @Override
    protected void addExtraAttributes(Element element) {
        // The level's enum constant name in lower case.
        element.setAttribute("aggregationLevel", level.name().toLowerCase());
        if (cumulated)
            element.setAttribute("cumulated", "true");
    }

    @Override
    protected void populatePanel(JPanel panel) {
        // With no nodes the panel stays empty and no selector is made.
        if (!nodes.isEmpty())
            createSelector(panel);
    }

    @Override
    protected void writeDetails(PrintWriter out, File baseDir) {
        if (!nodes.isEmpty())
            createSelector(new JPanel()).writeHtml(out, baseDir);
    }

    private TreeItemSelector createSelector(JPanel panel) {
        return new TreeItemSelector(panel, nodes, "Allocation") {
            @Override
            protected List<? extends DefaultMutableTreeNode> getNodes(Object node) {
                return getPath((AllocationNode)node);
            }
        };
    }

    /** The nodes from below the tree's root down to the node. */
    private static List<DefaultMutableTreeNode> getPath(AllocationNode node) {
        List<DefaultMutableTreeNode> path = new ArrayList<>();
        TreeNode[] treePath = node.getPath();
        // Starts at 1 to leave out the tree's root. A node directly below the root gives a path of
        // one node.
        for (int i = 1; i < treePath.length; i++)
            path.add((DefaultMutableTreeNode)treePath[i]);
        return path;
    }
}
