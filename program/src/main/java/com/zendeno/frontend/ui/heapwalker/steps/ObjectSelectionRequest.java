package com.zendeno.frontend.ui.heapwalker.steps;

import com.zendeno.frontend.heapwalker.HeapWalkerView;
import com.zendeno.frontend.heapwalker.references.ReferenceTableModel;
import com.zendeno.frontend.references.TreePathSelection;
import com.zendeno.frontend.views.heapwalker.pages.SelectionPage;

import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * The selection step of the instances chosen in a reference tree: each chosen tree path, shown in
 * the steps panel as its chain of nodes from below the tree's root down to the chosen node.
 */
public class ObjectSelectionRequest extends SelectionPage {

    private final List<TreePathSelection> selection;

    public ObjectSelectionRequest(List<TreePathSelection> selection, HeapWalkerView session, ReferenceTableModel tableModel) {
        // The page gets an empty list of its own. The chosen paths are held here in a copy, so
        // later changes to the caller's list do not change this step.
        super(new ArrayList<>(), session, tableModel);
        this.selection = new ArrayList<>(selection);
    }

    public List<TreePathSelection> getSelection() {
        return selection;
    }

    @Override
    protected String getLabelText() {
        return "Selected instances";
    }

    @Override
    protected String getElementName() {
        return "selectedInstances";
    }

    @Override
    protected void populatePanel(JPanel panel) {
        createSelector(panel);
    }

    @Override
    protected void writeDetails(PrintWriter out, File baseDir) {
        if (!selection.isEmpty()) {
            // The panel is never shown; it only hosts the selector whose HTML is written. Nothing
            // is written for an empty selection.
            createSelector(new JPanel()).writeHtml(out, baseDir);
        }
    }

    private TreeItemSelector createSelector(JPanel panel) {
        return new TreeItemSelector(panel, selection, "Instance") {
            @Override
            protected List<? extends DefaultMutableTreeNode> getNodes(Object node) {
                return ((TreePathSelection)node).getNodes();
            }
        };
    }
}
