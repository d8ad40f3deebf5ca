package com.zendeno.frontend.sections;

import com.zendeno.core.model.ThreadInfo;
import com.zendeno.core.snapshot.SnapshotInfo;
import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.FrontendWindow;
import com.zendeno.frontend.SessionController;
import com.zendeno.frontend.j.AbstractProfilerView;
import com.zendeno.frontend.threads.ThreadHistoryView;
import com.zendeno.frontend.threads.ThreadMonitorView;
import com.zendeno.frontend.views.ProfilerViewContext;
import com.zendeno.frontend.views.threads.settings.ThreadSettingsSection;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.swing.Icon;

/**
 * The "Threads" group of the main window's sidebar: the thread history and the thread monitor. Its
 * views show the threads that the session knows and share one section of display settings.
 */
public class ActivitySection extends AbstractProfilerView implements ProfilerViewContext {
    public static final String TITLE = "Threads";

    private static final String VIEW_ID = "zendeno.views.threads";
    private static final Icon ICON_16 = FrontendUi.loadImage("threads_16.png");
    private static final Icon ICON_32 = FrontendUi.loadImage("threads_32.png");

    private ThreadSettingsSection settingsSection;
    private ThreadHistoryView historyView;
    private ThreadMonitorView monitorView;

    public ActivitySection(FrontendWindow owner) {
        super(owner, defaultState);
        // Builds the group inside the constructor, so initPanels and unregisterPanels have run
        // when it returns.
        setTitle(TITLE);
    }

    @Override
    public Icon getIcon(boolean large) {
        return large ? ICON_32 : ICON_16;
    }

    @Override
    public String getViewId() {
        return VIEW_ID;
    }

    @Override
    protected void initPanels() {
        super.initPanels();
        historyView = new ThreadHistoryView(this);
        monitorView = new ThreadMonitorView(this);
        SessionController sessionController = getFrontend().getSessionController();
        // Both views follow the session's state changes.
        sessionController.addStateListener(historyView);
        sessionController.addStateListener(monitorView);
    }

    @Override
    protected void unregisterPanels() {
        super.unregisterPanels();
        // The views made in initPanels are added here, once the panel is laid out.
        addPanel(historyView);
        addPanel(monitorView);
    }

    /** A snapshot's profile data: the thread history shows the snapshot's threads. */
    @Override
    public void onProfileData(SnapshotInfo info) {
        super.onProfileData(info);
        // Null until initPanels has run.
        if (historyView != null) {
            historyView.loadSnapshot(info);
        }
    }

    public ThreadHistoryView getHistoryView() {
        return historyView;
    }

    public ThreadMonitorView getMonitorView() {
        return monitorView;
    }

    /**
     * The threads the session knows, in the order they arrived; null before any arrived.
     */
    @Override
    public Set<ThreadInfo> getThreadSet() {
        Map<Long, ThreadInfo> threads = getFrontend().getSessionController().getObjectInfoMap();
        // A copy in the map's iteration order, so later changes to the map do not show through;
        // null rather than an empty set when there are none.
        return threads.isEmpty() ? null : new LinkedHashSet<>(threads.values());
    }

    @Override
    public synchronized ThreadSettingsSection getSettingsSection() {
        if (settingsSection == null) {
            settingsSection = new ThreadSettingsSection();
        }
        return settingsSection;
    }
}
