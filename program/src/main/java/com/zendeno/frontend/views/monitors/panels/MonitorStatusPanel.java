package com.zendeno.frontend.views.monitors.panels;

import com.zendeno.core.comm.event.MessageListener;
import com.zendeno.core.comm.event.ProfilerMessage;
import com.zendeno.core.model.ThreadInfo;
import com.zendeno.core.monitor.MonitorEvent;
import com.zendeno.core.snapshot.CurrentMonitorData;
import com.zendeno.frontend.FrontendWindow;
import com.zendeno.frontend.SessionController;
import com.zendeno.frontend.detail.FilterSection;
import com.zendeno.frontend.j.MonitorsView;
import com.zendeno.frontend.j.TraceAware;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * The current locking graph of the monitor group: the monitor contentions going on now
 * (MONITOR_USAGE_CURRENT), asked for whenever the view is shown while the session runs.
 */
public class MonitorStatusPanel extends FilterSection<FrontendWindow> implements TraceAware, MessageListener {

    /**
     * Only touched on the Swing event thread: onMessage hands every change over with invokeLater.
     */
    private final LockGraph graph = new LockGraph();

    public MonitorStatusPanel(MonitorsView view) {
        super(view);
        setSectionTitle("Current Locking Graph");
        graph.setEmptyText("No thread is blocked on or waiting in a monitor now");
        // From here on, every CurrentMonitorData message the session receives reaches onMessage,
        // whether or not the view shows.
        view.getFrontend().getSessionController().addMessageListener(CurrentMonitorData.class, this);
    }

    @Override
    protected void layoutComponents() {
        super.layoutComponents();
        JPanel pane = getListPane();
        pane.setLayout(new BorderLayout());
        pane.add(new JScrollPane(graph), BorderLayout.CENTER);
        updateLayout();
    }

    @Override
    public void onShow() {
        super.onShow();
        SessionController controller = getWindow().getSessionController();
        // Without a connection nothing is asked for, and the graph keeps what it showed last.
        if (controller.isConnected()) {
            controller.requestMonitorCurrent();
        }
    }

    @Override
    public boolean isVisibleFor(String key) {
        return key.equals("monitorCurrent") && isShowing();
    }

    @Override
    public void onMessage(ProfilerMessage message) {
        // The events are copied while holding the list's own monitor. The event thread then works
        // on this fixed copy and never on the shared list.
        List<MonitorEvent> events = new ArrayList<>();
        List<MonitorEvent> current = ((CurrentMonitorData) message.getData()).getEvents();
        synchronized (current) {
            events.addAll(current);
        }
        SwingUtilities.invokeLater(() -> graph.setContentions(events, id -> threadName(getWindow(), id)));
    }

    /**
     * The name of the thread as the session knows it, else its id.
     */
    static String threadName(FrontendWindow window, long threadId) {
        Map<Long, ThreadInfo> threads = window.getSessionController().getObjectInfoMap();
        // A missing map and an unknown id both fall back to the id, e.g. "Thread 42".
        ThreadInfo info = threads == null ? null : threads.get(threadId);
        return info == null ? "Thread " + threadId : info.getThreadName();
    }
}
