/*
 * Lets the user edit the call graph view settings from the window's session config on a single
 * page. createControls builds the two enum radio selectors, four checkboxes and a threshold field,
 * buildUi arranges them into four panels, and addListeners hooks the hide-calls checkbox to this
 * dialog. populate copies the session values into the controls and apply writes them back. If the
 * threshold text does not parse, apply shows a message and returns false before any setter runs,
 * so no session value changes.
 */
package com.zendeno.frontend.settings2;

import com.welneria.framework.gui.RadioSelector;
import com.welneria.framework.gui.text.TextInputField;
import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.FrontendWindow;
import com.zendeno.session.settings.CallGraphViewSettings;
import com.zendeno.session.settings.ViewSettings;
import com.zendeno.session.settings.types.ColorInformation;
import com.zendeno.session.settings.types.ColorScaleBase;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Single-page call graph settings. It listens to the hide-calls checkbox so the threshold field
 * can follow it.
 */
public class CallGraphSettings extends SettingsView<FrontendWindow> implements ActionListener
{
    /**
     * Offers every ColorInformation value as a radio choice; populate selects the one stored in
     * the session.
     */
    private RadioSelector<ColorInformation> colorInfoBox;
    private RadioSelector<ColorScaleBase> colorScaleBox;

    private JCheckBox tooltipsCheck;
    private JCheckBox shortenCheck;
    private JCheckBox averageTimesCheck;
    private JCheckBox hideCallsCheck;

    /**
     * Holds the threshold as free text; apply parses it and populate writes it back with
     * String.valueOf.
     */
    private TextInputField thresholdField;

    private static final String SETTINGS_KEY = "zendeno.views.cpu.graph.settings";

    public CallGraphSettings(FrontendWindow uiView)
    {
        super(uiView);
        // Selects the single-page layout before initialize runs.
        setTabbed(false);
        initialize();
    }


    public CallGraphViewSettings getGraphData()
    {
        // Fetched again on each call, so populate, apply and getSettings all use the object
        // currently held by the window's session config.
        return getWindow().getSessionConfig().getCallGraphSettings();
    }


    @Override
    public void actionPerformed(ActionEvent e)
    {
        // Only the hide-calls checkbox is handled here; other events go to the base class.
        if (e.getSource() == hideCallsCheck)
        {
            updateThresholdEnabled();
        }
        else
        {
            super.actionPerformed(e);
        }
    }


    @Override
    protected String getSettingsKey()
    {
        return SETTINGS_KEY;
    }


    @Override
    protected void populate()
    {
        final CallGraphViewSettings graphData = getGraphData();
        colorInfoBox.setSelected(graphData.getColorInformation());
        colorScaleBox.setSelected(graphData.getColorScaleBase());
        tooltipsCheck.setSelected(graphData.isShowSignatureTooltips());
        shortenCheck.setSelected(graphData.isShortenPackages());
        averageTimesCheck.setSelected(graphData.isShowAverageTimes());
        hideCallsCheck.setSelected(graphData.isThresholdEnabled());
        // String.valueOf of a float always shows a decimal part; for example, a stored 1f appears
        // as "1.0" and 0.5f as "0.5".
        thresholdField.setText(String.valueOf(graphData.getThreshold()));
        // Needed because setSelected does not fire the action listener.
        updateThresholdEnabled();
    }


    @Override
    protected boolean apply()
    {
        final CallGraphViewSettings graphData = getGraphData();
        try
        {
            // Parsed even when the threshold is disabled, so a disabled field with invalid text
            // still blocks apply. Float.parseFloat trims surrounding whitespace and accepts values
            // such as "1.5" or "2e-1".
            graphData.setThreshold(Float.parseFloat(thresholdField.getText()));
        }
        catch (NumberFormatException e)
        {
            FrontendUi.showMessage(this, "Please enter a decimal number.", null, 0);
            thresholdField.requestFocus();
            return false;
        }
        // Reached only after the threshold has parsed, so a failed apply leaves both the threshold
        // and its enabled flag as they were.
        graphData.setThresholdEnabled(hideCallsCheck.isSelected());
        graphData.setColorInformation(colorInfoBox.getSelected());
        graphData.setColorScaleBase(colorScaleBox.getSelected());
        graphData.setShowSignatureTooltips(tooltipsCheck.isSelected());
        graphData.setShortenPackages(shortenCheck.isSelected());
        graphData.setShowAverageTimes(averageTimesCheck.isSelected());
        return true;
    }


    @Override
    protected void createControls()
    {
        super.createControls();

        colorInfoBox = new RadioSelector<ColorInformation>(ColorInformation.values());
        colorScaleBox = new RadioSelector<ColorScaleBase>(ColorScaleBase.values());
        shortenCheck = new JCheckBox("Shorten packages");
        tooltipsCheck = new JCheckBox("Show signature tooltips");
        averageTimesCheck = new JCheckBox("Show average times in brackets");
        hideCallsCheck = new JCheckBox("Initially hide outgoing calls with less than ");
        // Five columns wide. The maximum size is fixed to the preferred size so the layout cannot
        // stretch the field.
        thresholdField = new TextInputField(5);
        thresholdField.setSelectAllOnFocus(true);
        // Selecting all text on focus lets a typed value replace the old number instead of being
        // appended to it.
        thresholdField.setMaximumSize(thresholdField.getPreferredSize());
    }


    @Override
    protected void buildUi()
    {
        super.buildUi();
        setTitle("Call Graph View Settings");
        final JPanel controlPanel = getContentPanel();
        // Panels stack in this order: display options, color information, color scale base, then
        // the threshold row.
        controlPanel.add(createDisplayOptionsPanel());
        controlPanel.add(createChoicePanel("Color Information", colorInfoBox));
        controlPanel.add(createChoicePanel("Color Scale Base", colorScaleBox));
        controlPanel.add(createThresholdPanel());
    }


    @Override
    protected void addListeners()
    {
        super.addListeners();
        // Registering this dialog makes actionPerformed run on each user click of the checkbox, so
        // the field's enabled state follows those clicks as well as the state set by populate.
        hideCallsCheck.addActionListener(this);
    }


    private JPanel createDisplayOptionsPanel()
    {
        final JPanel displayOptionsPanel = createOptionsPanel("Display Options");
        displayOptionsPanel.add(tooltipsCheck);
        displayOptionsPanel.add(shortenCheck);
        displayOptionsPanel.add(averageTimesCheck);
        return displayOptionsPanel;
    }


    private JPanel createThresholdPanel()
    {
        // The checkbox, the field and the "%" label form one row, so the threshold reads as a
        // percentage, for example "less than 0.5 %".
        final JPanel panel = createRowPanel("Display Threshold");
        panel.add(hideCallsCheck);
        panel.add(thresholdField);
        panel.add(new JLabel("%"));
        return panel;
    }


    private void updateThresholdEnabled()
    {
        // A disabled field keeps its text, and apply still parses that text.
        thresholdField.setEnabled(hideCallsCheck.isSelected());
    }


    @Override
    public ViewSettings getSettings()
    {
        // Returns the same object that populate reads and apply writes.
        return getGraphData();
    }
}
