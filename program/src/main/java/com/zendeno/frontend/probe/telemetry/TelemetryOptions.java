/*
 * Chart view options for one telemetry group: they own the group's TelemetryFeed, choose the chart
 * type and merge live data updates into the feed. mergeUpdate reads the event series for this
 * probe starting at the group's index, appends each one to the matching feed series, adds their
 * sum to the total series and signals the change on the event thread. Vertical range changes go to
 * the owning view so that it can pass them to the other group charts. The group option and info
 * rows tie exports and summaries to the selected group.
 */
package com.zendeno.frontend.probe.telemetry;

import com.zendeno.agent.util.data.series.ValueSeries;
import com.zendeno.cli.CliOption;
import com.zendeno.core.comm.data.DataUpdate;
import com.zendeno.core.telemetry.TelemetrySeries;
import com.zendeno.core.telemetry.feed.DataFeed;
import com.zendeno.core.telemetry.feed.TelemetryFeed;
import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.settings2.MonitorSettingsView;
import com.zendeno.frontend.detail.views.charts.ChartView;
import com.zendeno.frontend.detail.views.charts.ZoomState;
import com.zendeno.frontend.j.AbstractProfilerView;
import com.zendeno.frontend.views.common.BookmarkPresenter;
import com.zendeno.frontend.ui.detail.timeline.BookmarkSupport;
import com.zendeno.model.view.TimeSettings;
import com.zendeno.config.views.options.GraphType;

import java.util.Iterator;
import java.util.List;

public class TelemetryOptions extends ChartView
{
    /**
     * The same property name that ProbeTelemetriesView.restoreSettings reads as a one-based index.
     */
    public final static String TELEMETRY_GROUP_KEY = "telemetrygroup";

    public static final CliOption TELEMETRY_GROUP_OPTION = new CliOption(
        TELEMETRY_GROUP_KEY,
        "Sets the one-based index of the telemetry group that should be exported. This refers to the the entries that " +
        "you see in the drop-down list above the probe telemetry view. The default value is \"1\".");

    /**
     * Position of this group's first series among a probe's event series.
     */
    private int groupIndex;

    private ProbeTelemetriesView owner;

    private GraphType chartType;

    public TelemetryOptions(ProbeTelemetriesView owner, TelemetryFeed feed, int groupIndex)
    {
        super(owner.getProbe().getSettings(), feed, AbstractProfilerView.defaultState);

        this.owner = owner;
        this.groupIndex = groupIndex;

        // Area and stacked mode are used only for a stacked feed with more than one telemetry; a
        // single-series group always starts as a line chart.
        if (feed.getTelemetries().size() > 1 && feed.isStacked())
        {
            chartType = GraphType.AREA;
            setStackedMode(true);
        }
        else
        {
            chartType = GraphType.LINE;
            setStackedMode(false);
        }
    }

    @Override
    public GraphType getGraphType()
    {
        // A null type, which setGraphType can store, is shown as a line chart.
        if (chartType == null)
        {
            return GraphType.LINE;
        }
        return chartType;
    }

    @Override
    public void setGraphType(GraphType chartType)
    {
        this.chartType = chartType;
        updateChart();
    }

    protected TelemetryChart createChart()
    {
        return new TelemetryChart(this);
    }

    @Override
    protected MonitorSettingsView createSettingsView()
    {
        return new com.zendeno.frontend.settings2.ProbeTelemetrySettings(getWindow());
    }

    @Override
    protected TimeSettings getTimeSettings()
    {
        return getWindow().getSessionConfig().getProbeTelemetryComparisonSettings();
    }

    @Override
    protected BookmarkSupport createBookmarkHandler()
    {
        return new BookmarkPresenter(this);
    }

    public TelemetryFeed getFeed()
    {
        return (TelemetryFeed) super.getDataFeed();
    }

    @Override
    public boolean isGraphTypeSelectable()
    {
        return true;
    }

    public void mergeUpdate(DataUpdate update)
    {
        // The main panel's time offset is added to each timestamp of the update before use,
        // matching TelemetryChart's time base.
        int elapsedMs = getWindow().getMainPanel().getTimeOffset();

        int[] timeStamps = update.getTimeline().getTimes();
        for (int i = 0; i < timeStamps.length; i++)
        {
            timeStamps[i] += elapsedMs;
        }

        final TelemetryFeed feed = getFeed();

        for (DataUpdate.ProbeData pdu : update.getProbeData())
        {
            // Records for other probes are skipped.
            if (!pdu.getProbeKey().equals(owner.getProbe().getDescriptor().getProbeKey()))
            {
                continue;
            }

            ValueSeries[] eventDataSets = pdu.getEventSeries();
            int i = 0;
            int[] sumData = null;

            Iterator<TelemetrySeries> feedIter = feed.seriesIterator(false);
            while (feedIter.hasNext())
            {
                TelemetrySeries feedSeries = feedIter.next();
                // Series i of the feed reads event set groupIndex + i; for example, index 2 with
                // two series reads sets 2 and 3.
                int[] eventData = eventDataSets[groupIndex + i].getValues();
                if (sumData == null)
                {
                    // Sized by the first series; the loop bound below also stops at the shorter
                    // array, so series of different lengths never run past either array.
                    sumData = new int[eventData.length];
                }
                for (int j = 0; j < eventData.length && j < sumData.length; j++)
                {
                    sumData[j] += eventData[j];
                }

                final long id = pdu.getId();
                feedSeries.addData(eventData, timeStamps, id);

                i++;
            }

            // Add the summed data to the total series if it exists.
            TelemetrySeries cumulSeries = feed.getTotalSeries();
            // Nothing is added when the feed has no total series or yielded no series.
            if (cumulSeries != null && sumData != null)
            {
                long id = pdu.getId();
                cumulSeries.addData(sumData, timeStamps, id);
            }

            // Listeners are notified on the event thread, once per matching probe record.
            FrontendUi.runOnEventThread(new Runnable()
            {
                @Override
                public void run()
                {
                    feed.fireDataChanged();
                }
            });
        }
    }

    @Override
    protected void addCliOptions(List options)
    {
        // The group option comes first, followed by the base options.
        options.add(TELEMETRY_GROUP_OPTION);
        super.addCliOptions(options);
    }

    @Override
    public void addInfoRows(List result)
    {
        // Rows come in this order: probe info, then the selected group's name, then the chart's
        // own rows.
        owner.getProbe().getOwner().addInfoRows(result);
        owner.addSummaryEntries(result);
        super.addInfoRows(result);
    }

    @Override
    protected String getPersistenceKey()
    {
        return "telemetryView";
    }

    @Override
    protected String getViewTitle()
    {
        return "Probe Telemetry";
    }

    @Override
    public void verticalRangeChanged()
    {
        // Hands the new range to the owner, which applies it to the other group charts.
        owner.syncOtherViews(((TelemetryChart) getChart()).getVerticalRange(), this);
    }

    @Override
    public DataFeed getDataFeed()
    {
        return getFeed();
    }

    @Override
    protected ZoomState createTableComponent()
    {
        return createChart();
    }
}
