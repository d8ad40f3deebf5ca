/*
 * Supplies the thread table's rows and columns: rows are ThreadInfo objects filtered by the owning
 * ThreadMonitorView's settings, and the column set depends on that view's monitor column and CPU
 * mode settings. filterRows derives each thread's state through getThreadState and records it in a
 * weak cache, so a live thread whose state bytes are empty falls back to the last state seen.
 * updateRows captures the table's selected row before the rows are replaced, which requires
 * setTable to have been called first.
 */
package com.zendeno.frontend.threads;

import com.zendeno.model.view.ThreadsMonitorConfig;
import com.zendeno.core.config.profiling.CpuMode;
import com.zendeno.core.model.ThreadInfo;
import com.zendeno.core.model.ThreadState;
import com.zendeno.frontend.table.SortableTableModel;
import com.zendeno.frontend.table.TableHost;
import com.zendeno.frontend.views.threads.columns.CpuColumn;
import com.zendeno.frontend.views.threads.columns.HistoryColumn;
import com.zendeno.frontend.views.threads.columns.IdColumn;
import com.zendeno.frontend.views.threads.columns.MonitorColumn;
import com.zendeno.frontend.views.threads.columns.NameColumn;
import com.zendeno.frontend.views.threads.columns.StackColumn;
import com.zendeno.frontend.views.threads.columns.StateColumn;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.WeakHashMap;

import javax.swing.JTable;

public class ThreadTableModel extends SortableTableModel {
    /**
     * Last known state per thread, filled by filterRows; weak keys let entries disappear once a
     * ThreadInfo is no longer referenced elsewhere.
     */
    private WeakHashMap<ThreadInfo, ThreadState> stateCache = new WeakHashMap<>();

    private JTable table;

    public ThreadTableModel(ThreadMonitorView table) {
        super(table);
    }

    /** The table of the rows: its selected row is the one kept across updates. */
    public void setTable(JTable table) {
        this.table = table;
    }

    @Override
    public void updateRows(ArrayList rows) {
        // Without a table set, selectedRow keeps its previous value.
        if (table != null) {
            selectedRow = table.getSelectedRow();
        }
        super.updateRows(rows);
    }

    protected ThreadInfo asThread(Object threadObject) {
        return (ThreadInfo) threadObject;
    }

    @Override
    protected void collectColumns(List columns) {
        super.collectColumns(columns);
        ThreadMonitorView view = getView();
        // State is the primary column and history is made sortable; the monitor and CPU columns
        // are inserted between id and stack only when the view's settings call for them.
        columns.add(new StateColumn(view).setPrimary(true));
        columns.add(new NameColumn(view));
        columns.add(new IdColumn(view));
        if (getView().isMonitorColumnVisible()) {
            columns.add(new MonitorColumn(view));
        }
        if (getView().getCpuMode() == CpuMode.ESTIMATED_CPU) {
            columns.add(new CpuColumn(view));
        }
        columns.add(new StackColumn(view));
        columns.add(new HistoryColumn(view).setSortable(true));
    }

    public ThreadMonitorView getView() {
        return (ThreadMonitorView) super.getHost();
    }

    public int indexOfThread(Long threadId) {
        // Linear scan in current row order; equals is used because ids are boxed Longs compared by
        // value, and -1 means the thread is not in the table.
        int count = this.getRowCount();
        for (int i = 0; i < count; i++) {
            ThreadInfo thread = (ThreadInfo) getRowValue(i);
            if (thread.getThreadId().equals(threadId)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    protected ArrayList filterRows(ArrayList threads) {
        ThreadsMonitorConfig fc = getView().getSettings();
        // A missing config turns every filter on.
        boolean showRunnable = fc == null || fc.isShowRunnable(), showWaiting = fc == null || fc.isShowWaiting();
        boolean showBlocked = fc == null || fc.isShowBlocked();
        boolean showNetIo = fc == null || fc.isShowNetIo();
        boolean showEnded = fc == null || fc.isShowDead();
        ArrayList filteredThreads = new ArrayList();
        for (Iterator iterator = threads.iterator(); iterator.hasNext();) {
            ThreadInfo threadInfo = (ThreadInfo) iterator.next();
            ThreadState state = getThreadState(threadInfo);
            // Caching happens before the filter check, so hidden threads also update their last
            // known state.
            if (state != null) stateCache.put(threadInfo, state);
            // An end time of 0 or more marks an ended thread, shown only when ended threads are
            // enabled; live threads pass by their state flag. Example: a live thread whose last
            // state is WAITING is dropped when waiting threads are hidden, and a live thread with
            // a null state or any other state is always dropped.
            if ((threadInfo.getThreadEndTime() >= 0 && showEnded)
                    || (threadInfo.getThreadEndTime() < 0 && state == ThreadState.RUNNABLE && showRunnable)
                    || (state == ThreadState.WAITING && showWaiting)
                    || (state == ThreadState.NET_IO && showNetIo)
                    || (state == ThreadState.BLOCKED && showBlocked)) {
                filteredThreads.add(threadInfo);
            }
        }
        return filteredThreads;
    }

    public ThreadState getThreadState(ThreadInfo threadInfo) {
        // A negative end time means the thread is still running; its state is the last entry of
        // its state bytes, or the cached state when there are none, which may be null.
        if (threadInfo.getThreadEndTime() < 0) {
            byte[] stateList = threadInfo.getStateBytes();
            if (stateList.length > 0) {
                return ThreadState.fromCode(stateList[stateList.length - 1]);
            }
            return stateCache.get(threadInfo);
        }
        else {
            return ThreadState.DEAD;
        }
    }

    public boolean hasMonitorColumn() {
        // Compared against the view setting in ThreadMonitorView.refreshIfChanged.
        return getColumnByClass(MonitorColumn.class) != null;
    }

    @Override
	public TableHost getHost() {
        return getView();
    }

    @Override
	protected Object computeRowValue(Object row) {
        // Each row object is the ThreadInfo itself.
        return asThread(row);
    }
}
