package com.zendeno.frontend.callgraph;

import com.zendeno.core.callgraph.NodeData;
import com.zendeno.core.snapshot.ProfileData;
import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.FrontendWindow;
import com.zendeno.frontend.dialogs.base.ContentDialog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

/**
 * The dialog that chooses nodes of a calculated call graph that the graph does not show yet (the
 * call graph view's "Add nodes"): the graph's other nodes in a {@link NodeSelectionTable} with a
 * filter field above it; OK needs a selection.
 */
public class MethodSelectionPanel extends ContentDialog {
    private final String title;
    private final NodeSelectionTable table;
    private final JTextField filterField = new JTextField();

    public MethodSelectionPanel(FrontendWindow window, String title, NodeSelectionTable.SessionProvider sessionProvider) {
        super(window);
        this.title = title;
        this.table = new NodeSelectionTable(sessionProvider);
    }

    @Override
    protected String getTitle() {
        return title;
    }

    @Override
    protected int getPreferredWidth() {
        return 700;
    }

    @Override
    protected int getPreferredHeight() {
        return 450;
    }

    /** Offers the graph's nodes whose names are not among the given ones (the nodes shown). */
    public void setGraph(ProfileData graph, Collection<String> shownNames) {
        List<NodeData> nodes = new ArrayList<NodeData>();
        // A null graph offers no nodes, and null shownNames excludes none.
        if (graph != null) {
            for (NodeData node : graph.getNodes().values()) {
                if (shownNames == null || !shownNames.contains(node.getName())) {
                    nodes.add(node);
                }
            }
        }
        table.setNodes(nodes);
        // Rows from an earlier graph may still be selected; clearing keeps them out of the result.
        table.clearSelection();
    }

    /** Shows the dialog; a modal one returns when it is closed. */
    public void display(boolean modal) {
        showDialog(modal);
    }

    public NodeData[] getSelectedNodes() {
        return table.getSelectedNodes();
    }

    @Override
    protected JComponent createContent() {
        return table.createFilterPanel(filterField);
    }

    @Override
    protected boolean isInputValid() {
        // OK is refused while nothing is selected, so getSelectedNodes never returns an empty
        // array after OK.
        if (table.getSelectedRowCount() == 0) {
            FrontendUi.showMessage(getDialogWindow(), "Please select at least one node.", null, JOptionPane.WARNING_MESSAGE);
            return false;
        }
        return true;
    }
}
