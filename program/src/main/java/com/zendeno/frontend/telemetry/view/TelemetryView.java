/*
 * Overview tab of the telemetry section: it lists the frame's visible telemetry items as
 * TelemetryRow entries in a TelemetryTable. Rows are kept per item across rebuilds so an item
 * keeps its row and cached scale, and rows for items no longer visible are dropped. After each
 * target command the view clears a rebuilding flag and rebuilds on the Swing event thread; while
 * the flag is set, rebuild does nothing. Rebuild also updates the overflow count from the largest
 * sample count, and the overlay shows a notice when there is no content. Clicking a row's label
 * selects that item's own view in the sidebar.
 */
package com.zendeno.frontend.telemetry.view;

import com.welneria.framework.gui.menu.MenuBuilder;
import com.welneria.framework.gui.viewselector.ViewSelector;
import com.jidesoft.swing.DefaultOverlayable;
import com.zendeno.core.comm.command.TargetCommand;
import com.zendeno.core.comm.listener.CommandEvent;
import com.zendeno.core.comm.listener.CommandListener;
import com.zendeno.core.data.DataRow;
import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.FrontendWindow;
import com.zendeno.frontend.SessionController;
import com.zendeno.frontend.settings2.SettingsView;
import com.zendeno.frontend.settings2.TelemetrySettings;
import com.zendeno.frontend.shared.status.StatusProvider;
import com.zendeno.frontend.shared.status.WindowStatusProvider;
import com.zendeno.frontend.ui.detail.FilterOption;
import com.zendeno.frontend.ui.view.FilterSectionModel;
import com.zendeno.frontend.detail.FilterSectionPanel;
import com.zendeno.frontend.ui.view.timeline.AbstractTimelineView;
import com.zendeno.frontend.ui.view.timeline.TimelineComponent;
import com.zendeno.frontend.ui.detail.timeline.BookmarkSupport;
import com.zendeno.frontend.ui.view.timeline.TimelineItem;
import com.zendeno.frontend.ui.view.timeline.TimelineListModel;
import com.zendeno.frontend.views.SessionStateListener;
import com.zendeno.frontend.views.TelemetryFrame;
import com.zendeno.frontend.views.common.BookmarkPresenter;
import com.zendeno.frontend.views.telemetry.TelemetryHelper;
import com.zendeno.session.SessionConfig;
import com.zendeno.session.settings.EmptyViewSettings;
import com.zendeno.session.settings.ViewSettings;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

public class TelemetryView extends AbstractTimelineView implements CommandListener, SessionStateListener {
		
	public static final String VIEW_NAME = "zendeno.views.telemetry";
	
	/**
	 * Returned as the view settings while the window has no session config.
	 */
	private static final EmptyViewSettings emptyState = new EmptyViewSettings(null);
	
	private static final Icon notAvailableIcon = FrontendUi.loadImage("not_available_16.png");

	/**
	 * Rows already built for an item are reused by rebuild and replaced with a fresh map each
	 * time.
	 */
	private Map<TimelineItem<FrontendWindow, ?>, TelemetryRow> rowsByItem = new HashMap<TimelineItem<FrontendWindow, ?>, TelemetryRow>();
	/**
	 * Largest sample count among the visible items at the last rebuild, or -1 when there are none.
	 */
	private int maxCount;
	/**
	 * Set from outside through setRebuilding and cleared only by commandExecuted.
	 */
	private boolean rebuilding;
	private TelemetrySettings settingsView;

	public TelemetryView(TelemetryFrame frame) {
		super(frame);
		
		setTabName("Overview");

		SessionController controller = getWindow().getSessionController();
		controller.addStateListener(this);
		// Listens to target commands with priority 10; each executed command triggers a rebuild.
		controller.addPrioritizedListener(TargetCommand.class, this, 10);
	}

	@Override
	public String getViewId() {
		return VIEW_NAME;
	}

	public TelemetryFrame getFrame() {
		return (TelemetryFrame) super.getSectionPanel();
	}
		
	public TelemetryRow toRow(Object o) {
		return (TelemetryRow) o;
	}

	@Override
	protected FilterSectionModel<? extends FilterOption> createFilterModel() {
		return new TelemetryTableModel(this);
	}
	
	protected String getRowName(TelemetryRow telemetryRow) {
		return telemetryRow.getItem().getName();
	}

	@Override
	public ViewSettings getViewSettings() {
		SessionConfig config = getWindow().getSessionConfig();
		if (config == null) {
			return emptyState;
		} else {
			return config.getTelemetryViewConfig();
		}
	}

	/** The overview's settings: its time axis and the telemetries' preferred graph type. */
	@Override
	public SettingsView getStatusProvider() {
		// Created on first request and kept for later calls.
		if (settingsView == null) {
			settingsView = new TelemetrySettings(getWindow());
		}
		return settingsView;
	}

	@Override
	public void initView() {
		super.initView();
		TelemetryHelper.initView(this);
	}

	@Override
	public int getSelectedIndex() {
		return TelemetryHelper.getSelectedIndex(this);
	}
	
