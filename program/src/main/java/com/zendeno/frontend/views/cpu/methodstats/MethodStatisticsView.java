package com.zendeno.frontend.views.cpu.methodstats;

import com.welneria.framework.gui.BaseAction;
import com.welneria.framework.gui.viewselector.ViewItem;
import com.zendeno.core.model.MethodStatistics;
import com.zendeno.core.settings.profiling.ThreadStatus;
import com.welneria.framework.gui.CustomFrame;
import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.FrontendWindow;
import com.zendeno.frontend.detail.FilterSectionPanel;
import com.zendeno.frontend.j.TracerContext;
import com.zendeno.frontend.settings2.MethodStatisticsSettings;
import com.zendeno.frontend.settings2.SettingsView;
import com.zendeno.frontend.table.ContextMenuBuilder;
import com.zendeno.frontend.table.SortableTableModel;
import com.zendeno.frontend.table.TableHost;
import com.zendeno.frontend.views.common.actions.RecordingAction;

import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTable;

import java.awt.BorderLayout;

/**
 * The method statistics: one row per method with the figures of its call durations in the thread
 * status that the view shows, and below the table the distribution graph of the selected method's
 * call durations. Its recording action switches the recording of method statistics; when the
 * recording stops, the session asks for the statistics, which come in through
 * {@link #setStatistics}.
 */
@SuppressWarnings("serial")
public class MethodStatisticsView extends TableHost<FrontendWindow, DistributionTableModel> implements ViewItem {
    public static final String TITLE = "Method Statistics";

    private final FilterSectionPanel<FrontendWindow> container;
    private final RecordMethodStatisticsAction recordAction;
    /**
     * The view starts with the running thread status.
     */
    private ThreadStatus threadStatus = ThreadStatus.RUNNING;
    private DistributionView distributionView;
    private DistributionPopupMenu popupMenu;
    private BaseAction showCallTreeAction;
    private BaseAction showHotSpotsAction;
    private MethodStatisticsSettings settingsPanel;

    /** Records method statistics in the session. */
    public class RecordMethodStatisticsAction extends RecordingAction {
        RecordMethodStatisticsAction(FrontendWindow window) {
            super(window);
            // The action is initialized in its constructor, once its window is set by super.
            initialize();
        }

        @Override
        protected void onRecordingChanged(boolean recording, CustomFrame window) {
            // Starting or stopping the recording is handed to the session controller.
            getWindow().getSessionController().setRecordMethodStatistics(recording);
        }

        @Override
        public String getActionKey() {
            return "methodStatistics";
        }

        @Override
        protected String getDataDescription() {
            return "method statistics";
        }

        @Override
        protected String getShortName() {
            return "Method Statistics";
        }

        @Override
        protected Icon getSmallRecordIcon() {
            return FrontendUi.loadImage("record_cpu_16.png");
        }

        @Override
        protected Icon getLargeRecordIcon() {
            return FrontendUi.loadImage("record_cpu_24.png");
        }

        @Override
        protected Icon getSmallStopIcon() {
            return FrontendUi.loadImage("stop_cpu_16.png");
        }

        @Override
        protected Icon getLargeStopIcon() {
            return FrontendUi.loadImage("stop_cpu_24.png");
        }
    }

    public MethodStatisticsView(FilterSectionPanel<FrontendWindow> container) {
        super(container);
        this.container = container;
        // Made in the constructor, so getRecordAction works before the view is built.
        this.recordAction = new RecordMethodStatisticsAction(container.getOwner());
        setTitle(TITLE);
    }

    /** The group of views the view belongs to. */
    public FilterSectionPanel<FrontendWindow> getContainer() {
        return container;
    }

    public RecordMethodStatisticsAction getRecordAction() {
        return recordAction;
    }

    // ---- data ----

    /** The statistics the session received, one per method. */
    public void setStatistics(List<MethodStatistics> statistics) {
        // Copied, so later changes to the caller's list do not reach the table; the list must not
        // be null.
        getTableModel().updateRows(new ArrayList<MethodStatistics>(statistics));
        // The selected row may have changed or gone with the new rows, so the actions and the
        // graph follow it again.
        onSelectionChanged();
    }

    /** The thread status whose durations the figures are of. */
    public ThreadStatus getThreadStatus() {
        return threadStatus;
    }

    public void setThreadStatus(ThreadStatus threadStatus) {
        this.threadStatus = threadStatus;
        // The figures depend on the thread status, so the rows are shown again.
        getTableModel().refresh();
        onSelectionChanged();
    }

    /** The statistics of the selected row, null if none is selected. */
    public MethodStatistics getSelectedStatistics() {
        JTable table = getTable();
        // Before the table exists, this counts as no selection.
        int row = table == null ? -1 : table.getSelectedRow();
        if (row < 0) {
            return null;
        }
        // The selected index is a view index, which differs from the model index once the table is
        // sorted: view row 0 of a table sorted in reverse may be model row 9.
        return (MethodStatistics) getTableModel().getRowObject(table.convertRowIndexToModel(row));
    }

