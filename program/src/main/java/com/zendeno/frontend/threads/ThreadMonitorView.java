/*
 * Hosts a filterable thread table above a list that shows the stack frames of the selected thread.
 * reloadThreads copies the context's thread set, then on the event thread hands it to the
 * ThreadTableModel and restores the previous selection by thread id. Selecting a row fires
 * valueChanged, which rebuilds the stack list. Column and filter choices come from the session's
 * ThreadsMonitorConfig through getSettings. When no session config exists, the view falls back to
 * showing the monitor column and to estimated CPU mode. createComponents must run before
 * layoutComponents and valueChanged, since both use the stack list it builds.
 */
package com.zendeno.frontend.threads;

import com.welneria.framework.gui.menu.MenuBuilder;
import com.zendeno.core.model.ThreadInfo;
import com.zendeno.core.config.profiling.CpuMode;
import com.zendeno.frontend.FrontendWindow;
import com.zendeno.frontend.SessionController;
import com.zendeno.frontend.views.ProfilerViewContext;
import com.zendeno.frontend.j.TraceAware;
import com.zendeno.frontend.settings2.SettingsView;
import com.zendeno.frontend.settings2.ThreadsMonitorSettings;
import com.zendeno.frontend.table.SortableTableModel;
import com.zendeno.frontend.table.TableHost;
import com.zendeno.frontend.views.common.StackFrameLoader;
import com.zendeno.frontend.views.common.StackListView;
import com.zendeno.frontend.views.threads.settings.ThreadSettingsSection;
import com.zendeno.session.SessionConfig;
import com.zendeno.session.SessionEvent;
import com.zendeno.model.view.ThreadsMonitorConfig;
import com.zendeno.session.settings.ViewSettings;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import net.miginfocom.swing.MigLayout;

public class ThreadMonitorView extends TableHost implements TraceAware, ListSelectionListener {
    private static final String VIEW_KEY = "zendeno.views.threads.monitor";
    private ThreadsMonitorSettings monitorPanel;
    private StackListView stackTraceList;
    private JScrollPane stackTraceScroll;

    public ThreadMonitorView(ProfilerViewContext context) {
        super(context);
        setTitle("Thread Monitor");
    }

    @Override
	public void refreshRows() {
        super.refreshRows();
        ((ThreadTableModel) getTableModel()).refresh();
    }

    @Override
	public void syncSelection() {
        // Hands the JTable to the model so that updateRows can record the selected row before the
        // rows are replaced.
        ThreadTableModel model = (ThreadTableModel) getTableModel();
        model.setTable(getTable());
        setSelectionSync(true);
    }

    @Override
	public int getZoomLevel() {
        return ((FrontendWindow) getFrontend()).getSessionIndex();
    }

    @Override
    public void onShown() {
        super.onShown();
        SessionController controller = ((FrontendWindow) getFrontend()).getSessionController();
        // Only a connected session outside snapshot mode triggers a reset and a new request for
        // thread descriptions; otherwise the current rows stay.
        if (controller.isConnected() && !controller.isSnapshotMode()) {
            resetState();
            controller.requestThreadDescriptions();
        }
    }

	@Override
	public void valueChanged(ListSelectionEvent e) {
        // A fresh list model is built on every selection change, so when nothing is selected the
        // stack list is emptied.
        DefaultListModel listModel = new DefaultListModel();
        int row = getTable().getSelectedRow();
		if (row > -1) {
            ThreadTableModel model = (ThreadTableModel) getTableModel();
			ThreadInfo threadInfo = (ThreadInfo) model.getRowValue(row);
            StackFrameLoader.load(((FrontendWindow) getFrontend()).getMainPanel(), listModel, threadInfo.getStackTrace());
		}
        stackTraceList.setModel(listModel);
    }

    @Override
    public SettingsView getPanelModel() {
        // Created on first request and then reused; stays null when the host has no settings
        // panel.
        if (monitorPanel == null && hasSettingsPanel()) {
            monitorPanel = new ThreadsMonitorSettings((FrontendWindow) getFrontend());
        }
        return monitorPanel;
    }

    @Override
    public String getViewKey() {
        return VIEW_KEY;
    }

    @Override
	public String getViewName() {
        return "ThreadMonitor";
    }

    public ThreadsMonitorConfig getSettings() {
        // Returns null when no session config is loaded; isMonitorColumnVisible and the model's
        // filterRows both treat null as showing everything.
        SessionConfig config = ((FrontendWindow) getFrontend()).getSessionConfig();
        if (config != null) return config.getThreadsMonitorConfig();
        return null;
    }

    @Override
	public boolean isVisibleFor(String eventName) {
        // Only the "threads" event counts, and only while the view is on screen.
        return eventName.equals("threads") && isShowing();
    }

    @Override
	public synchronized void updateFrom(SessionEvent event) {
        super.updateFrom(event);
    }

