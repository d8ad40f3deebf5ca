package com.zendeno.frontend.views.telemetry;

import com.welneria.framework.gui.viewselector.ItemNode;
import com.zendeno.core.data.DataSeries;
import com.zendeno.core.data.DataSource;
import com.zendeno.core.model.telemetry.TelemetryModel;
import com.zendeno.core.viewstate.telemetry.TelemetryQuery;
import com.zendeno.core.viewstate.telemetry.ViewStateEntry;
import com.zendeno.frontend.FrontendWindow;
import com.zendeno.frontend.settings2.SettingsView;
import com.zendeno.frontend.settings2.TelemetrySettingsView;
import com.zendeno.frontend.ui.detail.timeline.ZoomableView;
import com.zendeno.frontend.ui.view.timeline.PlotModel;
import com.zendeno.frontend.views.TelemetryView;
import com.zendeno.frontend.views.ViewContext;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * A view of the telemetry group: the samples of its query's telemetry (a series named by the
 * query's title) drawn as a chart, and the same series as a row of the group's overview. The view
 * is titled by its query; a reused view takes its new query's title ({@link #refreshContent}). Its
 * state is the entry of its query's kind that the group stores.
 */
@SuppressWarnings("serial")
public class TelemetryTab extends ZoomableView<FrontendWindow, TelemetryQuery> {
    private final ViewContext context;
    private final DataSeries series;
    private final PlotModel plotModel;
    private final ViewStateEntry stateEntry;
    private TelemetryChart chart;
    private TelemetrySettingsView settingsView;

    public TelemetryTab(TelemetryView frame, TelemetryModel model, ViewContext context) {
        // The model has to be a TelemetryQuery; any other model throws ClassCastException here.
        super(frame, (TelemetryQuery) model);
        this.context = context;
        // The series keeps the title it was created with; refreshContent renames the section, not
        // the series.
        series = new DataSeries(getItem().getTitle());
        // Called inside the constructor, so a subclass's getUnit runs before that subclass's
        // fields are set and must return a constant.
        plotModel = new PlotModel(series, getUnit());
        // The state entry is keyed by the query's kind.
        stateEntry = new ViewStateEntry(getItem().getKind());
        setSectionTitle(getItem().getTitle());
    }

    /** The unit of the values, null for plain numbers. */
    protected String getUnit() {
        return null;
    }

    public TelemetryModel getModel() {
        return getItem();
    }

    public ViewContext getContext() {
        return context;
    }

    public TelemetryView getFrame() {
        return (TelemetryView) getSectionPanel();
    }

    /** Called once the chart is in place; subclasses add to the tab. */
    protected void initTab() {
    }

    @Override
    protected void layoutComponents() {
        super.layoutComponents();
        JPanel listPane = getListPane();
        listPane.setLayout(new BorderLayout());
        listPane.add(getPanel(), BorderLayout.CENTER);
        // initTab runs after the chart is in place and before the layout is updated, so what it
        // adds is laid out too.
        initTab();
        updateLayout();
    }

    @Override
    public synchronized JComponent getPanel() {
        // Synchronized, so concurrent callers still get a single chart per tab.
        if (chart == null) {
            chart = new TelemetryChart(series, plotModel);
        }
        return chart;
    }

    /** The settings of the telemetry views' charts: their grid lines, time axis and preferred graph type. */
    @Override
    public SettingsView getStatusProvider() {
        if (settingsView == null) {
            // Created once, on first request.
            settingsView = new TelemetrySettingsView(getWindow());
        }
        return settingsView;
    }

    @Override
    public DataSource getData() {
        return series;
    }

    @Override
    public Object getPlotModel() {
        return plotModel;
    }

    @Override
    public ItemNode getViewNode() {
        return getWindow().getMainPanel().getSidebar().findNode(this);
    }

    @Override
    public ViewStateEntry getStateEntry() {
        return stateEntry;
    }

    /** The stored entry was copied into this view's entry: the view shows its query again. */
    @Override
    public void restoreState() {
        refreshContent();
    }

    @Override
    public void resetState() {
        // The entry and the samples are both cleared; the change is then fired so the chart
        // redraws empty.
        stateEntry.reset();
        series.clear();
        series.fireDataChanged();
    }

    /** The query's title (changed for a reused view) is the view's title again. */
    @Override
    public void refreshContent() {
        setSectionTitle(getItem().getTitle());
        // getPanel creates the chart if it does not exist yet.
        getPanel().repaint();
    }
}
