package com.zendeno.frontend.views.memory.allocation;

import com.zendeno.core.comm.event.BackgroundListener;
import com.zendeno.core.comm.event.ProgressNotification;
import com.zendeno.core.model.InvocationNode;
import com.zendeno.frontend.FrontendWindow;
import com.zendeno.frontend.calltree2.AbstractCallTreeView;
import com.zendeno.frontend.calltree2.CallTreeHost;
import com.zendeno.frontend.calltree2.CallTreeNode;
import com.zendeno.frontend.detail.FilterProvider;
import com.zendeno.frontend.detail.FilterSection;
import com.zendeno.frontend.invocation.removal.RemovalState;
import com.zendeno.frontend.j.LiveMemoryView;
import com.zendeno.frontend.memory.allocation.AllocationsTreeView;
import com.zendeno.frontend.settings2.SettingsView;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

/**
 * The live memory view's allocation call tree: its {@link AllocationsTreeView}, which asks the
 * connection for the tree when the section is shown or refreshed and shows the answer to its
 * latest request. The tree view is the provider of the section.
 */
public class ObjectsPanel extends FilterSection<FrontendWindow> implements BackgroundListener, FilterProvider.Source {
    private final LiveMemoryView view;
    private AllocationsTreeView treeView;

    public ObjectsPanel(LiveMemoryView view) {
        super(view);
        this.view = view;
        setViewTitle("Allocation Call Tree");
    }

    @Override
    protected void initComponents() {
        // The tree view exists only after initComponents. Until then getFilterProvider,
        // getStatusProvider, getSelectedObjects and getSelectedClass have a null treeView to work
        // with.
        treeView = new AllocationsTreeView(view, null);
        getContentPanel().add(treeView, BorderLayout.CENTER);
    }

    @Override
    public FilterProvider<?> getFilterProvider() {
        return treeView;
    }

    /** View Settings shows the tree view's settings (the allocation call tree's). */
    @Override
    public SettingsView getStatusProvider() {
        return treeView.getStatusProvider();
    }

    /** The settings changed: the tree is asked for again. */
    @Override
    public void applySettings() {
        // A settings change asks for the whole tree again, not only for a new look of the tree
        // shown.
        update(true);
    }

    /** The root path is the tree's own: nothing to show again. */
    public void applyFilters(List<InvocationNode> filters) {
    }

    /** The removed sub-trees are the tree's own: nothing to show again. */
    public void applyFilter(RemovalState state) {
    }

    /** Asks for the tree again, on the event thread. */
    public void refreshData() {
        // Posted to the event thread because notifications can arrive on another thread.
        SwingUtilities.invokeLater(() -> update(true));
    }

    /** Asks the connection for the tree (a new one or an update of the tree shown). */
    public void update(boolean refresh) {
        treeView.requestUpdate(false, false, false);
    }

    /** The section is shown: it asks for the tree. */
    @Override
    protected void onActivate() {
        super.onActivate();
        // The request follows the superclass's activation, so the section is already active when
        // the answer comes.
        update(false);
    }

    /** The frames of the selected node, none without a selection. */
    public List<InvocationNode> getSelectedObjects() {
        CallTreeNode node = treeView.getSelectedNode();
        // Without a selection, each call returns a new empty mutable list.
        return node == null ? new ArrayList<InvocationNode>() : AbstractCallTreeView.getFrames(node);
    }

    /** The call tree the section shows. */
    public CallTreeHost getSelectedClass() {
        return treeView;
    }

    @Override
    public void onNotification(ProgressNotification notification) {
        refreshData();
    }
}
