/*
 * Dialog for choosing how monitor usage statistics are grouped, with one radio button for each
 * MonitorStatisticsType value. initControls builds the radio selector and relabels its buttons,
 * and createContent then places those buttons in a single-column panel. The selection getter and
 * setter both go through the radio group, so they work only after initControls has run. The dialog
 * base receives the size, the description text and the key for stored options through overrides.
 */
package com.zendeno.frontend.monitors.statistics;

import com.welneria.framework.gui.RadioSelector;
import com.welneria.framework.util.StringUtil;
import com.zendeno.core.protocol.requests.MonitorStatisticsType;
import com.zendeno.frontend.FrontendWindow;
import com.zendeno.frontend.views.cpu.dialogs.InvocationDialogBase;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import net.miginfocom.swing.MigLayout;

public class MonitorUsageStatisticsOptions extends InvocationDialogBase
{
    private static final String optionsKey = "zendeno.views.monitors.statistics.options";
    private static final int defaultHeight = -1;
    private static final int defaultWidth = 350;
    private RadioSelector<MonitorStatisticsType> radioGroup;

    public MonitorUsageStatisticsOptions(FrontendWindow owner)
    {
        super(owner, "Monitor Usage Statistics Options");
    }

    public MonitorStatisticsType getSelectedType()
    {
        // This reads the radio group directly, so calling it before initControls has created the
        // group throws a NullPointerException.
        return radioGroup.getSelected();
    }

    public void setSelectedType(MonitorStatisticsType selectedType)
    {
        radioGroup.setSelected(selectedType);
    }

    @Override
    protected int getDefaultHeight()
    {
        return -1;
    }

    @Override
    protected int getDefaultWidth()
    {
        return 350;
    }

    @Override
    protected void initControls()
    {
        super.initControls();
        radioGroup = new RadioSelector<>(MonitorStatisticsType.values());
        for(JRadioButton radioButton : radioGroup.getButtons())
        {
            formatRadioButton(radioButton);
        }

    }

    private void formatRadioButton(JRadioButton radioButton)
    {
        // Each button's own text is trimmed, formatted as a label and prefixed with "Group by ".
        radioButton.setText("Group by " + StringUtil.formatLabel(radioButton.getText().trim()));
    }

    @Override
    protected JComponent createContent()
    {
        JPanel contentPanel = new JPanel(new MigLayout("insets 0, wrap", "[]"));
        radioGroup.addTo(contentPanel);
        return contentPanel;
    }

    @Override
    protected String getDescription()
    {
        return "Select the desired monitor usage statistics:";
    }

    @Override
    protected String getOptionsKey()
    {
        return "zendeno.views.monitors.statistics.options";
    }
}
