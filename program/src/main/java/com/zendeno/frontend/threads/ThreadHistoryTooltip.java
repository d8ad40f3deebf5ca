/*
 * Shows stack traces for thread history rows as the mouse moves. A hover inside a narrow band of a
 * row becomes a time slot, which is checked against the thread's lifetime and then used to look up
 * a lock sample in the monitors view's lock history. When a sample exists, one lazily created
 * ThreadDumpUpdateAction popup receives it and is moved to the pointer. When none exists, a text
 * message is stored and getToolTipText returns it. The fields lastTimeSlot, stackPopup and
 * tooltipText are shared by mouseMoved, clearTooltip and getToolTipText; clearTooltip resets the
 * slot and message and hides the popup unless it is pinned.
 */
package com.zendeno.frontend.threads;

import com.welneria.framework.gui.StyledLabelUtil;
import com.zendeno.core.data.ThreadEntry;
import com.zendeno.core.data.ThreadRow;
import com.zendeno.core.model.ThreadInfo;
import com.zendeno.core.model.ThreadState;
import com.zendeno.core.model.ThreadStateType;
import com.zendeno.core.util.collections.lists.NodeProperties;
import com.zendeno.frontend.j.MonitorsView;
import com.zendeno.frontend.views.monitors.history.LockHistory;
import com.zendeno.frontend.views.monitors.history.samples.LockSample;
import com.zendeno.frontend.views.common.history.HistoryTooltip;

import java.awt.Point;

public class ThreadHistoryTooltip extends HistoryTooltip<ThreadRow> {

    /**
     * Slot whose sample the popup last showed; -1 means none, so the next hover over a valid slot
     * always refreshes the popup.
     */
    private int lastTimeSlot = -1;
    private ThreadDumpUpdateAction stackPopup;
    private String tooltipText;
    private ThreadHistoryView historyView;

    public ThreadHistoryTooltip(ThreadHistoryView view) {
        super(view);
        historyView = view;
        resetState();
    }

    @Override
	protected void mouseMoved(Point p) {
        super.mouseMoved(p);
        if (!historyView.getSettings().isShowStackTraceToolTips()) return;

        // Cleared first so a message from an earlier position is not returned for this one; every
        // early return below leaves it null except the no-sample branch.
        tooltipText = null;

        int row = getRowAt(p);
        if (row < 0) {
            clearTooltip();
            return;
        }
        // Top of the row in view coordinates; only the band from 6 to 13 pixels below it reacts.
        // Example: row 2, row height 20 and scroll offset 15 give rowY 25, so y from 31 to 38
        // passes.
        int rowY = row * getRowHeight() - getView().getScrollOffset();
        if (p.y < rowY + 6 || p.y >= rowY + 6 + 8) {
            clearTooltip();
            return;
        }
        // Column index plus the main panel's time offset gives an absolute slot, in the same units
        // as endSlot and the lock history lookup below.
        int timeSlot = getColumnAt(p.x) + getTimeOffset();
        ThreadRow treeRow = getRow(row);
        NodeProperties props = treeRow.getNodeView().getProperties();
        ThreadInfo thread = treeRow.getThreadInfo();
        // The thread end time divided by 10000 gives its last slot; a result of 0 is treated as a
        // thread that is still running.
        int endSlot = (int) (thread.getThreadEndTime() / 10000L);

        // no end time yet: use the current time
        if (endSlot == 0) endSlot = historyView.getCurrentTime();

        // A slot counts only if the row has node properties, their first value lies before the
        // slot, and the slot is not after endSlot.
        if (props == null || props.size() == 0 || props.get(0) >= timeSlot || endSlot < timeSlot) {
            clearTooltip();
            return;
        }

        LockHistory lockHistory = getFrontend().getMainPanel().getView(MonitorsView.class).getMonitorTable().getLockHistory();
        // The slot is multiplied by 10000 to turn it back into time units, the inverse of the
        // division used for endSlot.
        LockSample lockSample = lockHistory.getLockSample(thread.getThreadId(), timeSlot * 10000L);

        if (lockSample == null) {
            // clearTooltip must run before the message is set, because it nulls tooltipText; the
            // message text depends on whether a probe log is present.
            clearTooltip();
            if (getFrontend().getSessionController().hasProbeLog()) {
                tooltipText = "No monitor events have been recorded here";
            }
            else {
                tooltipText = "<html>No monitor events have been recorded. Please go to<br><b>Monitors->Locking History Graph</b><br>and record monitor data to show stack traces in tool tips.";
            }
            return;
        }

        // The popup is updated only when the slot changes, so small moves inside one slot do not
        // re-show it; a pinned popup that is still visible keeps its place and only gets the new
        // sample.
        if (lastTimeSlot != timeSlot) {
            if (stackPopup == null) stackPopup = new ThreadDumpUpdateAction(lockHistory);
            stackPopup.setSample(lockSample);
            if (!stackPopup.isPinned() || !stackPopup.isPopupVisible()) {
                Point screen = getView().getComponent().getLocationOnScreen();
                stackPopup.showPopup(screen.x + p.x, screen.y + p.y);
            }
            lastTimeSlot = timeSlot;
        }
    }

    @Override
	protected boolean isPopupShowing() {
        return stackPopup != null && stackPopup.isPopupVisible();
    }

    @Override
	protected void hideTooltip() {
        super.hideTooltip();
        clearTooltip();
    }

    private void clearTooltip() {
        tooltipText = null;
        lastTimeSlot = -1;
        // A pinned popup stays open, but the slot and message are still reset so the next hover
        // recomputes them.
        boolean pinned = stackPopup != null && stackPopup.isPinned();
        if (stackPopup != null && stackPopup.isPopupVisible() && !pinned) {
            stackPopup.hidePopup();
        }
    }

    @Override
    public String getToolTipText(Point p) {
        // A message stored by mouseMoved takes priority over the base tooltip.
        if (tooltipText != null) {
            return tooltipText;
        }
        return super.getToolTipText(p);
    }

    @Override
	protected String getTitle() {
        return "Threads";
    }

    @Override
	protected ThreadStateType[] getAllStates() {
        return ThreadState.values();
    }

    @Override
	protected ThreadStateType[] getVisibleStates() {
        return ThreadState.VISIBLE_STATES;
    }

    @Override
	protected ThreadStateType getState(int stateType) {
        return ThreadState.fromCode(stateType);
    }

    @Override
	protected ThreadStateType getDefaultState() {
        return ThreadState.RUNNABLE;
    }

    @Override
	public int getTimeOffset() {
        // Taken from the main panel, so column positions are shifted by the same offset the main
        // panel uses.
        return getFrontend().getMainPanel().getTimeOffset();
    }

    @Override
    public String getLabel(ThreadEntry row) {
        StringBuilder label = new StringBuilder();
        // The display name is converted to styled text; when group names are enabled, the row is
        // cast to ThreadRow and its group name is appended in the styled-label color spec
        // 128,128,128.
        label.append(StyledLabelUtil.toStyledText(row.getDisplayName()));
        if (historyView.getSettings().isShowThreadGroupNames()) {
            ThreadRow historyRow = (ThreadRow) row;
            label.append(" {[").append(StyledLabelUtil.toStyledText(historyRow.getGroup().getGroupName())).append("]:f:(128,128,128)}");
        }
        return label.toString();
    }
}
