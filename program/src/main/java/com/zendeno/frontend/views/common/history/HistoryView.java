package com.zendeno.frontend.views.common.history;

import com.welneria.framework.gui.StyledLabelUtil;
import com.zendeno.core.data.ThreadEntry;
import com.zendeno.core.data.ThreadEntryRow;
import com.zendeno.core.model.ThreadData;
import com.zendeno.core.model.ThreadInfo;
import com.zendeno.core.snapshot.SnapshotInfo;
import com.zendeno.frontend.FrontendWindow;
import com.zendeno.frontend.views.ViewHost;
import com.zendeno.frontend.gui.components.DetailModel;
import com.zendeno.frontend.gui.components.graph.SummaryModel;
import com.zendeno.frontend.gui.components.graph.ZoomState;
import com.zendeno.frontend.settings2.MonitorSettingsView;
import com.zendeno.frontend.settings2.SettingsView;
import com.zendeno.frontend.table.TableHost;
import com.zendeno.model.view.TimeSettings;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;

/**
 * A view of threads over time: a row a thread, its label beside its history (the states it was in
 * at each time slot of 10 ms, the current slot at the right edge). The rows come from the threads
 * the session knows ({@link #loadData}) or from a snapshot ({@link #loadSnapshot}); each keeps its
 * row object across loads, so the states it collected stay. The mouse handler
 * ({@link #createMouseHandler}) follows the mouse over the rows, seen through the table's viewport.
 */
@SuppressWarnings("serial")
public abstract class HistoryView extends TableHost<FrontendWindow, Object> {

    /**
     * Keyed by the ThreadInfo objects, so their equals and hashCode decide whether a row is
     * reused. Loads may run off the Swing thread, so every access holds this map's lock.
     */
    private final Map<Object, ThreadEntryRow> rowsByThread = new HashMap<Object, ThreadEntryRow>();
    private SummaryModel summaryModel;
    private ZoomState mouseHandler;
    private MonitorSettingsView propertyModel;

    protected HistoryView(ViewHost context) {
        super(context);
    }

    // ---- hooks ----

    @Override
    protected abstract DetailModel<? extends HistoryItem> createModel();

    /** The rows a snapshot holds. */
    protected abstract List<? extends ThreadEntryRow> getThreads(SnapshotInfo snapshot);

    /** The row of a thread of the session. */
    protected abstract ThreadEntryRow fromCore(ThreadData thread);

    /** The row as the columns read it. */
    public abstract ThreadEntry toTableRow(Object row);

    /** The painter of the history column. */
    protected abstract SummaryModel createSummaryModel();

    /** The mouse handler of the rows. */
    protected abstract ZoomState createMouseHandler();

    /** The settings dialog of the view. */
    protected abstract MonitorSettingsView createPropertyModel();

    /** The time axis settings of the view. */
    public abstract TimeSettings getMonitorSettings();

    // ---- parts ----

    public synchronized SummaryModel getSummaryModel() {
        // Created once on first use. The lock keeps two callers from creating two models.
        if (summaryModel == null) {
            summaryModel = createSummaryModel();
        }
        return summaryModel;
    }

    public synchronized ZoomState getMouseHandler() {
        if (mouseHandler == null) {
            mouseHandler = createMouseHandler();
        }
        return mouseHandler;
    }

    @Override
    public SettingsView getPanelModel() {
        if (propertyModel == null) {
            propertyModel = createPropertyModel();
        }
        return propertyModel;
    }

    /** The title of the label column: the mouse handler's. */
    public String getLabelTitle() {
        ZoomState handler = getMouseHandler();
        return handler instanceof HistoryTooltip ? ((HistoryTooltip<?>) handler).getTitle() : getTitle();
    }

    /** The styled text of a row's label. */
    public String getRowLabel(ThreadEntry row) {
        ZoomState handler = getMouseHandler();
        return handler instanceof HistoryTooltip ? ((HistoryTooltip<?>) handler).getLabel(row) : StyledLabelUtil.toStyledText(row.getDisplayName());
    }

    @Override
    protected void addListeners() {
        super.addListeners();
        // Without a scroll pane, no mouse handler is installed.
        if (getScrollPane() != null) {
            JViewport viewport = getScrollPane().getViewport();
            // Both installs pass the viewport, which matches the geometry below: points are taken
            // in viewport coordinates.
            getMouseHandler().install(viewport, viewport);
            getMouseHandler().install(getTable(), viewport);
        }
    }

