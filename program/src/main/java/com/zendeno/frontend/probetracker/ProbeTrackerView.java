/*
 * Shows the values recorded for tracked probe elements as a chart with a table, keeping one result
 * for each tracking selection. Selections map to results in an insertion-ordered map.
 * getOrCreateResult creates a missing result and then, on the event thread, adds it to the
 * drop-down and switches from the record notice card to the "enabled" card. handleTrackingUpdate
 * shifts incoming sample times by the main panel's time offset and appends this probe's values to
 * the matching results. Removing a selection sends a disable command and keeps its command id
 * until the matching CommandReply arrives. Meanwhile, updates for that selection are skipped.
 */
package com.zendeno.frontend.probetracker;

import com.zendeno.core.comm.data.ProbeUpdateMessage;
import com.welneria.framework.gui.StyledLabelUtil;
import com.welneria.framework.gui.menu.MenuBuilder;
import com.welneria.framework.util.HtmlExport;
import com.zendeno.agent.probe.structures.TrackingInfo;
import com.zendeno.agent.util.data.series.ValueSeries;
import com.zendeno.api.agent.ProbeObjectType;
import com.zendeno.api.agent.ProbeValueType;
import com.zendeno.cli.CliOption;
import com.zendeno.session.export.CommandContext;
import com.zendeno.config.views.TelemetryViewConfig;
import com.zendeno.session.settings.ViewSettings;
import com.zendeno.common.config.charts.ChartType;
import com.zendeno.core.data.DataSeries;
import com.zendeno.core.data.DataStore;
import com.zendeno.core.data.TrackerData;
import com.zendeno.core.viewstate.telemetry.ComparisonKind;
import com.zendeno.core.data.results.ControlObjectTrackingResult;
import com.zendeno.core.data.results.HotSpotCountTrackingResult;
import com.zendeno.core.data.results.HotSpotTrackingResult;
import com.zendeno.core.data.results.TrackingResult;
import com.zendeno.core.model.TrackedObject;
import com.zendeno.core.protocol.commands.TrackingCommand;
import com.zendeno.core.protocol.data.CommandReply;
import com.zendeno.core.snapshot.ProfilingData;
import com.zendeno.core.snapshot.SnapshotLoader;
import com.zendeno.core.snapshot.TraceStatusMessage;
import com.zendeno.core.protocol.data.TrackingUpdate;
import com.zendeno.core.comm.event.MessageListener;
import com.zendeno.core.comm.event.ProfilerMessage;
import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.SessionController;
import com.zendeno.frontend.detail.FilterSection;
import com.zendeno.frontend.detail.InfoRow;
import com.zendeno.frontend.detail.views.charts.ChartView;
import com.zendeno.frontend.detail.views.charts.ZoomState;
import com.zendeno.frontend.detail.base.panels.ActionPrompt;
import com.zendeno.frontend.settings2.MonitorSettingsView;
import com.zendeno.frontend.settings2.ProbeTrackerSettings;
import com.zendeno.frontend.settings2.SettingsView;
import com.zendeno.frontend.j.TraceAware;
import com.zendeno.frontend.j.TraceEventHandler;
import com.zendeno.frontend.views.ViewStyle;
import com.zendeno.frontend.views.common.BookmarkPresenter;
import com.zendeno.frontend.ui.detail.timeline.BookmarkSupport;
import com.zendeno.frontend.probe.ProbeDescriptor;
import com.zendeno.frontend.probe.ProbePanel;
import com.zendeno.frontend.probe.ProbeView;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * View that shows the values of tracked probe elements over time.
 */
public class ProbeTrackerView extends ChartView implements MessageListener, TraceAware, ProbeView, TraceEventHandler {
	/**
	 * Card key of the prompt shown while nothing is tracked; the only other card this class
	 * switches to is "enabled".
	 */
	private static final String RECORD_NOTICE_KEY = "recordNotice";
	private static final String VIEW_KEY = "zendeno.views.probes.timeLine";

