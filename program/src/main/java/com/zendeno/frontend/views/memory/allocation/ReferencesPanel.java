package com.zendeno.frontend.views.memory.allocation;

import com.zendeno.core.comm.event.BackgroundListener;
import com.zendeno.core.comm.event.ProgressNotification;
import com.zendeno.core.model.InvocationNode;
import com.zendeno.frontend.FrontendWindow;
import com.zendeno.frontend.detail.FilterSection;
import com.zendeno.frontend.invocation.removal.RemovalState;
import com.zendeno.frontend.j.LiveMemoryView;
import com.zendeno.frontend.settings2.AllocationHotSpotsSettings;
import com.zendeno.frontend.settings2.SettingsView;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * The live memory view's allocation hot spots: the invocation nodes the view's filters name,
 * with the removal state the view applied last.
 */
public class ReferencesPanel extends FilterSection<FrontendWindow> implements BackgroundListener {
    private final DefaultListModel<InvocationNode> rows = new DefaultListModel<InvocationNode>();
    private final JList<InvocationNode> list = new JList<InvocationNode>(rows);
    private List<InvocationNode> filters = new ArrayList<InvocationNode>();
    private RemovalState removalState = new RemovalState();
    private AllocationHotSpotsSettings settingsView;

    public ReferencesPanel(LiveMemoryView view) {
        super(view);
        setViewTitle("Allocation Hot Spots");
    }

    /** The section's settings: the allocation hot spots' size scale, node description, percentages and sorting. */
    @Override
    public SettingsView getStatusProvider() {
        if (settingsView == null) {
            settingsView = new AllocationHotSpotsSettings(getWindow());
        }
        return settingsView;
    }

    @Override
    protected void initComponents() {
        getContentPanel().add(new JScrollPane(list), BorderLayout.CENTER);
    }

    /** The nodes of the allocation call tree's root path; null for none (no root is set). */
    public void applyFilters(List<InvocationNode> filters) {
        // The list is copied, so later changes to the caller's list leave the rows alone. Null
        // becomes an empty list.
        this.filters = filters == null ? new ArrayList<InvocationNode>() : new ArrayList<InvocationNode>(filters);
        refreshData();
    }

    public void applyFilter(RemovalState state) {
        // The state is kept as given, not copied.
        removalState = state;
        refreshData();
    }

    /** Shows the rows again on the event thread. */
    public void refreshData() {
        // Changes to the list model are made on the event thread only.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                update(true);
            }
        });
    }

    /** Shows the rows again; without refresh only when none are shown yet. */
    public void update(boolean refresh) {
        // Without refresh, rows already shown stay as they are. An empty list is filled, and with
        // no filters it stays empty.
        if (!refresh && !rows.isEmpty()) {
            return;
        }
        // Rows are rebuilt from scratch, in the order of the filters.
        rows.clear();
        for (InvocationNode node : filters) {
            rows.addElement(node);
        }
    }

    @Override
    public void onNotification(ProgressNotification notification) {
        refreshData();
    }
}
