/*
 * Builds a tabbed method statistics settings dialog with a single distribution graph tab. That tab
 * embeds the content panel of a StatisticsSettings dialog and forwards its focus and commit hooks
 * to that dialog's populate and apply, so the outer populate and apply stay empty. In dev mode the
 * embedded dialog is not created and the tab shows nothing. createControls must build the panel
 * before buildUi adds it.
 */
package com.zendeno.frontend.settings2;

import com.welneria.framework.gui.Section;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.FrontendWindow;
import com.zendeno.session.settings.ViewSettings;

import java.util.EnumMap;

public class MethodStatisticsSettings extends SettingsView<FrontendWindow>
{
    private DistributionPanel distributionPanel;

    private static final String SETTINGS_KEY = "zendeno.views.cpu.statistics.settings";

    public enum Tab
    {
        GRAPH
    }

    /**
     * Maps the tab key to its section; filled in buildUi through addTab.
     */
    private EnumMap<Tab, Section> panelsByTab = new EnumMap<Tab, Section>(Tab.class);


    public MethodStatisticsSettings(final FrontendWindow window)
    {
        super(window);
        setTabbed(true);
        initialize();
    }

    @Override
    public ViewSettings getSettings()
    {
        return getWindow().getSessionConfig().getMethodDistributionSettings();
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

        distributionPanel = new DistributionPanel();
    }


    @Override
    protected void buildUi()
    {
        super.buildUi();
        setTitle("Method Statistics View Settings");
        addTab("Distribution Graph", distributionPanel, Tab.GRAPH);
    }


    private void addTab(String name, Section panel, Tab tab)
    {
        addSection(name, panel);
        panelsByTab.put(tab, panel);
    }


    private class DistributionPanel extends Section
    {
        private StatisticsSettings statisticsPanel;


        private DistributionPanel()
        {
            super(MethodStatisticsSettings.this);
            createStatisticsPanel();
            layoutPanel();
        }


        private void createStatisticsPanel()
        {
            // Not created in dev mode; layoutPanel, onFocus and commit each test for null.
            if (!FrontendApplication.getInstance().isDevMode())
            {
                statisticsPanel = new StatisticsSettings(MethodStatisticsSettings.this.getWindow());
            }
        }


        private void layoutPanel()
        {
            if (statisticsPanel != null)
            {
                // Added under the section's own layout, since no layout is set here, unlike the
                // BorderLayout of the graph history timeline tab.
                add(statisticsPanel.getContentPanel());
            }
        }


        @Override
        protected void onFocus()
        {
            if (statisticsPanel != null)
            {
                statisticsPanel.populate();
            }
        }


        @Override
        public boolean commit()
        {
            // Without the embedded dialog the commit succeeds; otherwise the result is the
            // embedded apply, which writes the log flag first and then saves only if validation
            // passes.
            return statisticsPanel == null || statisticsPanel.apply();
        }
    }
}