	/**
	 * Option parsed by applyCliOptions as a zero-based index into the selection drop-down.
	 */
	public static final String INDEX_OPTION = "index";

	private TrackerSelectionPanel selectionPanel;
	private ActionPrompt recordNoticePanel;
	private RecordTrackerAction recordAction;
	private TrackerSelectionDialog elementDialog;
	private ProbePanel owner;

	/**
	 * Insertion order is kept, so loadData fills the drop-down in stored order. getOrCreateResult,
	 * removeTracking and messageReceived synchronize on this map.
	 */
	private final LinkedHashMap<TrackingInfo, TrackingResult> trackedResults = new LinkedHashMap<>();
	/**
	 * Styled labels by selection. An entry is stored only when every element resolved, so labels
	 * containing "<unknown>" are rebuilt on each call.
	 */
	private Map<TrackingInfo, String> descriptionCache = new HashMap<>();
	/**
	 * Command id of each disable command sent by removeTracking, mapped to its selection. The
	 * entry is dropped when a CommandReply with that id arrives.
	 */
	private Map<Integer, TrackingInfo> removedIds = new HashMap<>();

	/**
	 * Creates a new view.
	 *
	 * @param owner probe panel of this view
	 */
	public ProbeTrackerView(ProbePanel owner) {
		super(owner.getSettings(), ComparisonKind.PROBE_TRACKER.forSession(owner.getOwner().getFrontend().getSessionController()), ViewStyle.STANDARD);
		this.owner = owner;

		SessionController sessionController = getWindow().getSessionController();
		// CommandReply messages let messageReceived clear removedIds; dispose removes this
		// listener and the state listener again.
		sessionController.addMessageListener(CommandReply.class, this);
		sessionController.addStateListener(this);

		setTotalShown(true);

		updateChart();
	}

	public ProbePanel getProbePanel() {
		return owner;
	}

	@Override
	protected FilterSection getFilterSection() {
		return owner.getOwner();
	}

	@Override
	public void saveData(DataStore store) {
		// Results are written only once the record action holds recorded data; otherwise the
		// store's tracker node is left untouched.
		if (recordAction.hasRecordedData()) {
			trackingNodeOf(store).setResults(trackedResults);
		}
	}

	@Override
	public void loadData(DataStore store) {
		// Existing results are dropped first, so a load replaces rather than merges. If the stored
		// map is empty, the card and drop-down are left as they are.
		trackedResults.clear();
		TrackerData root = trackingNodeOf(store);
		LinkedHashMap children = root.getResults();
		if (children.size() > 0) {
			trackedResults.putAll(children);
			showCard("enabled");
			selectionPanel.addTrackings(trackedResults.keySet());
		}
	}

	private TrackerData trackingNodeOf(DataStore store) {
		// The store is keyed by probe name and probe, so each probe panel reads and writes its own
		// node.
		ProbeDescriptor descriptor = getTrackerContext();
		return store.getTrackerData(descriptor.getName(), descriptor.getProbe());
	}

	@Override
	public String getCommandLineName() {
		return "ProbeTracker";
	}

	@Override
	protected void addCliOptions(List options) {
		super.addCliOptions(options);

		options.add(new CliOption(INDEX_OPTION, "[number]", "Sets the zero-based index of the drop-down list that contains " +
				"the tracked elements. The default value is 0."));
	}

	@Override
	public boolean applyCliOptions(Properties properties, CommandContext context) {
		try {
			// A missing option means index 0. A non-numeric value returns false without calling
			// super. An out-of-range index, such as 3 with two items, only prints a warning and
			// still goes on to super.
			int index = Integer.parseInt(properties.getProperty(INDEX_OPTION, "0"));
			if (!selectionPanel.selectIndex(index)) {
				System.err.println("Value for " + INDEX_OPTION + " is out of range");
			}
		} catch (NumberFormatException e) {
			System.err.println("Invalid value for " + INDEX_OPTION);
			return false;
		}

		return super.applyCliOptions(properties, context);
	}

