/*
 * Hosts one nested chart view per telemetry group of a probe and switches between them when a
 * group is picked in the header's combo box. During initState the group selector builds the groups
 * by calling addGroup, which creates a TelemetryOptions with its own TelemetryFeed, stores it in
 * both the ordered list and the key map, and registers the nested view. selectTelemetry then makes
 * one of them the active view, which the filter provider, addon and settings view come from. Live
 * data reaches every group view through applyDataUpdate, while onData and onProfileLoaded move
 * feeds into and out of a probe snapshot by list position.
 */
package com.zendeno.frontend.probe.telemetry;

import com.welneria.framework.gui.SwingStyles;
import com.welneria.framework.gui.addon.ViewAddon;
import com.zendeno.agent.probe.structures.Telemetry;
import com.zendeno.core.comm.data.ProbeUpdateMessage;
import com.zendeno.core.comm.data.DataUpdate;
import com.zendeno.core.snapshot.TraceStatusMessage;
import com.zendeno.core.snapshot.ProbeData;
import com.zendeno.core.telemetry.feed.TelemetryFeed;
import com.zendeno.frontend.FrontendWindow;
import com.zendeno.frontend.settings2.SettingsView;
import com.zendeno.frontend.detail.FilterProvider;
import com.zendeno.frontend.detail.FilterSection;
import com.zendeno.frontend.detail.InfoRow;
import com.zendeno.frontend.ui.detail.nested.NestedViewContainer;
import com.zendeno.frontend.ui.detail.nested.NestedViewEntry;
import com.zendeno.frontend.views.SessionViewListener;
import com.zendeno.frontend.views.common.nested.NestedChartView;
import com.zendeno.frontend.probe.ProbeConfig;
import com.zendeno.frontend.probe.ProbePanel;
import com.zendeno.frontend.probe.ProbeView;
import com.zendeno.session.SessionMetaData;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class ProbeTelemetriesView
    extends NestedViewContainer<FrontendWindow>
    implements FilterProvider.Source, SessionViewListener, ProbeView
{
    public final static String TELEMETRIES_VIEW_ID = "zendeno.views.probes.telemetries";

    private ProbePanel probe;

    private TelemetryGroupSelector groupSelector;

    /**
     * Group views in the order they were added; this order is the position each view's feed takes
     * in a snapshot's feed list.
     */
    private List<TelemetryOptions> telemetryViews;

    /**
     * The same views keyed by the name and id of the combo entry that heads each group, used to
     * find the view to show.
     */
    private Map<String, TelemetryOptions> viewsByKey;

    /**
     * Null until selectTelemetry runs; getFilterProvider returns it as it is, while getViewAddon
     * and getSettingsView check for null.
     */
    private TelemetryOptions activeView;

    /**
     * Set while {@link #syncOtherViews(int, TelemetryOptions)} runs.
     */
    private boolean propagating;

    public ProbeTelemetriesView(ProbePanel probe)
    {
        super(probe.getSettings());

        this.probe = probe;

        setViewName("Probe Telemetries");

        // Registers this view for data callbacks such as onData and onProfileLoaded; dispose
        // removes the registration.
        getWindow().getDataController().addDataListener(this);
    }

    @Override
    public String getViewId()
    {
        return TELEMETRIES_VIEW_ID;
    }

    @Override
    protected FilterSection getFilterSection()
    {
        return probe.getOwner();
    }

    @Override
    public boolean isActiveView(String viewName)
    {
        // True only for the name "probeTelemetries" while the probe is active and this view is on
        // screen.
        return viewName.equals("probeTelemetries") && getProbe().isActive() && isShowing();
    }

    @Override
    public void onShown()
    {
        // Pending data is flushed only here, and update calls this only while the view is on
        // screen, so data that arrives while hidden waits until the view is shown.
        if (getWindow().getDataController().hasPendingData())
        {
            getWindow().getDataController().flushPendingData();
        }
    }

    @Override
    public void setRecording(boolean recording)
    {
        // Starting a recording empties every group feed; stopping it leaves the data in place.
        if (recording)
        {
            for (TelemetryOptions telemView : telemetryViews)
            {
                telemView.getFeed().reset();
            }
        }
    }

    @Override
    public void onData(ProbeData snapshotInfo)
    {
        List<TelemetryFeed> feeds = fetchFeeds(snapshotInfo);

        // The list returned for this probe's snapshot is cleared and refilled with each group
        // view's live feed in list order, the same order onProfileLoaded uses to pair feeds with
        // views by index.
        feeds.clear();

        for (TelemetryOptions telemView : telemetryViews)
        {
            feeds.add(telemView.getFeed());
        }
    }

    @Override
    public void onProfileLoaded(final ProbeData snapshotInfo)
    {
        List<TelemetryFeed> feeds = fetchFeeds(snapshotInfo);

        int feedSize = feeds.size();
        // An empty list is accepted and leaves the feeds untouched; any other count must equal the
        // number of group views. For example, 3 feeds with 3 views copy feed i into view i, while
        // 2 feeds with 3 views throw.
        if (feedSize > 0 && feedSize != telemetryViews.size())
        {
            throw new IllegalStateException("Telemetry feed count (" + feedSize + ") and view count (" +
                                            telemetryViews.size() + ") do not match");
        }

        for (int i = 0; i < feedSize; i++)
        {
            TelemetryOptions telemView = telemetryViews.get(i);
            // The chart is reloaded after the copy so it redraws from the copied data.
            telemView.getFeed().copyFrom(feeds.get(i));
            ((TelemetryChart) telemView.getChart()).reloadData();
        }
    }

    @Override
    public FilterProvider getFilterProvider()
    {
        return activeView;
    }

    @Override
    public boolean restoreSettings(Properties settings)
    {
        String groupIndex = settings.getProperty("telemetrygroup");
        if (groupIndex != null)
        {
            try
            {
                // The setting is one-based while the combo is zero-based: "1" selects entry 0, and
                // "0" becomes -1, which selectIndex rejects.
                int index = Integer.parseInt(groupIndex) - 1;
                // A valid index changes the combo's selection, and the combo's listener then
                // activates the matching view.
                if (groupSelector.selectIndex(index))
                {
                    return true;
                }
                else
                {
                    System.err.println("The telemetry group index \"" +
                                       groupIndex +
                                       "\" is not available for the selected probe.");
                    return false;
                }
            }
            catch (NumberFormatException e)
            {
                System.err.println("The telemetry group index \"" + groupIndex + "\" is not a valid numeric index");
                return false;
            }
        }
        // Without the property the current selection stays, and restoring counts as successful.
        return true;
    }

    @Override
    public void applyState(TraceStatusMessage.State state, boolean active)
    {
        // Nothing to do
    }

    private List<TelemetryFeed> fetchFeeds(ProbeData snapshotInfo)
    {
        // The snapshot for this probe is looked up by its key and definition.
        ProbeConfig probeSettings = getProbe().getDescriptor();
        return snapshotInfo.getProbeSnapshot(probeSettings.getProbeKey(), probeSettings.getProbeDefinition()).getFeeds();
    }

    public ProbePanel getProbe()
    {
        return probe;
    }

    @Override
    protected NestedViewEntry getDefaultNestedView()
    {
        // No default view: the shown view is chosen through selectTelemetry.
        return null;
    }

    @Override
    protected void initState()
    {
        super.initState();

        telemetryViews = new ArrayList<>();
        viewsByKey = new HashMap<>();
        // The list and map must exist first, because the selector's constructor builds all groups
        // through addGroup and activates the first entry through selectTelemetry.
        groupSelector = new TelemetryGroupSelector(this);
    }

    @Override
    protected void initComponents()
    {
        super.initComponents();

        // The header with the combo box sits above the nested views.
        getContentPanel().add(createHeaderPanel(), BorderLayout.NORTH);

        setBackground(Color.WHITE);
    }

    private JPanel createHeaderPanel()
    {
        // Two columns, the label and then the selector, which grows to fill the width.
        JPanel headerPanel = new JPanel(new MigLayout(SwingStyles.layoutInsets(SwingStyles.InsetSide.CENTER) + ", wrap", "[][grow]"));
        headerPanel.setBackground(Color.WHITE);

        headerPanel.add(new JLabel("Available probe telemetries:"));
        headerPanel.add(groupSelector, "growx");

        return headerPanel;
    }

    /**
     * Adds the nested chart view for one entry of the combo box.
     *
     * @param telemetry  The telemetry whose name and id make up the key of the view
     * @param group      The telemetries shown in the view
     * @param groupIndex The index of the first event data set of the group in a data update
     * @param recording  Passed on to the feed of the view
     */
    public void addGroup(final Telemetry telemetry, final List<Telemetry> group, int groupIndex, boolean recording)
    {
        // Each group gets its own feed, built from the group's telemetries and the window's data
        // controller.
        final TelemetryOptions view = new TelemetryOptions(this,
                                                           new TelemetryFeed(group, recording, getWindow().getDataController()),
                                                           groupIndex);
        telemetryViews.add(view);

        String key = viewKey(telemetry);
        // The key is also the nested view's key, so viewsByKey and showNestedView refer to the
        // same entry.
        viewsByKey.put(key, view);

        addNestedView(new NestedChartView<FrontendWindow>(this, view)
        {
            @Override
            public void initView()
            {
                super.initView();
            }
        }, key);
    }

    public void selectTelemetry(final Telemetry telemetry)
    {
        String key = viewKey(telemetry);
        activateView(key);
    }

    private void activateView(String key)
    {
        // The active view is set before the nested view is shown, so the filter provider, addon
        // and settings already point to it; the chart is told after it is shown.
        activeView = viewsByKey.get(key);
        showNestedView(key);

        ((TelemetryChart) activeView.getChart()).onActivated();

        // The owner's view is refreshed only while this view is on screen.
        if (isShowing())
        {
            getProbe().getOwner().refreshView();
        }
    }

    private String viewKey(Telemetry telemetry)
    {
        // For example, name "cpu" and id 7 give "cpu_7".
        return String.valueOf(telemetry.getName() + "_" + telemetry.getId());
    }

    @Override
    public void dispose()
    {
        super.dispose();
        // Removes the listener added in the constructor before the group views are disposed.
        getWindow().getDataController().removeDataListener(this);

        for (TelemetryOptions groupOptions : telemetryViews)
        {
            groupOptions.dispose();
        }
        clearNestedViews();
    }

    @Override
    public ViewAddon getViewAddon()
    {
        if (activeView == null)
        {
            return null;
        }
        return activeView.getViewAddon();
    }

    public void addSummaryEntries(List<InfoRow> result)
    {
        // Reads the combo's current item, so a selection must exist.
        result.add(new InfoRow("Telemetry group", groupSelector.getSelected().getName()));
    }

    @Override
    public int getSessionType()
    {
        return getWindow().getSessionType();
    }

    @Override
    public SettingsView getSettingsView()
    {
        return activeView == null ? null : activeView.getSettingsView();
    }

    @Override
    public void setMetaData(SessionMetaData metaData)
    {
        super.setMetaData(metaData);

        for (TelemetryOptions groupOptions : telemetryViews)
        {
            groupOptions.setMetaData(metaData);
        }
    }

    @Override
    protected String getPersistenceKey()
    {
        return "nestedView";
    }

    /**
     * Passes the vertical range of the source view to all other views. Calls made while the range is being passed on
     * are ignored, so that there are no circular updates.
     */
    public void syncOtherViews(int verticalRange, TelemetryOptions source)
    {
        if (propagating)
        {
            return;
        }
        propagating = true;
        try
        {
            for (TelemetryOptions otherView : telemetryViews)
            {
                if (otherView != source)
                {
                    ((TelemetryChart) otherView.getChart()).setVerticalRange(verticalRange);
                }
            }
        }
        finally
        {
            // Resetting the flag in finally keeps a chart that throws from blocking every later
            // sync.
            propagating = false;
        }
    }

    public void applyDataUpdate(DataUpdate dataUpdate)
    {
        // Every group view gets the whole update; each one reads only the event series for its own
        // probe and group.
        for (TelemetryOptions viewOption : telemetryViews)
        {
            viewOption.mergeUpdate(dataUpdate);
        }
    }

    /**
     * The probe's data changed: a view on screen fetches what is new.
     */
    public void update(ProbeUpdateMessage update)
    {
        // Hidden views skip the flush; onShown picks up the pending data later.
        if (isShowing())
        {
            onShown();
        }
    }
}
