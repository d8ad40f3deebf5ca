package com.zendeno.frontend.views.monitors.panels;

import com.zendeno.core.comm.event.MessageListener;
import com.zendeno.core.comm.event.ProfilerMessage;
import com.zendeno.core.snapshot.MonitorHistoryData;
import com.zendeno.core.snapshot.SnapshotInfo;
import com.zendeno.frontend.FrontendWindow;
import com.zendeno.frontend.SessionController;
import com.zendeno.frontend.detail.FilterSection;
import com.zendeno.frontend.j.MonitorsView;
import com.zendeno.frontend.j.TraceAware;
import com.zendeno.frontend.settings2.GraphHistorySettings;
import com.zendeno.frontend.settings2.SettingsView;
import com.zendeno.frontend.views.monitors.history.LockHistory;

import java.awt.BorderLayout;
import java.util.Arrays;
import java.util.Collections;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

/**
 * The locking history graph of the monitor group: the recorded monitor contentions
 * (MONITOR_USAGE_HISTORY) step by step, each step a time at which a contention began, showing the
 * contentions going on then. It keeps the group's {@link LockHistory}, which the thread history's
 * tool tips read, up to date with every history the session receives.
 */
public class MonitorTablePanel extends FilterSection<FrontendWindow> implements TraceAware, MessageListener {

    private final LockHistory lockHistory;
    private final LockGraph graph = new LockGraph();
    private final JButton previousButton = new JButton("Previous");
    private final JButton nextButton = new JButton("Next");
    private final JLabel positionLabel = new JLabel();
    /**
     * Kept in ascending order for the binary search in refreshSteps. Empty until the first history
     * arrives.
     */
    private long[] times = new long[0];
    /**
     * Either -1 (nothing shown) or an index into times.
     */
    private int position = -1;
    private GraphHistorySettings settingsView;

    public MonitorTablePanel(MonitorsView view) {
        super(view);
        setSectionTitle("Locking History Graph");
        lockHistory = new LockHistory(view.getFrontend().getMainPanel());
        graph.setEmptyText("No monitor contentions have been recorded");
        previousButton.addActionListener(e -> showPosition(position - 1));
        nextButton.addActionListener(e -> showPosition(position + 1));
        view.getFrontend().getSessionController().addMessageListener(MonitorHistoryData.class, this);
        // Starts empty, with both buttons disabled, until a history comes in.
        showPosition(-1);
    }

    public LockHistory getLockHistory() {
        return lockHistory;
    }

    /** The graph's settings: the thresholds of the recorded monitor events and its time line. */
    @Override
    public SettingsView getStatusProvider() {
        // Made on first use; the same settings view is returned after that.
        if (settingsView == null) {
            settingsView = new GraphHistorySettings(getWindow());
        }
        return settingsView;
    }

    @Override
    protected void layoutComponents() {
        super.layoutComponents();
        JPanel pane = getListPane();
        pane.setLayout(new BorderLayout());
        JPanel navigation = new JPanel(new MigLayout("insets 3", "[][][grow]", "[]"));
        navigation.add(previousButton);
        navigation.add(nextButton);
        navigation.add(positionLabel);
        pane.add(navigation, BorderLayout.NORTH);
        pane.add(new JScrollPane(graph), BorderLayout.CENTER);
        updateLayout();
    }

    @Override
    public void onShow() {
        super.onShow();
        requestHistory();
    }

    /**
     * A snapshot's data came in: the history is asked for again if the view shows.
     */
    public void updateData(SnapshotInfo snapshot) {
        if (isShowing()) {
            requestHistory();
        }
    }

    private void requestHistory() {
        SessionController controller = getWindow().getSessionController();
        if (controller.isConnected()) {
            controller.requestMonitorHistory();
        }
    }

    @Override
    public boolean isVisibleFor(String key) {
        return key.equals("monitorHistory") && isShowing();
    }

    @Override
    public void onMessage(ProfilerMessage message) {
        // The history is updated before the refresh is queued, so the refresh reads the new steps.
        lockHistory.update((MonitorHistoryData) message.getData());
        SwingUtilities.invokeLater(this::refreshSteps);
    }

    /**
     * Takes the steps of the history again; the step shown stays where its time still is, else the
     * last step is shown.
     */
    private void refreshSteps() {
        // The time is kept rather than the index, because new steps can shift indices. E.g. 1500
        // ms at index 2 may be index 3 after a step at 900 ms is added.
        long shownTime = position >= 0 ? times[position] : -1;
        times = lockHistory.getStartTimes();
        // A negative result means the time is gone. With no steps at all, times.length - 1 is -1
        // and the empty state shows.
        int index = shownTime >= 0 ? Arrays.binarySearch(times, shownTime) : -1;
        showPosition(index >= 0 ? index : times.length - 1);
    }

    private void showPosition(int newPosition) {
        // Clamped to -1 .. times.length - 1; e.g. 7 with 5 steps gives 4.
        position = Math.max(-1, Math.min(newPosition, times.length - 1));
        if (position >= 0) {
            long time = times[position];
            graph.setContentions(lockHistory.getContentionsAt(time), id -> MonitorStatusPanel.threadName(getWindow(), id));
            // One-based for the label: position 0 of 5 times reads "Step 1 of 5".
            positionLabel.setText("Step " + (position + 1) + " of " + times.length + ", at " + time + " ms");
        } else {
            // No ids to name here, so the name function is never needed.
            graph.setContentions(Collections.emptyList(), id -> "");
            positionLabel.setText("");
        }
        // Previous is disabled at the first step, so it never leads to -1.
        previousButton.setEnabled(position > 0);
        nextButton.setEnabled(position >= 0 && position < times.length - 1);
    }
}
