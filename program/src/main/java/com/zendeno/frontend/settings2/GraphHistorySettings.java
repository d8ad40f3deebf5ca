/*
 * Builds a tabbed settings dialog for the monitor history graph, with a recording thresholds tab
 * and a timeline tab. The dialog-level populate and apply do nothing. Instead, each tab's section
 * loads its values in onFocus and writes them back in commit, both against the owning window's
 * session config. The constructor turns tabbing on before initialize, and createControls must fill
 * the panel fields before buildUi adds them as tabs.
 */
package com.zendeno.frontend.settings2;

import com.welneria.framework.gui.Section;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.FrontendWindow;
import com.zendeno.session.settings.ViewSettings;

import java.awt.BorderLayout;
import java.util.EnumMap;

public class GraphHistorySettings extends SettingsView<FrontendWindow>
{
    private RecordingThresholdsPanel recordingPanel;
    private TimelinePanel timelinePanel;

    private static final String SETTINGS_KEY = "zendeno.views.monitors.graphHistory.settings";

    public enum TabKind
    {
        RECORDING,
        TIMELINE
    }

    /**
     * Maps each tab kind to its section; filled by addTab while buildUi runs.
     */
    private EnumMap<TabKind, Section> panelsByTab = new EnumMap<TabKind, Section>(TabKind.class);

    public GraphHistorySettings(final FrontendWindow window)
    {
        super(window);
        setTabbed(true);
        initialize();
    }

    @Override
    public ViewSettings getSettings()
    {
        return getWindow().getSessionConfig().getMonitorRecordingSettings();
    }


    @Override
    protected void populate()
    {

    }


    @Override
    protected boolean apply()
    {
        return true;
    }


    @Override
    protected String getSettingsKey()
    {
        return SETTINGS_KEY;
    }


    @Override
    protected void createControls()
    {
        super.createControls();

        recordingPanel = new RecordingThresholdsPanel(this);
        timelinePanel = new TimelinePanel();
    }


    @Override
    protected void buildUi()
    {
        super.buildUi();
        setTitle("Monitor History Graph View Settings");
        addTab("Recording", recordingPanel, TabKind.RECORDING);
        addTab("Time line", timelinePanel, TabKind.TIMELINE);
    }


    private void addTab(String name, Section panel, TabKind tab)
    {
        addSection(name, panel);
        panelsByTab.put(tab, panel);
    }


    private class TimelinePanel extends Section
    {
        private TimelineSettingsPanel timelineChart;


        private TimelinePanel()
        {
            super(GraphHistorySettings.this);
            createTimelineChart();
            layoutTimelineChart();
        }


        private void createTimelineChart()
        {
            // In dev mode no chart is created, leaving the tab empty; the methods below test for
            // null.
            if (!FrontendApplication.getInstance().isDevMode())
            {
                timelineChart = new TimelineSettingsPanel(GraphHistorySettings.this.getWindow());
            }
        }


        private void layoutTimelineChart()
        {
            setLayout(new BorderLayout());
            if (timelineChart != null)
            {
                add(timelineChart.getContentPanel(), BorderLayout.CENTER);
            }
        }


        @Override
        protected void onFocus()
        {
            // Refills the chart's controls from its stored settings whenever this section's focus
            // hook runs.
            if (timelineChart != null)
            {
                timelineChart.populate();
            }
        }


        @Override
        public boolean commit()
        {
            // With no chart the commit succeeds; otherwise the chart's apply result decides
            // whether it succeeded.
            return timelineChart == null || timelineChart.apply();
        }
    }
}