    /** The view's settings: those of its distribution graph (grid lines, time axis, logarithmic counts). */
    @Override
    public SettingsView getPanelModel() {
        // Made on first use and reused afterwards.
        if (settingsPanel == null) {
            settingsPanel = new MethodStatisticsSettings(getWindow());
        }
        return settingsPanel;
    }

    /** The settings changed: the rows and the distribution graph are shown with them. */
    @Override
    protected void applySettings() {
        super.applySettings();
        // The graph is redrawn with the new settings after the table has taken them.
        distributionView.refreshView();
    }

    // ---- building ----

    @Override
    protected SortableTableModel createTableModel() {
        return new DistributionTableModel(this);
    }

    @Override
    protected void createActions() {
        super.createActions();
        // Both actions start disabled; onSelectionChanged enables them while a row is selected.
        showCallTreeAction = new ShowMethodAction("Show in Call Tree");
        showHotSpotsAction = new ShowMethodAction("Show in Hot Spots");
    }

    @Override
    protected void setupComponents() {
        super.setupComponents();
        distributionView = new DistributionView(this);
        JPanel content = getContentPanel();
        // The card panel is moved into the top of the split, with the graph below it.
        content.remove(getCardPanel());
        JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, getCardPanel(), distributionView);
        // The table gets 60% of any extra height: of 100 extra pixels, 60 go to the table and 40
        // to the graph.
        split.setResizeWeight(0.6);
        content.add(split, BorderLayout.CENTER);
        popupMenu = new DistributionPopupMenu(this);
    }

    @Override
    protected void addListeners() {
        super.addListeners();
        // Both press and release are checked, because Swing reports the popup trigger on press on
        // some platforms and on release on others.
        getTable().addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                showPopup(e);
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                showPopup(e);
            }
        });
    }

    /** The table's context menu is the {@link DistributionPopupMenu}, shown by this view. */
    @Override
    protected ContextMenuBuilder createContextMenu() {
        // The built-in context menu is off so that only the DistributionPopupMenu shows.
        return null;
    }

    @Override
    protected boolean supportsContextMenu() {
        return false;
    }

    private void showPopup(MouseEvent e) {
        if (!e.isPopupTrigger()) {
            return;
        }
        JTable table = getTable();
        int row = table.rowAtPoint(e.getPoint());
        // A right click on an unselected row selects that row first, so the menu acts on it; a
        // click outside the rows keeps the selection.
        if (row >= 0 && !table.isRowSelected(row)) {
            table.getSelectionModel().setSelectionInterval(row, row);
        }
        popupMenu.show(table, e.getX(), e.getY());
    }

    @Override
    protected void onSelectionChanged() {
        super.onSelectionChanged();
        // The actions follow whether a row is selected.
        boolean selected = getSelectedStatistics() != null;
        showCallTreeAction.setEnabled(selected);
        showHotSpotsAction.setEnabled(selected);
        // distributionView is null until setupComponents has run.
        if (distributionView == null) {
            return;
        }
        if (selected) {
            // With a row selected the graph shows that method's distribution; otherwise it is
            // redrawn without one.
            distributionView.refreshDistribution();
        } else {
            distributionView.refreshView();
        }
    }

    // ---- actions ----

    public BaseAction getShowCallTreeAction() {
        // ensureInitialized builds the view, so the actions exist before they are returned.
        ensureInitialized();
        return showCallTreeAction;
    }

    public BaseAction getShowHotSpotsAction() {
        ensureInitialized();
        return showHotSpotsAction;
    }

    /** Switches the distribution graph on and off. */
    public BaseAction getShowDistributionAction() {
        ensureInitialized();
        // After ensureInitialized, distributionView exists.
        return distributionView.getMenuItem();
    }

    /** Shows the CPU views with the selected method as their selected node. */
    private class ShowMethodAction extends BaseAction {
        ShowMethodAction(String name) {
            super(name);
            setEnabled(false);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            MethodStatistics statistics = getSelectedStatistics();
            TracerContext cpuViews = getWindow().getMainPanel().findSection(TracerContext.class);
            // Without a selected row, or without the CPU views in the window, nothing happens.
            if (statistics != null && cpuViews != null) {
                // The method id, boxed, selects the node in the CPU views.
                cpuViews.showNode(Long.valueOf(statistics.getMethodId()));
            }
        }
    }

    // ---- the view's item in the view selector ----

    @Override
    public String getTitle() {
        return TITLE;
    }

    @Override
    public Collection<? extends ViewItem> getChildren() {
        // The view has no children in the view selector.
        return Collections.emptyList();
    }

    @Override
    public Icon getIcon(boolean selectedOrHover) {
        return FrontendUi.loadImage("method_statistics_16.png");
    }

    @Override
    public JComponent getComponent() {
        ensureInitialized();
        return this;
    }

    @Override
    public void onShow() {
        onShown();
    }

    @Override
    public void onSelect() {
        // Selecting the view gives it the focus.
        requestViewFocus();
    }

    @Override
    public void onHide() {
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    @Override
    public boolean isIconOnly() {
        return false;
    }
}