	public synchronized void reloadThreads() {
        final JTable table = getTable();
        Set threads = ((ProfilerViewContext) getContext()).getThreadSet();
        // A null set means there is nothing to load, so loading is ended without touching the
        // model.
        if (threads == null) {
            endLoading();
            return;
        }
        Iterator iterator = threads.iterator();
        // Copied into a list inside this synchronized method, so the later runnable works on its
        // own list rather than on the set.
        final ArrayList threadList = new ArrayList();
        while (iterator.hasNext()) {
            threadList.add((ThreadInfo) iterator.next());
        }
        SwingUtilities.invokeLater(new Runnable() {
            @Override
			public void run() {
                // The selected row and stack index are read before updateRows because row order
                // can change; the thread id is used to find the same thread again.
                int si = table.getSelectedRow();
                int ssi = stackTraceList.getSelectedIndex();
                Long selectThreadId = null;
                ThreadTableModel model = (ThreadTableModel) getTableModel();
                if (si > -1) {
                    ThreadInfo threadInfo = (ThreadInfo) model.getRowValue(si);
                    selectThreadId = threadInfo.getThreadId();
                }
                model.updateRows(threadList);
                if (si > -1 && selectThreadId != null) {
                    int newSelection = model.indexOfThread(selectThreadId);
                    if (newSelection > -1) {
                        // Re-selecting fires valueChanged, which refills the stack list; the old
                        // stack index is restored only if the refilled list is long enough to hold
                        // it.
                        table.getSelectionModel().setSelectionInterval(newSelection, newSelection);
                        table.scrollRectToVisible(table.getCellRect(newSelection, 0, true));
                        if (ssi < stackTraceList.getModel().getSize()) {
                            stackTraceList.setSelectedIndex(ssi);
                        }
                    }
                }
                // Runs on every path of the runnable, including when the previously selected
                // thread is no longer in the table.
                endLoading();
            }
        });
    }

	@Override
	protected void createComponents() {
        super.createComponents();
        stackTraceList = new StackListView((FrontendWindow) getFrontend());
		stackTraceScroll = stackTraceList.createScrollPane();
    }

    @Override
	protected void layoutComponents() {
        super.layoutComponents();
        JPanel mainPanel = getContentPanel();
        // One growing column: a label row, then a stack list row that takes the remaining height.
        mainPanel.setLayout(new MigLayout("insets 0, wrap", "[grow]", "[][grow]"));
        mainPanel.add(new JLabel("Filtered stack trace for thread creation:"), "gapleft 5");
        mainPanel.add(stackTraceScroll, "grow");
        refreshLayout();
    }

	@Override
	protected void addListeners() {
	    super.addListeners();
		// Ties table selection to valueChanged, which is how the stack list follows the selected
		// row.
		getTable().getSelectionModel().addListSelectionListener(this);
    }

	@Override
	protected void setupSettings(MenuBuilder feature) {
		super.setupSettings(feature);
		// The same display options section is added to the view menu here and to the settings
		// panel below.
		feature.addSection(getDisplayOptions(), MenuBuilder.VIEW_GROUP);
		feature.add(MenuBuilder.VIEW_GROUP);
	}

	@Override
	protected void setupSettingsPanel(MenuBuilder propertyPage) {
		super.setupSettingsPanel(propertyPage);
		propertyPage.addSection(getDisplayOptions(), MenuBuilder.VIEW_GROUP);
	}

	private ThreadSettingsSection getDisplayOptions() {
		return ((ProfilerViewContext) getContext()).getSettingsSection();
	}

	protected ThreadTableModel createModel() {
        return new ThreadTableModel(this);
    }

    @Override
	public ViewSettings getThreadSettings() {
        return getSettings();
    }

    @Override
	protected boolean isSelectable() {
        return true;
    }

    @Override
	protected void refreshIfChanged() {
        // Refreshes the model only when the presence of its MonitorColumn no longer matches the
        // setting; for example, the setting turned off while the column still exists triggers
        // refresh().
        if (((ThreadTableModel) getTableModel()).hasMonitorColumn() != isMonitorColumnVisible()) {
            ((ThreadTableModel) getTableModel()).refresh();
        }
    }

    @Override
	protected String getTitle() {
        return "Threads";
    }

    @Override
	protected boolean isFilterable() {
        return true;
    }

    public boolean isMonitorColumnVisible() {
        ThreadsMonitorConfig settings = getSettings();
        if (settings != null) {
            return settings.isMonitorColumnVisible();
        } else {
            // With no session config, the monitor column is shown by default.
            return true;
        }
    }

    public CpuMode getCpuMode() {
        SessionConfig config = ((FrontendWindow) getFrontend()).getSessionConfig();
        if (config != null) return config.getCpuMode();
        // Without a session config, estimated CPU mode is assumed, which makes ThreadTableModel
        // add its CPU column.
        return CpuMode.ESTIMATED_CPU;
    }

	@Override
	protected SortableTableModel createTableModel() {
		// Several methods in this view cast getTableModel() back to ThreadTableModel, so this
		// factory must keep returning that type.
		return createModel();
	}
}
