package com.zendeno.frontend.settings2;

import com.zendeno.frontend.FrontendWindow;
import com.zendeno.config.views.ChartViewConfig;
import com.zendeno.model.view.TimeSettings;
import com.zendeno.session.settings.MethodDistributionSettings;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

/**
 * Grid settings for the method distribution graph, plus an option for a logarithmic value axis.
 */
public class StatisticsSettings extends AbstractGridViewSettings<FrontendWindow>
{
    private JCheckBox logCheck;

    private static final String SETTINGS_KEY = "zendeno.views.cpu.statistics.settings";

    public StatisticsSettings(final FrontendWindow window)
    {
        super(window);
        initialize();
    }


    @Override
    protected void populate()
    {
        // The dialog's content is shown in a tab of the method statistics settings, which calls only populate: the
        // bases fill the time axis and grid controls first, as showing a dialog does, then the log checkbox is set.
        loadSettings();
        loadControls();
        logCheck.setSelected(getStatisticsData().isLogarithmic());
    }


    @Override
    protected boolean apply()
    {
        // The log flag is written first; the result then depends on the bases' saving, as OK in a dialog saves.
        getStatisticsData().setLogarithmic(logCheck.isSelected());
        return isValidToSave() && saveControls();
    }


    /**
     * The distribution option is turned off for this view.
     */
    @Override
    protected boolean supportsDistribution()
    {
        return false;
    }


    protected MethodDistributionSettings getStatisticsData()
    {
        return getWindow().getSessionConfig().getMethodDistributionSettings();
    }

    @Override
    protected String getViewName()
    {
        return "method distribution";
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
        logCheck = new JCheckBox("Logarithmic Display of Invocation Counts");
    }


    @Override
    protected void addControls(JPanel gridPanel)
    {
        super.addControls(gridPanel);
        gridPanel.add(createValueAxisPanel());
    }


    private JPanel createValueAxisPanel()
    {
        final JPanel axisPanel = createOptionsPanel("Value Axis");
        axisPanel.add(logCheck);
        return axisPanel;
    }


    /**
     * A single MethodDistributionSettings object serves as both chart and graph settings.
     */
    @Override
    protected ChartViewConfig getChartSettings()
    {
        return getStatisticsData();
    }


    @Override
    protected TimeSettings getGraphSettings()
    {
        return getStatisticsData();
    }
}