	@Override
	public void onShown() {
		// ask for the current data of the probe if the session is connected
		SessionController controller = getWindow().getSessionController();
		// Data is requested only while connected, and the queued requests are flushed right after.
		if (controller.isConnected()) {
			controller.requestProbeEventData(getProbeName());
			controller.flushRequests();
		}
	}

	@Override
	public void setRecording(boolean recording) {
		// do nothing here
	}

	@Override
	public FilterSection asView() {
		return this;
	}

	@Override
	public boolean restoreSettings(Properties properties) {
		return false;
	}

	@Override
	public void applyState(TraceStatusMessage.State traceState, boolean recording) {
		// do nothing here
	}

	@Override
	public boolean isVisibleFor(String key) {
		// True only for the key "probeTelemetries", and only while the owning panel is active and
		// this component is on screen.
		return key.equals("probeTelemetries") && owner.isActive() && isShowing();
	}

	protected TrackerTablePanel createTablePanel() {
		return new TrackerTablePanel(this);
	}

	@Override
	protected MonitorSettingsView createSettingsView() {
		return new ProbeTrackerSettings(getWindow());
	}

	@Override
	public void resetView() {
		super.resetView();

		// Chart data and all results are cleared, and the view goes back to the record notice. The
		// record action is enabled only outside snapshot mode.
		clearData();

		trackedResults.clear();
		recordAction.reset();
		showCard(RECORD_NOTICE_KEY);
		recordAction.setEnabled(!getWindow().getSessionController().isSnapshotMode());
	}

	public TelemetryViewConfig getProfilingConfig() {
		return getWindow().getSessionConfig().getProbeTrackerSettings();
	}

	@Override
	public void onSessionEnded() {
		super.onSessionEnded();

		// After the session ends, recording is shown as stopped and both add and remove are
		// disabled, so nothing new can be tracked.
		recordAction.setEnabled(false);
		recordAction.setRecordingState(false);
		selectionPanel.disableButtons();
	}

	@Override
	public void dispose() {
		super.dispose();
		SessionController sessionController = getWindow().getSessionController();
		sessionController.removeStateListener(this);
		sessionController.removeMessageListener(this);
	}

	@Override
	public void onViewActivated() {
		super.onViewActivated();
		// While the record notice is showing, no settings view is set; otherwise fresh data is
		// requested as in onShown.
		String notice = getCurrentCard();
		if (notice.equals(RECORD_NOTICE_KEY)) {
			setSettingsView((SettingsView) null);
		} else {
			onShown();
		}
	}

	@Override
	public void messageReceived(ProfilerMessage message) {
		ProfilingData profilingData = message.getData();
		// Only CommandReply payloads matter. Their command id is removed from removedIds while
		// holding the results lock.
		if (profilingData instanceof CommandReply) {
			synchronized (trackedResults) {
				forgetRemovedId((CommandReply) profilingData);
			}
		}
	}

