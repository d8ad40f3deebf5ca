package com.zendeno.frontend.views.memory.allocation;

import com.zendeno.core.comm.event.BackgroundListener;
import com.zendeno.core.comm.event.ProgressNotification;
import com.zendeno.core.model.InvocationNode;
import com.zendeno.frontend.FrontendWindow;
import com.zendeno.frontend.calltree2.CallTreeHost;
import com.zendeno.frontend.detail.FilterSection;
import com.zendeno.frontend.invocation.removal.RemovalState;
import com.zendeno.frontend.j.LiveMemoryView;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * The live memory view's allocation call tree: the invocation nodes the view's filters name,
 * with the removal state the view applied last.
 */
public class ObjectsPanel extends FilterSection<FrontendWindow> implements BackgroundListener {
    private final DefaultListModel<InvocationNode> rows = new DefaultListModel<InvocationNode>();
    private final JList<InvocationNode> list = new JList<InvocationNode>(rows);
    private List<InvocationNode> filters = new ArrayList<InvocationNode>();
    private RemovalState removalState = new RemovalState();

    public ObjectsPanel(LiveMemoryView view) {
        super(view);
        setViewTitle("Allocation Call Tree");
    }

    @Override
    protected void initComponents() {
        getContentPanel().add(new JScrollPane(list), BorderLayout.CENTER);
    }

    public void applyFilters(List<InvocationNode> filters) {
        this.filters = new ArrayList<InvocationNode>(filters);
        refreshData();
    }

    public void applyFilter(RemovalState state) {
        removalState = state;
        refreshData();
    }

    /** Shows the rows again on the event thread. */
    public void refreshData() {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                update(true);
            }
        });
    }

    /** Shows the rows again; without refresh only when none are shown yet. */
    public void update(boolean refresh) {
        if (!refresh && !rows.isEmpty()) {
            return;
        }
        rows.clear();
        for (InvocationNode node : filters) {
            rows.addElement(node);
        }
    }

    public List<InvocationNode> getSelectedObjects() {
        return list.getSelectedValuesList();
    }

    /** The call tree the section shows its objects in; it shows them as a list, so there is none. */
    public CallTreeHost getSelectedClass() {
        return null;
    }

    @Override
    public void onNotification(ProgressNotification notification) {
        refreshData();
    }
}