    // ---- geometry, in the coordinates of the viewport ----

    /** The component the rows are seen through. */
    public JComponent getComponent() {
        return getScrollPane() == null ? this : getScrollPane().getViewport();
    }

    /** How far the rows are scrolled up, in pixels. */
    public int getScrollOffset() {
        return getScrollPane() == null ? 0 : getScrollPane().getViewport().getViewPosition().y;
    }

    public int getRowHeight() {
        JTable table = getTable();
        // Returns 1 without a table, so getRowAt never divides by zero.
        return table == null ? 1 : table.getRowHeight();
    }

    /** The row at the point, -1 for none. */
    public int getRowAt(Point p) {
        // The scroll offset turns viewport y into table y. For example, y 30, offset 100 and row
        // height 20 give row 6.
        int row = (p.y + getScrollOffset()) / getRowHeight();
        // Integer division rounds toward zero, so a small negative y would give row 0. That case
        // is caught here.
        return p.y < 0 || row >= getTableModel().getRowCount() ? -1 : row;
    }

    /** The column of time slots at x: 0 the current slot (the right edge of the history), before it negative. */
    public int getColumnAt(int x) {
        JTable table = getTable();
        if (table == null) {
            return 0;
        }
        // The history is always the table's last column.
        int historyColumn = table.getColumnCount() - 1;
        Rectangle cell = table.getCellRect(0, historyColumn, true);
        // The horizontal scroll position turns viewport x into table x.
        int tableX = x + (getScrollPane() == null ? 0 : getScrollPane().getViewport().getViewPosition().x);
        // The cell's last pixel is column 0. For example, a cell at x 200 with width 300 ends at
        // 499, so table x 489 gives -10.
        return tableX - (cell.x + cell.width - 1);
    }

    public Object getRow(int row) {
        return getTableModel().getRowObject(row);
    }

    /** The session's current time slot (10 ms units). */
    public int getCurrentTime() {
        FrontendWindow window = getFrontend();
        // Without a window, the current slot is 0.
        return window == null ? 0 : window.getMainPanel().getTimeOffset();
    }

    // ---- data ----

    /**
     * Shows the rows of the threads, each thread's row kept from earlier loads unless
     * keepRows is false. Null threads leave the view as it is.
     */
    public void loadData(final Set<ThreadInfo> threads, final boolean keepRows) {
        if (threads == null) {
            return;
        }
        // Read once, so every row of this load is stamped with the same slot.
        final int slot = getCurrentTime();
        final ArrayList<Object> rows = new ArrayList<Object>();
        synchronized (rowsByThread) {
            if (!keepRows) {
                // Cleared before the lookups, so keepRows false builds a new row for every thread.
                rowsByThread.clear();
            }
            for (ThreadInfo thread : threads) {
                ThreadEntryRow row = rowsByThread.get(thread);
                if (row == null) {
                    // The cast needs every element of the set to be a ThreadData.
                    row = fromCore((ThreadData) thread);
                    rowsByThread.put(thread, row);
                }
                ((DetailModel<?>) getTableModel()).rowLoaded(thread, row, slot);
                // Rows follow the set's iteration order.
                rows.add(row);
            }
        }
        // Called outside the lock. The list is not touched again after being handed over.
        showRows(rows);
    }

    /** Shows the rows of a snapshot. */
    public void loadSnapshot(SnapshotInfo snapshot) {
        synchronized (rowsByThread) {
            // Later calls to loadData build fresh rows instead of reusing those from before the
            // snapshot.
            rowsByThread.clear();
        }
        showRows(new ArrayList<Object>(getThreads(snapshot)));
    }

    private void showRows(final ArrayList<Object> rows) {
        // Initializes before queuing. The table model is only changed later, on the Swing thread.
        ensureInitialized();
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                getTableModel().updateRows(rows);
            }
        });
    }

    @Override
    public void resetState() {
        // Rows are dropped before the base resets, so no later load reuses them.
        synchronized (rowsByThread) {
            rowsByThread.clear();
        }
        super.resetState();
    }
}