	public void handleTrackingUpdate(TrackingUpdate tracking) {
		// Every sample time is shifted in place by the main panel's time offset, and the same
		// shifted times are used for every entry. Example: with an offset of 5000, times [0, 100]
		// become [5000, 5100].
		int lastPosition = getWindow().getMainPanel().getTimeOffset();
		final int[] offsets = tracking.getTimes().getValues();

		for (int i = 0; i < offsets.length; i++) {
			offsets[i] += lastPosition;
		}

		for (TrackingUpdate.ProbeSection section : tracking.getSections()) {
			final String probeName = section.getProbeName();

			// An update can carry sections for several probes; only the section named like this
			// view's probe is applied.
			if (probeName.equals(getProbeName())) {
				for (TrackingUpdate.Entry sectionEntry : section.getEntries()) {
					TrackingInfo info = sectionEntry.getTrackingInfo();
					// A selection with an unanswered disable command is skipped, because
					// getOrCreateResult would otherwise create a new result for it.
					if (removedIds.containsValue(info)) {
						// ignore item that was removed
						continue;
					}

					// Passing false creates a result for an unseen selection without changing the
					// drop-down selection of an existing one.
					final TrackingResult result = getOrCreateResult(info, false);
					DataSeries totalSum = result.getTotalSeries();
					// Position in the result series where this entry's samples start; it is passed
					// to addValues together with the shifted times.
					int totalSumPos = sectionEntry.getStartIndex();

					ValueSeries[] entrySamples = sectionEntry.getSeries();
					int[] curValues = null;
					// Entry series i is appended to result series i, so the result's series list
					// must hold at least as many series as the entry.
					for (int i = 0; i < entrySamples.length; i++) {
						ValueSeries entrySample = entrySamples[i];
						DataSeries sum = result.getSeriesList().get(i);
						int[] values = entrySample.getValues();

						sum.addValues(values, offsets, totalSumPos);

						// Only some result types have a total series. Where one exists, values are
						// summed element by element across all series into an array sized by the
						// first series. Example: series [1,2] and [3,4] give a total of [4,6].
						if (totalSum != null) {
							if (curValues == null) {
								curValues = new int[values.length];
							}

							for (int j = 0; j < values.length; j++) {
								curValues[j] += values[j];
							}
						}
					}

					if (totalSum != null) {
						totalSum.addValues(curValues, offsets, totalSumPos);
					}

					// A data-changed notice is posted to the event thread once for each applied
					// entry.
					FrontendUi.runOnEventThread(new Runnable() {
						@Override
						public void run() {
							result.fireDataChanged();
						}
					});
				}
			}
		}
	}

	private void forgetRemovedId(CommandReply message) {
		// Unknown ids leave the map unchanged.
		removedIds.remove(Integer.valueOf(message.getCommandId()));
	}

	private String getProbeName() {
		return getTrackerContext().getName();
	}

	@Override
	protected BookmarkSupport createBookmarkHandler() {
		return new BookmarkPresenter(this);
	}

	@Override
	protected void configureBookmarkGroup(MenuBuilder group) {
		super.configureBookmarkGroup(group);

		group.addAction(recordAction, MenuBuilder.RECORDING);
	}

	@Override
	protected void configureTreeGroup(MenuBuilder group) {
		super.configureTreeGroup(group);

		group.insertAction(recordAction, MenuBuilder.RECORDING);
	}

	@Override
	public void addInfoRows(List infoRows) {
		owner.getOwner().addInfoRows(infoRows);

		TrackingInfo info = selectionPanel.getSelectedTracking();
		// The type label and element list both come from the selection currently shown in the
		// drop-down.
		infoRows.add(new InfoRow("Tracking type", getTrackingTypeLabel(info)));
		String elements = getTrackedElementsHtml(info);
		infoRows.add(new InfoRow("Tracked elements", elements));

		super.addInfoRows(infoRows);
	}

	private String getTrackedElementsHtml(TrackingInfo info) {
		String[] elements = info.getDescriptions();
		StringBuilder elementsBuilder = new StringBuilder();
		// A single element is appended bare; two or more are wrapped in an HTML unordered list,
		// one item per element.
		if (elements.length == 1) {
			appendElement(elements[0], info.getObjectType(), elementsBuilder);
		} else {
			elementsBuilder.append("<ul>");
			for (String element : elements) {
				elementsBuilder.append("<li>");
				appendElement(element, info.getObjectType(), elementsBuilder);
				elementsBuilder.append("</li>");
			}
			elementsBuilder.append("</ul>");
		}

		return elementsBuilder.toString();
	}

