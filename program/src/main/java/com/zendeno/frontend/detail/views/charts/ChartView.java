package com.zendeno.frontend.detail.views.charts;

import com.welneria.framework.gui.addon.ViewAddon;
import com.welneria.framework.gui.menu.MenuBuilder;
import com.zendeno.cli.CliOption;
import com.zendeno.common.config.charts.ChartType;
import com.zendeno.config.views.options.GraphType;
import com.zendeno.core.data.DataSeries;
import com.zendeno.core.data.DataStore;
import com.zendeno.core.data.results.TrackingResult;
import com.zendeno.core.snapshot.ProbeData;
import com.zendeno.core.snapshot.SnapshotLoader;
import com.zendeno.core.telemetry.feed.DataFeed;
import com.zendeno.core.viewstate.telemetry.TelemetryQuery;
import com.zendeno.frontend.FrontendWindow;
import com.zendeno.frontend.detail.DetailColumn;
import com.zendeno.frontend.detail.FilterProvider;
import com.zendeno.frontend.detail.FilterSection;
import com.zendeno.frontend.detail.FilterSectionPanel;
import com.zendeno.frontend.j.TraceEventHandler;
import com.zendeno.frontend.settings2.MonitorSettingsView;
import com.zendeno.frontend.settings2.SettingsView;
import com.zendeno.frontend.ui.detail.timeline.BookmarkSupport;
import com.zendeno.frontend.view.detail.timeline.TimelineView;
import com.zendeno.frontend.view.detail.timeline.ZoomState;
import com.zendeno.frontend.views.ViewStyle;
import com.zendeno.model.view.TimeSettings;
import com.zendeno.session.SessionMetaData;
import com.zendeno.session.export.CommandContext;
import com.zendeno.session.settings.ViewSettings;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import javax.swing.JPanel;

/**
 * A view of a probe section that draws a {@link TrackingResult} on a time axis: its series, and
 * their total while the total is shown. The chart (the subclass's
 * {@link #createTableComponent() table component}) fills the content ("enabled") card; other
 * cards (a notice before anything was recorded) are added with {@link #addCard} and chosen with
 * {@link #showCard}. The view keeps its time axis ({@link #getZoomState()}), its bookmarks
 * ({@link #createBookmarkHandler()}), the settings view the window offers for it, and its export
 * options. It is built in this order: actions, components ({@link #initFields}), layout.
 * <p>
 * A view made with a {@link DataFeed} (a probe telemetry group) draws the feed's series instead of a
 * result; with {@link #setStackedMode stacked mode} they are drawn as stacked areas.
 */