	@Override
	public boolean selectColumn(String columnId) {
		return TelemetryHelper.selectColumn(columnId, this);
	}
	
	protected TelemetryTable createTable() {
		return new TelemetryTable(this);
	}

	@Override
	protected StatusProvider createStatusProvider() {
		return new WindowStatusProvider(getWindow());
	}
	
	@Override
	protected BookmarkSupport createDecoration() {
		return new BookmarkPresenter(this);
	}
	
	@Override
	protected void setupComponents() {
		super.setupComponents();
		
		// Content is shown once the components exist, after the parent setup.
		showContent();
	}
	
	@Override
	protected void fillToolBar(MenuBuilder ec) {
		// The telemetry frame's actions are added before the parent's toolbar entries, and the
		// popup menu below follows the same order.
		TelemetryHelper.addToolBarActions(ec, getFrame());

		super.fillToolBar(ec);
	}

	@Override
	protected void fillPopupMenu(MenuBuilder um) {
		TelemetryHelper.addMenuActions(um, getFrame());
		
		super.fillPopupMenu(um);
	}
	
	@Override
	public void commandExecuted(CommandEvent event) {
		// Deferred to the Swing event thread, which also clears the flag so the rebuild is not
		// skipped.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				rebuilding = false;
				rebuild(false);
			}
		});
	}

	@Override
	public void clearData() {
		super.clearData();
		// Cached rows are dropped with the data, so the next rebuild creates new rows.
		rowsByItem.clear();
	}
	
	public void setRebuilding(boolean rebuilding) {
		this.rebuilding = rebuilding;
	}

	@SuppressWarnings("unchecked")
	public void rebuild(boolean expandAll) {
		// while the flag is set, rebuilding waits for the next command notification
		if (rebuilding) {
			return;
		}
		
		// Each visible item gets its cached row or a new one, and the list model is refilled in
		// the set's iteration order.
		Set items = getFrame().getVisibleItems();
		TimelineListModel model = getListModel();
		model.clear();

		Map<TimelineItem<FrontendWindow, ?>, TelemetryRow> rowsByItem2 = new HashMap<TimelineItem<FrontendWindow, ?>, TelemetryRow>();
		int maxCount = -1;
		for (TimelineItem item : (Set<TimelineItem>) items) {
			TelemetryRow row = rowsByItem.get(item);
			if (row == null) {
				row = new TelemetryRow(item, (TelemetryTable) getTimeline());
			}
			model.addElement(row);
		
			rowsByItem2.put(item, row);
			
			// With items of 500 and 800 samples the result is 800.
			maxCount = Math.max(maxCount, item.getData().getSampleCount());
		}
		this.maxCount = maxCount;
		// The new map holds only the visible items, so rows of hidden items are no longer kept.
		this.rowsByItem = rowsByItem2;
		
		updateRowLayout();
		updateContent();
		if (expandAll) {
			((TelemetryTable) getTimeline()).expandAll();
		}
	}

	private void updateRowLayout() {
		revalidateRows();
		// A positive value is how many samples exceed the table capacity: 800 samples against a
		// capacity of 600 gives 200.
		getTimeline().setOverflowCount(maxCount - ((TelemetryTable) getTimeline()).getCapacity());
		getRowList().refresh();
	}
	
	@Override
	protected void configureOverlay(DefaultOverlayable overlay, JLabel overlayLabel, boolean hasContent) {
		((TelemetryTable) getTimeline()).getChartPanel().setVisible(hasContent);
		((TelemetryTable) getTimeline()).getControlPanel().setVisible(hasContent);
		// Chart and controls are hidden when there is no content, and the overlay label then shows
		// the notice.
		if (hasContent) {
			overlay.setOverlayVisible(false);
		} else {
			overlayLabel.setIcon(notAvailableIcon);
			overlayLabel.setText("No matching telemetries were found");
			overlay.setOverlayVisible(true);
		}
	}
	
	protected boolean isRowHit(TelemetryRow row, int time, int y) {
		// The time argument is passed on as the mouse x coordinate of the label hit test.
		return ((TelemetryTable) getTimeline()).getRowRenderer().isOnItem(row, time, y);
	}
	
	/**
	 * Closes any popup and selects the clicked item's own node in the sidebar; rowClicked calls
	 * it.
	 */
	protected void onRowRemoved(TelemetryRow row) {
		hidePopup();
		
		ViewSelector viewSelector = getWindow().getMainPanel().getSidebar();
		viewSelector.selectNode(row.getItem().getViewNode());
	}

	@Override
	protected boolean isHit(DataRow row, int time, int y) {
		return isRowHit(toRow(row), time, y);
	}

	@Override
	protected void rowClicked(DataRow row) {
		onRowRemoved(toRow(row));
	}

	@Override
	protected String getRowLabel(DataRow row) {
		return getRowName(toRow(row));
	}

	@Override
	public DataRow toDataRow(Object element) {
		return toRow(element);
	}

	@Override
	protected TimelineComponent createTimeline() {
		return createTable();
	}

	@Override
	public FilterSectionPanel getSectionPanel() {
		// The frame doubles as the filter section panel.
		return (FilterSectionPanel) getFrame();
	}
}
