package com.zendeno.frontend.callgraph;

import com.zendeno.core.callgraph.NodeData;

import java.awt.BorderLayout;
import java.util.Collection;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The second page of the call graph wizard: the nodes of the call graph calculated for the
 * options, of which the graph starts with the selected ones. The nodes are shown once the graph
 * has arrived; the wizard finishes here.
 */
@SuppressWarnings("serial")
public class NodeSelectionPage extends CpuWizardPage {
    public static final String NAME = "nodes";

    private final NodeSelectionTable.SessionProvider sessionProvider;
    private NodeSelectionTable table;
    private JTextField filterField;
    private JLabel stateLabel;

    public NodeSelectionPage(CallGraphWizard wizard, NodeSelectionTable.SessionProvider sessionProvider) {
        super(wizard, NAME);
        this.sessionProvider = sessionProvider;
        initPage();
    }

    @Override
    protected String getTitle() {
        return "Initial nodes";
    }

    @Override
    protected String getDescription() {
        return "Select the methods the call graph starts with.";
    }

    /**
     * The wizard may finish on this page; isPageValid still needs a selection.
     */
    @Override
    protected boolean canFinish() {
        return true;
    }

    @Override
    protected void initControls() {
        table = new NodeSelectionTable(sessionProvider);
        filterField = new JTextField();
        stateLabel = new JLabel();
    }

    @Override
    protected JPanel buildPanel() {
        JPanel panel = table.createFilterPanel(filterField);
        // The state label sits under the table and tells whether the graph is still being
        // calculated or has no nodes.
        panel.add(stateLabel, BorderLayout.SOUTH);
        return panel;
    }

    /** The graph is being calculated: no nodes yet. */
    public void showCalculating() {
        // Clears the nodes of the previous graph while the new one is being calculated.
        table.setNodes(java.util.Collections.<NodeData>emptyList());
        stateLabel.setText("Calculating the call graph ...");
    }

    public void setNodes(Collection<NodeData> nodes) {
        table.setNodes(nodes);
        // The calculating note is replaced: a message when the graph is empty, else nothing.
        stateLabel.setText(nodes.isEmpty() ? "The call graph has no nodes." : "");
    }

    public NodeData[] getSelectedNodes() {
        return table.getSelectedNodes();
    }

    @Override
    protected boolean isPageValid() {
        // Finishing is refused until a node is chosen, and the table is marked as the cause.
        if (table.getSelectedRowCount() == 0) {
            setErrorMessage("Please select at least one node.");
            setErrorComponent(table);
            return false;
        }
        return true;
    }
}