	/**
	 * Appends the html of the given element to the builder.
	 *
	 * @param element element to append
	 * @param objectType type of the element
	 * @param elementsBuilder builder to append to
	 */
	private void appendElement(String element, ProbeObjectType objectType, StringBuilder elementsBuilder) {
		// For id-based control objects, the element is a numeric id looked up on the owner panel.
		// A found object renders as "[ID n] description"; an unknown id or a non-numeric string
		// renders as escaped "<unknown>". All other types escape the element text directly.
		if (objectType == ProbeObjectType.CONTROL_OBJECT_FROM_ID) {
			try {
				long id = Long.parseLong(element);
				TrackedObject trackedItem = owner.findTrackedItem(Long.valueOf(id));
				if (trackedItem != null) {
					elementsBuilder.append("[ID ").append(trackedItem.getId()).append("] ");
					elementsBuilder.append(HtmlExport.escape(trackedItem.getDescription()));
				} else {
					elementsBuilder.append(HtmlExport.escape("<unknown>"));
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
				elementsBuilder.append(HtmlExport.escape("<unknown>"));
			}
		} else {
			elementsBuilder.append(HtmlExport.escape(element));
		}
	}

	@Override
	public String getTitle() {
		return "Probe Tracker";
	}

	@Override
	public int getSessionIndex() {
		return getWindow().getSessionIndex();
	}

	@Override
	public String getHelpKey() {
		return VIEW_KEY;
	}

	@Override
	protected void createActions() {
		super.createActions();
		// createComponents hands recordAction to the notice prompt, so it must already exist when
		// that runs.
		recordAction = new RecordTrackerAction(this);
	}

	@Override
	protected void createComponents() {
		super.createComponents();

		selectionPanel = new TrackerSelectionPanel(this);
		recordNoticePanel = new ActionPrompt<>(this, recordAction, "Press", "to record probe tracker data");
	}

	@Override
	protected void layoutComponents() {
		super.layoutComponents();

		addCard(recordNoticePanel, RECORD_NOTICE_KEY);
		// The selection panel sits at the top ("North") of the content panel, above the chart
		// cards.
		getContentPanel().add(selectionPanel, "North");
	}

	@Override
	public boolean isRecordable() {
		return true;
	}

	/**
	 * Called when recording is started or stopped by the record action.
	 *
	 * @param recording true if recording has been started
	 */
	public void handleRecordingChanged(boolean recording) {
		// Only the start of recording changes the view, showing the chart card and default
		// settings; stopping leaves the view as it is.
		if (recording) {
			showCard("enabled");
			setSettingsView(getDefaultSettingsView());
		}
	}

	public boolean addTrackingFromDialog() {
		// The dialog is built once and reused. Cancelling returns false with no command sent,
		// which RecordTrackerAction uses to abort starting a recording.
		if (elementDialog == null) {
			elementDialog = new TrackerSelectionDialog(owner);
		}
		elementDialog.showDialog(true);
		if (elementDialog.isCanceled()) return false;

		TrackingInfo trackingInfo = elementDialog.getTrackingInfo();
		TrackingCommand command = new TrackingCommand(getProbeName(), trackingInfo, true);
		// The enabling command is sent before the result exists locally. addTracking then creates
		// the result, or selects it if it is already tracked.
		getWindow().getSessionController().setProbeTracking(command);

		addTracking(trackingInfo);
		return true;
	}

	public void refreshSelected() {
		TrackingInfo selected = selectionPanel.getSelectedTracking();
		if (selected != null) {
			// This runs whenever the drop-down fires, and creates a result if the selection has
			// none yet. The totals display follows whether that result has a total series.
			TrackingResult result = getOrCreateResult(selected, false);
			setResult(result);
			updateChart();

			setTotalShown(result.getTotalSeries() != null);
		}
	}

	@Override
	public ChartType getChartType() {
		// Results without a total series are always drawn as a line chart; all others use the
		// parent's chart type.
		if (getResult().getTotalSeries() == null) {
			return ChartType.LINE;
		}
		return super.getChartType();
	}

	/**
	 * Gets the result corresponding to a tracking item, creating it if it does not exist yet.
	 *
	 * @param trackingInfo tracking item
	 * @param select true if an already existing item should be selected
	 * @return result for the item
	 */
	private TrackingResult getOrCreateResult(final TrackingInfo trackingInfo, boolean select) {
		// A new result is initialized and stored under the lock before UI work is posted. That UI
		// work adds it to the drop-down and, for the first result, switches to the chart card,
		// sets settings and marks recording. For an existing result with select true, only its
		// selection is posted.
		synchronized (trackedResults) {
			TrackingResult result = trackedResults.get(trackingInfo);
			if (result == null) {
				result = createResult(trackingInfo);
				result.initialize();
				trackedResults.put(trackingInfo, result);

				FrontendUi.runOnEventThread(new Runnable() {
					@Override
					public void run() {
						selectionPanel.addTracking(trackingInfo);
						if (!getCurrentCard().equals("enabled")) {
							// switch from the record notice
							showCard("enabled");
							setSettingsView(getDefaultSettingsView());
							recordAction.setRecordingState(true);
						}
					}
				});
			} else if (select) {
				FrontendUi.runOnEventThread(new Runnable() {
					@Override
					public void run() {
						selectionPanel.setSelectedTracking(trackingInfo);
					}
				});
			}
			return result;
		}
	}

	private TrackingResult createResult(TrackingInfo trackingInfo) {
		SessionController controller = getWindow().getSessionController();
		String description = describeTracking(trackingInfo);

		ProbeObjectType objectType = trackingInfo.getObjectType();
		// Both control-object kinds share one result type built from the probe's event types and
		// the value type. Hot-spot counts get a count result labelled "Count"; other hot-spot
		// value types get a result with the description. Any other object type throws a
		// RuntimeException.
		if (objectType == ProbeObjectType.CONTROL_OBJECT_FROM_ID || objectType == ProbeObjectType.CONTROL_OBJECT_FROM_DESCRIPTION) {
			return new ControlObjectTrackingResult(controller, description,
					getTrackerContext().getProbe().getEventMetaData().getEventTypes(),
					trackingInfo.getValueType());
		} else if (objectType == ProbeObjectType.HOTSPOT) {
			if (trackingInfo.getValueType() == ProbeValueType.COUNT) {
				return new HotSpotCountTrackingResult(controller, "Count");
			} else {
				return new HotSpotTrackingResult(controller, description);
			}
		} else {
			throw new RuntimeException("unknown type " + objectType);
		}
	}

	/**
	 * Gets the styled label text for a tracking item.
	 *
	 * @param info tracking item
	 * @return description for the item
	 */
	public String describeTracking(TrackingInfo info) {
		// A null selection yields "". The label starts with the type label in a bold gray style,
		// for example "[{Hot spot times]:b,f:(80,80,80)} ", followed by the elements separated by
		// a gray bar.
		if (info == null) return "";
		String description = descriptionCache.get(info);
		if (description == null) {
			StringBuilder builder = new StringBuilder();
			ProbeObjectType objectType = info.getObjectType();

			builder.append("[{");
			String typeLabel = getTrackingTypeLabel(info);
			builder.append(typeLabel);
			builder.append("]:b,f:(80,80,80)}");
			builder.append(" ");

			boolean isFirstItem = true;
			boolean finalDescription = true;
			for (String element : info.getDescriptions()) {
				isFirstItem = appendSeparator(builder, isFirstItem);

				// Hot spots and description-based control objects use the element text. Id-based
				// elements are looked up; an unknown id appends "<unknown>" and blocks caching,
				// while a non-numeric id appends nothing.
				if (objectType == ProbeObjectType.HOTSPOT || objectType == ProbeObjectType.CONTROL_OBJECT_FROM_DESCRIPTION) {
					builder.append(StyledLabelUtil.escape(element));
				} else {
					try {
						long id = Long.parseLong(element);
						TrackedObject trackedItem = owner.findTrackedItem(Long.valueOf(id));
						if (trackedItem != null) {
							builder.append(StyledLabelUtil.escape(trackedItem.getDescription()));
						} else {
							builder.append("<unknown>");
							finalDescription = false;
						}
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
			}
			description = builder.toString();

			if (finalDescription) {
				// description is final only if all selected items have valid values
				descriptionCache.put(info, description);
			}
		}
		return description;
	}

	/**
	 * Gets a description of the tracking type.
	 *
	 * @param info item that is tracked
	 * @return type description
	 */
	private String getTrackingTypeLabel(TrackingInfo info) {
		ProbeValueType valueType = info.getValueType();
		// Hot spots know count and times; every object type other than HOTSPOT is labelled as a
		// control object. Unmatched value types give "<unknown>".
		if (info.getObjectType() == ProbeObjectType.HOTSPOT) {
			if (valueType == ProbeValueType.COUNT) {
				return "Hot spot invocations";
			} else if (valueType == ProbeValueType.TIMES) {
				return "Hot spot times";
			} else {
				return "<unknown>";
			}
		} else {
			// control object
			if (valueType == ProbeValueType.COUNT) {
				return "Event counts";
			} else if (valueType == ProbeValueType.TIMES) {
				return "Event durations";
			} else if (valueType == ProbeValueType.THROUGHPUT) {
				return "Event throughputs";
			} else {
				return "<unknown>";
			}
		}
	}

	private ProbeDescriptor getTrackerContext() {
		return owner.getDescriptor();
	}

	/**
	 * Always returns false, so the caller's first-item flag clears after the first call. The bar
	 * is therefore appended only before the second and later elements.
	 */
	private boolean appendSeparator(StringBuilder builder, boolean isFirst) {
		if (!isFirst) {
			builder.append("{|:b,f:(80,80,80)} ");
		}
		return false;
	}

	/**
	 * Removes a tracking item.
	 *
	 * @param trackingInfo item to be removed
	 */
	public void removeTracking(TrackingInfo trackingInfo) {
		synchronized (trackedResults) {
			TrackingCommand command = new TrackingCommand(getProbeName(), trackingInfo, false);
			// The disable command's id is recorded so that updates still arriving for this
			// selection are ignored until the reply comes back.
			int id = getWindow().getSessionController().setProbeTracking(command);
			removedIds.put(id, trackingInfo);

			trackedResults.remove(trackingInfo);
			// Removing the last selection returns to the record notice, clears settings, and
			// resets the record action to a stopped state.
			if (trackedResults.size() == 0) {
				showCard(RECORD_NOTICE_KEY);
				setSettingsView((SettingsView) null);
				recordAction.setRecordingState(false);
				recordAction.reset();
			}
		}
	}

	/**
	 * Adds a tracking item.
	 *
	 * @param trackingInfo item to be added
	 */
	public void addTracking(TrackingInfo trackingInfo) {
		// With select true, an already-tracked selection is selected in the drop-down rather than
		// added again.
		getOrCreateResult(trackingInfo, true);
	}

	@Override
	public boolean isRecordedIn(SnapshotLoader.RecordedState recordedState) {
		// A snapshot counts as recorded when it has probe data and this probe either has no probe
		// state or has recorded tracking.
		return recordedState.hasProbeData() && isTrackable(recordedState);
	}

	private boolean isTrackable(SnapshotLoader.RecordedState recordedState) {
		SnapshotLoader.ProbeRecordedState probeState = recordedState.getProbeState(getTrackerContext().getName());
		if (probeState != null) {
			return probeState.hasRecordedTracking();
		} else {
			return true;
		}
	}

	@Override
	public ViewSettings getViewConfig() {
		return getProfilingConfig();
	}

	@Override
	protected ZoomState createTableComponent() {
		return createTablePanel();
	}

	/**
	 * The probe's data changed: a view on screen fetches what is new.
	 */
	public void update(ProbeUpdateMessage update) {
		// Fetches new data only while on screen, and then only when the session is connected, as
		// in onShown.
		if (isShowing()) {
			onShown();
		}
	}
}
