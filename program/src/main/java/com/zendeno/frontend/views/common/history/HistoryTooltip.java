package com.zendeno.frontend.views.common.history;

import com.welneria.framework.gui.StyledLabelUtil;
import com.zendeno.core.data.ThreadEntry;
import com.zendeno.core.data.ThreadRow;
import com.zendeno.core.model.ThreadStateType;
import com.zendeno.frontend.FrontendWindow;
import com.zendeno.frontend.gui.components.graph.ZoomState;

import java.awt.Point;

/**
 * The mouse handler of a history view's rows and what it tells of them: the title and styled label
 * of the rows, the states they are drawn in, and as the tool tip the row and the state at the time
 * slot under the mouse. A time slot is the column under the mouse ({@link #getColumnAt}) after the
 * time offset ({@link #getTimeOffset}).
 */
public abstract class HistoryTooltip<T extends ThreadEntry> extends ZoomState {
    private final HistoryView view;

    protected HistoryTooltip(HistoryView view) {
        this.view = view;
    }

    public HistoryView getView() {
        return view;
    }

    public FrontendWindow getFrontend() {
        return view.getFrontend();
    }

    // ---- hooks ----

    /** The title of the rows' labels. */
    protected abstract String getTitle();

    /** All states a row can be in. */
    protected abstract ThreadStateType[] getAllStates();

    /** The states the view shows. */
    protected abstract ThreadStateType[] getVisibleStates();

    /** The state of a state code, null for none. */
    protected abstract ThreadStateType getState(int stateType);

    /** The state a row is in where none is recorded. */
    protected abstract ThreadStateType getDefaultState();

    /** The label of the row as styled text. */
    public String getLabel(ThreadEntry row) {
        return StyledLabelUtil.toStyledText(row.getDisplayName());
    }

    /** The slot that column 0 stands for. */
    public int getTimeOffset() {
        return view.getCurrentTime();
    }

    // ---- geometry ----

    protected int getRowAt(Point p) {
        return view.getRowAt(p);
    }

    protected int getRowHeight() {
        return view.getRowHeight();
    }

    protected int getColumnAt(int x) {
        return view.getColumnAt(x);
    }

    @SuppressWarnings("unchecked")
    protected T getRow(int row) {
        // Unchecked: the view's toTableRow must return a T for every row.
        return (T) view.toTableRow(view.getRow(row));
    }

    /** Forgets what was shown for the last position. */
    public void resetState() {
        hideTooltip();
    }

    /** The row's label and, for a thread history row, its state at the slot under the mouse. */
    @Override
    public String getToolTipText(Point p) {
        int row = getRowAt(p);
        // -1 is returned above the first row or below the last, and then there is no tool tip.
        if (row < 0) {
            return null;
        }
        T entry = getRow(row);
        // Rows that are not ThreadRow show only their display name.
        StringBuilder text = new StringBuilder(entry.getDisplayName());
        if (entry instanceof ThreadRow) {
            // The slot is column plus offset. The column is 0 at the history's right edge and
            // negative before it, so offset 500 and column -20 read slot 480.
            int code = ((ThreadRow) entry).getNodeView().getStateAt(getColumnAt(p.x) + getTimeOffset());
            // A negative code means no state, and the tool tip shows just the name. A code that
            // getState does not know shows the default state.
            ThreadStateType state = code < 0 ? null : getState(code);
            if (state == null && code >= 0) {
                state = getDefaultState();
            }
            if (state != null) {
                text.append(": ").append(state);
            }
        }
        return text.toString();
    }
}