public abstract class ChartView extends FilterProvider<FrontendWindow>
        implements TimelineView<FrontendWindow, TrackingResult>, TraceEventHandler {

    /**
     * query is null for a feed view and dataFeed is null for a query view; each constructor sets
     * exactly one of them.
     */
    private final TelemetryQuery query;
    private final ViewStyle style;
    private final DataFeed<?> dataFeed;
    private boolean stackedMode;
    /**
     * Null means the type follows stacked mode; see getGraphType.
     */
    private GraphType graphType;
    /**
     * One axis for the whole life of the view; resetView changes its state but never replaces it.
     */
    private final ZoomState zoomState = new ZoomState();
    private TrackingResult result;
    private boolean totalShown;
    /**
     * Null until createComponents runs; updateChart does nothing before then.
     */
    private com.zendeno.frontend.detail.views.charts.ZoomState tableComponent;
    private JPanel chartPanel;
    private BookmarkSupport bookmarkHandler;
    private MonitorSettingsView defaultSettingsView;
    private SettingsView settingsView;

    /**
     * @param group the probe section the view belongs to
     * @param query what the view shows, as the session's comparisons know it
     * @param style standard, or compact inside another view
     */
    protected ChartView(FilterSectionPanel<FrontendWindow> group, TelemetryQuery query, ViewStyle style) {
        super(group);
        this.query = query;
        this.style = style;
        // A query view has no feed, so its series come only from setResult.
        this.dataFeed = null;
    }

    /**
     * A view of a feed's series, e.g. a probe telemetry group.
     *
     * @param group the probe section the view belongs to
     * @param feed the series the chart draws
     * @param model decides when the view shows a placeholder
     */
    protected ChartView(FilterSectionPanel<FrontendWindow> group, DataFeed<?> feed, DetailColumn<FrontendWindow> model) {
        super(group, model);
        this.query = null;
        // Feed views are always standard, so their chart always draws a legend.
        this.style = ViewStyle.STANDARD;
        this.dataFeed = feed;
    }

    public TelemetryQuery getQuery() {
        return query;
    }

    /** Standard, or compact inside another view. */
    public ViewStyle getStyle() {
        return style;
    }

    /** The section whose recording the view shows; its trigger action is the view's. */
    protected FilterSection getFilterSection() {
        return null;
    }

    @Override
    public com.welneria.framework.gui.BaseAction getTriggerAction() {
        FilterSection section = getFilterSection();
        // Without a section there is no trigger action.
        return section != null ? section.getTriggerAction() : null;
    }

    /** The view as the section the probe panel shows. */
    public FilterSection<FrontendWindow> asView() {
        return this;
    }

    /** The provider that exports the view: the view itself. */
    public FilterProvider<FrontendWindow> getFilterProvider() {
        return this;
    }

    // ---- building ----

    @Override
    protected boolean hasDetailPanel() {
        return false;
    }

    @Override
    protected void initFields() {
        // The superclass's fields come first, then the chart, which buildLayout adds afterwards.
        super.initFields();
        createComponents();
    }

    /** Makes the chart and the bookmarks; the chart goes into the content panel. */
    protected void createComponents() {
        chartPanel = new JPanel(new BorderLayout());
        tableComponent = createTableComponent();
        chartPanel.add(tableComponent.getComponent(), BorderLayout.CENTER);
        bookmarkHandler = createBookmarkHandler();
    }

    @Override
    protected void buildLayout() {
        super.buildLayout();
        // Must be super.getContentPanel. Once the chart panel exists, this class's getContentPanel
        // returns the chart panel itself, which cannot hold itself.
        super.getContentPanel().add(chartPanel, BorderLayout.CENTER);
    }

    /** The panel of the chart card, where components above or beside the chart go. */
    @Override
    public JPanel getContentPanel() {
        // Before createComponents, this is the superclass's panel.
        return chartPanel != null ? chartPanel : super.getContentPanel();
    }

    /** The component that draws the chart; it reads the result and the axis from this view. */
    protected abstract com.zendeno.frontend.detail.views.charts.ZoomState createTableComponent();

    /** The bookmarks shown on the time axis, null for none. */
    protected BookmarkSupport createBookmarkHandler() {
        return null;
    }

    public BookmarkSupport getBookmarkHandler() {
        return bookmarkHandler;
    }

    /** Adds the view's bookmark actions to its menu. */
    protected void configureBookmarkGroup(MenuBuilder group) {
    }

    /** Adds the view's actions to its tool bar. */
    protected void configureTreeGroup(MenuBuilder group) {
    }

    /** The parent of the view's dialogs and messages. */
    public Component getParentComponent() {
        return getParentWindow();
    }

    // ---- the chart ----

    @Override
    public ZoomState getZoomState() {
        return zoomState;
    }

    public TrackingResult getResult() {
        return result;
    }

    /** The result the chart draws; {@link #updateChart()} shows it. */
    public void setResult(TrackingResult result) {
        this.result = result;
    }

    public boolean isTotalShown() {
        return totalShown;
    }

    /** Whether the total of the series is drawn as well. */
    public void setTotalShown(boolean totalShown) {
        this.totalShown = totalShown;
        // Redraws at once, whereas setResult waits for updateChart.
        updateChart();
    }

    public ChartType getChartType() {
        return ChartType.LINE;
    }

    /** The feed whose series the chart draws, null for a view of a result. */
    public DataFeed getDataFeed() {
        return dataFeed;
    }

    /** The series the chart draws: the result's, else the feed's; the total last while it is shown. */
    public List<DataSeries> getShownSeries() {
        // A new list on each call, so callers may change it; ChartTable removes the total from it.
        List<DataSeries> shown = new ArrayList<>();
        DataSeries total;
        // A result takes precedence over the feed.
        if (result != null) {
            shown.addAll(result.getSeriesList());
            total = result.getTotalSeries();
        } else if (dataFeed != null) {
            shown.addAll(dataFeed.getSeriesList());
            total = dataFeed.getTotalSeries();
        } else {
            return Collections.emptyList();
        }
        // The total goes last, so it is drawn over the series and gets the total's look.
        if (totalShown && total != null) {
            shown.add(total);
        }
        return shown;
    }

    /** The total series of what the chart draws, null for none. */
    public DataSeries getTotalSeries() {
        // Given whether or not the total is shown.
        if (result != null) {
            return result.getTotalSeries();
        }
        return dataFeed != null ? dataFeed.getTotalSeries() : null;
    }

    /** Whether the series are drawn on top of each other (an area chart of their sum). */
    public void setStackedMode(boolean stackedMode) {
        this.stackedMode = stackedMode;
        updateChart();
    }

    /** How the series are drawn: as areas in stacked mode, else as lines, unless one was set. */
    public GraphType getGraphType() {
        // With no type set, stacked mode picks the area type; a type that was set wins over
        // stacked mode.
        if (graphType == null) {
            return stackedMode ? GraphType.AREA : GraphType.LINE;
        }
        return graphType;
    }

    public void setGraphType(GraphType graphType) {
        this.graphType = graphType;
        updateChart();
    }

    /** Whether the settings view offers a choice of the graph type. */
    public boolean isGraphTypeSelectable() {
        return false;
    }

    /** The component that draws the chart; the view is built for it if it was not shown yet. */
    public com.zendeno.frontend.detail.views.charts.ZoomState getChart() {
        ensureBuilt();
        return tableComponent;
    }

    /** The chart changed the range of its value axis; a view whose axis others follow passes it on. */
    public void verticalRangeChanged() {
    }

    /** Draws the chart again from the current result. */
    public void updateChart() {
        // Before the components are made there is no chart to tell.
        if (tableComponent != null) {
            tableComponent.dataChanged();
        }
    }

    /** Drops what the chart shows. */
    public void clearData() {
        // A feed view still shows the feed's series after this.
        result = null;
        updateChart();
    }

    /** Returns the axis and the chart to their initial state. */
    public void resetView() {
        // Back to offset 0 and scrolling mode; the axis's other settings are kept.
        zoomState.setOffset(0);
        zoomState.setFitToWindow(false);
        updateChart();
    }

    // ---- settings ----

    /** The settings of the chart's time axis and grid, which the settings view edits. */
    public ViewSettings getViewConfig() {
        return getTimeSettings();
    }

    /** The time axis settings of the view (grid lines, bookmarks, scale to fit), null for none. */
    protected TimeSettings getTimeSettings() {
        return null;
    }

    /** The title of the view, null for the section's. */
    protected String getViewTitle() {
        return null;
    }

    @Override
    public String getTitle() {
        String title = getViewTitle();
        return title != null ? title : super.getTitle();
    }

    /** What the view adds to the window while it is shown, null for nothing. */
    public ViewAddon getViewAddon() {
        return null;
    }

    /** Takes the meta data of the session, for a view that shows it. */
    public void setMetaData(SessionMetaData metaData) {
    }

    /** The key under which the view's own settings are kept. */
    protected String getPersistenceKey() {
        return getViewId();
    }

    protected abstract MonitorSettingsView createSettingsView();

    /** The view's own settings view, made on first use. */
    public SettingsView getDefaultSettingsView() {
        // Made once and kept; dispose disposes it.
        if (defaultSettingsView == null) {
            defaultSettingsView = createSettingsView();
        }
        return defaultSettingsView;
    }

    /** The settings view the window offers for the view now, null for none. */
    public SettingsView getSettingsView() {
        return settingsView;
    }

    /** View Settings shows the settings view offered now. */
    @Override
    public SettingsView getStatusProvider() {
        return getSettingsView();
    }

    public void setSettingsView(SettingsView settingsView) {
        SettingsView old = this.settingsView;
        this.settingsView = settingsView;
        // Listeners match on the property name "settingsView".
        firePropertyChange("settingsView", old, settingsView);
    }

    // ---- session ----

    /** The index of the window's session, which per-session states are kept under. */
    public int getSessionIndex() {
        return getWindow().getSessionIndex();
    }

    /** The data of the probe's recording; the chart's own data comes in updates of its result. */
    public void onData(ProbeData data) {
    }

    /** The probe's data of a loaded snapshot; the chart's own data is read by {@link #loadData}. */
    public void onProfileLoaded(ProbeData data) {
    }

    /** Writes what the view recorded into a snapshot's store. */
    public void saveData(DataStore store) {
    }

    /** Reads what the view recorded from a loaded snapshot's store. */
    public void loadData(DataStore store) {
    }

    /** The view was brought to front. */
    public void onViewActivated() {
        updateChart();
    }

    /** The session ended; what was recorded stays shown. */
    public void onSessionEnded() {
    }

    /** Whether the view has data that can be recorded (its record action is offered). */
    public boolean isRecordable() {
        return false;
    }

    /** Whether a snapshot recorded in this state has data for the view. */
    public boolean isRecordedIn(SnapshotLoader.RecordedState recordedState) {
        return true;
    }

    /** The view is hidden for snapshots that recorded nothing for it. */
    @Override
    public boolean accepts(SnapshotLoader.RecordedState recordedState) {
        // Inverse of isRecordedIn. By default that is true, so accepts is false and the view is
        // hidden for no state.
        return !isRecordedIn(recordedState);
    }

    @Override
    public void dispose() {
        super.dispose();
        // Only the view's own settings view is disposed; one set through setSettingsView is not.
        if (defaultSettingsView != null) {
            defaultSettingsView.dispose();
        }
    }

    // ---- export ----

    /** The view's name in the export's command line. */
    public String getCommandLineName() {
        return getClass().getSimpleName();
    }

    public String getHelpKey() {
        return null;
    }

    /** The options the view's export takes. */
    protected void addCliOptions(List options) {
    }

    @Override
    public List<CliOption> getFilters() {
        // The view's options are appended to the superclass's list, which must therefore be
        // modifiable.
        List<CliOption> options = super.getFilters();
        addCliOptions(options);
        return options;
    }

    /** Applies the options of an export; false where one cannot be applied. */
    public boolean applyCliOptions(Properties properties, CommandContext context) {
        // By default every option applies.
        return true;
    }

}
