/*
 * Adapts a generic history view to threads: overridden factory methods create the detail model,
 * summary renderer, tooltip handler and settings property model as ThreadHistoryModel,
 * ThreadMenuActions, ThreadHistoryTooltip and ThreadsHistorySettings. Rows come either from a
 * snapshot's thread list or from core thread data wrapped as ThreadRow. One ThreadsHistoryConfig
 * serves as the general, timeline and monitor settings, read from the session config or from a
 * shared default. A reload feeds the context's thread set into loadData.
 */
package com.zendeno.frontend.threads;

import com.welneria.framework.gui.menu.MenuBuilder;
import com.zendeno.core.snapshot.SnapshotInfo;
import com.zendeno.core.data.ThreadEntry;
import com.zendeno.core.data.ThreadEntryRow;
import com.zendeno.core.data.ThreadRow;
import com.zendeno.core.model.ThreadData;
import com.zendeno.core.model.ThreadInfo;
import com.zendeno.frontend.SessionController;
import com.zendeno.frontend.gui.components.DetailModel;
import com.zendeno.frontend.gui.components.graph.SummaryModel;
import com.zendeno.frontend.gui.components.graph.ZoomState;
import com.zendeno.frontend.settings2.MonitorSettingsView;
import com.zendeno.frontend.settings2.ThreadsHistorySettings;
import com.zendeno.frontend.views.ProfilerViewContext;
import com.zendeno.frontend.j.TraceAware;
import com.zendeno.frontend.views.common.history.HistoryItem;
import com.zendeno.frontend.views.common.history.HistoryView;
import com.zendeno.frontend.views.threads.settings.ThreadSettingsSection;
import com.zendeno.session.SessionConfig;
import com.zendeno.model.view.ThreadsHistoryConfig;
import com.zendeno.model.view.TimeLineSettings;
import com.zendeno.model.view.TimeSettings;

import java.util.List;

/**
 * History view for threads. Settings come from the session config, with a shared default when no
 * config exists.
 */
public class ThreadHistoryView extends HistoryView implements TraceAware {

    /**
     * Identifies this view and is returned by getViewKey.
     */
    private static final String HISTORY_KEY = "zendeno.views.threads.history";
    /**
     * One default instance shared by all views, so getSettings never returns null.
     */
    private static final ThreadsHistoryConfig defaultSettings = new ThreadsHistoryConfig();

    public ThreadHistoryView(ProfilerViewContext context) {
        super(context);
        setTitle("Thread History");
    }

    @Override
	protected DetailModel<? extends HistoryItem> createModel() {
        return new ThreadHistoryModel(this);
    }

    @Override
	protected List<ThreadRow> getThreads(SnapshotInfo snapshot) {
        return snapshot.getThreads();
    }

    /**
     * fromCore passes core thread data through here, and asThread and the tooltip's getLabel cast
     * rows back to ThreadRow, so rows must stay ThreadRow instances.
     */
    protected ThreadRow wrapThread(ThreadInfo thread) {
        return new ThreadRow(thread);
    }

	/**
	 * Throws ClassCastException for any row that is not a ThreadRow; toTableRow depends on this
	 * cast.
	 */
	public ThreadRow asThread(Object row) {
        return (ThreadRow) row;
    }

    @Override
    public String getViewKey() {
        return HISTORY_KEY;
    }

    @Override
    public String getViewName() {
        return "ThreadHistory";
    }

    @Override
    protected void layoutComponents() {
        super.layoutComponents();
        // refreshLayout runs only after the superclass has placed its components.
        refreshLayout();
    }

    @Override
    public void onShown() {
        super.onShown();
        SessionController controller = getFrontend().getSessionController();
        // Only a live session, not a snapshot, resets the view and asks for fresh thread
        // descriptions.
        if (controller.isConnected() && !controller.isSnapshotMode()) {
            resetState();
            controller.requestThreadDescriptions();
        }
    }

    /**
     * Looked up on each call rather than stored, so a session config that appears or changes later
     * is picked up; the tooltip calls this on every mouse move.
     */
    public ThreadsHistoryConfig getSettings() {
        SessionConfig config = getFrontend().getSessionConfig();
        // With no session config, every caller, including getThreadSettings and
        // getMonitorSettings, gets the same shared default object.
        if (config == null) return defaultSettings;
        return config.getThreadsHistoryConfig();
    }

    protected ThreadMenuActions createHistoryRenderer() {
        return new ThreadMenuActions(this);
    }

    @Override
	public boolean isVisibleFor(String eventName) {
        // Monitor history events count only while that setting is enabled. Every event also
        // requires the view to be showing.
        return (eventName.equals("threads") || eventName.equals("telemetry")
                || (eventName.equals("monitorHistory") && getSettings().isShowStackTraceToolTips()))
                && isShowing();
    }

	/**
	 * Synchronized so concurrent reloads do not interleave their loadData calls.
	 */
	public synchronized void reload() {
        // Reads the thread set from the context anew on each reload; the cast assumes the context
        // is a ProfilerViewContext.
        loadData(((ProfilerViewContext) getContext()).getThreadSet(), true);
    }

    protected ThreadHistoryTooltip createTooltipHandler() {
        return new ThreadHistoryTooltip(this);
    }

    @Override
	protected MonitorSettingsView createPropertyModel() {
        return new ThreadsHistorySettings(getFrontend());
    }

	@Override
	protected void setupSettings(MenuBuilder builder) {
		super.setupSettings(builder);
		// The display section is added into the view group before the group itself is added to the
		// menu.
		builder.addSection(getDisplayOptions(), MenuBuilder.VIEW_GROUP);
		builder.add(MenuBuilder.VIEW_GROUP);
	}

	@Override
	protected void setupSettingsPanel(MenuBuilder propertyPage) {
		super.setupSettingsPanel(propertyPage);
		// The settings panel gets the same display section as the menu, but no separate group
		// entry.
		propertyPage.addSection(getDisplayOptions(), MenuBuilder.VIEW_GROUP);
	}

	private ThreadSettingsSection getDisplayOptions() {
		return ((ProfilerViewContext) getContext()).getSettingsSection();
	}

    @Override
	public TimeLineSettings getThreadSettings() {
        // Timeline and monitor settings both resolve to the same history config object.
        return getSettings();
    }

	@Override
	protected ThreadEntryRow fromCore(ThreadData thread) {
		// Assumes that core thread data given to this view is a ThreadInfo.
		return wrapThread((ThreadInfo) thread);
	}

	@Override
	protected SummaryModel createSummaryModel() {
		return createHistoryRenderer();
	}

	@Override
	public TimeSettings getMonitorSettings() {
		return getSettings();
	}

	@Override
	public ThreadEntry toTableRow(Object row) {
		return asThread(row);
	}

	@Override
	protected ZoomState createMouseHandler() {
		// The tooltip handler also serves as the view's mouse handler, which is how mouse moves
		// over rows reach its popup logic.
		return createTooltipHandler();
	}
}
