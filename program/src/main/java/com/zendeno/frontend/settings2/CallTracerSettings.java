/*
 * Edits the call tracer config from the window's session: trace recording limits through an
 * embedded CallRecordingPanel, how times are displayed, and whether method nodes show signatures
 * and class names. loadControls and saveControls copy the same five values between config and
 * controls, fetching the config fresh each time. Saving always reports success. The config is also
 * the dialog's model.
 */
package com.zendeno.frontend.settings2;

import com.welneria.framework.gui.RadioSelector;
import com.welneria.framework.gui.SwingStyles;
import com.zendeno.config.views.CallTracerConfig;
import com.zendeno.session.settings.ViewSettings;
import com.zendeno.config.views.options.TimeDisplay;
import com.zendeno.frontend.FrontendWindow;

import java.awt.BorderLayout;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

public class CallTracerSettings extends SettingsView<FrontendWindow> {

    private static final String SETTINGS_KEY = "zendeno.views.cpu.tracer.settings";

    /**
     * This dialog reads and writes the max traces and filtered classes values only through the
     * panel's getters and setters.
     */
    private CallRecordingPanel recordingPanel;

    private RadioSelector<TimeDisplay> timeDisplayBox;

    private JCheckBox showSignatureBox;
    private JCheckBox showClassNamesBox;

    public CallTracerSettings(FrontendWindow window) {
        super(window);
        setResetButtonVisible(false);
        setupDialog();
    }

    public CallTracerConfig getSettings() {
        return getWindow().getSessionConfig().getCallTracerConfig();
    }

    @Override
    protected String getSettingsKey() {
        return SETTINGS_KEY;
    }

    @Override
    protected void loadControls() {
        CallTracerConfig settings = getSettings();

        // Fills the panel's spinner and check box from the config, so any value typed earlier is
        // overwritten.
        recordingPanel.setMaxTraces(settings.getMaxTraces());
        recordingPanel.setRecordingFiltered(settings.isRecordFilteredClasses());
        timeDisplayBox.setSelectedValue(settings.getTimeDisplay());
        showSignatureBox.setSelected(settings.isShowSignature());
        showClassNamesBox.setSelected(settings.isShowClassNames());
    }

    @Override
    protected boolean saveControls() {
        CallTracerConfig settings = getSettings();

        settings.setMaxTraces(recordingPanel.getMaxTraces());
        settings.setRecordFilteredClasses(recordingPanel.isRecordingFiltered());
        // Each value is stored exactly as selected, with no check against its previous value.
        settings.setTimeDisplay(timeDisplayBox.getSelectedValue());
        settings.setShowSignature(showSignatureBox.isSelected());
        settings.setShowClassNames(showClassNamesBox.isSelected());

        // Always true, because no value is checked before storing.
        return true;
    }

    @Override
    protected void initControls() {
        super.initControls();

        timeDisplayBox = new RadioSelector<TimeDisplay>(TimeDisplay.values());

        showSignatureBox = new JCheckBox("Show signature");
        showClassNamesBox = new JCheckBox("Show class names in method nodes");

        // Built with no target and false for its recordFilteredCalls flag. These only feed the
        // panel's FormPanel hooks, while the filtered classes box itself is loaded from the
        // config.
        recordingPanel = new CallRecordingPanel(null, false);
    }

    @Override
    protected void layoutControls() {
        super.layoutControls();
        setTitle("Call Tracer View Settings");

        JPanel panel = getContentPanel();
        // Sections appear top to bottom in this order: recording, time display, method display.
        panel.add(createRecordingPanel());
        panel.add(createTimeDisplayPanel());
        panel.add(createMethodDisplayPanel());
    }

    private JPanel createRecordingPanel() {
        JPanel panel = SwingStyles.titledPanel("Trace Recording");
        // Placing the panel in BorderLayout's center lets it fill the titled panel.
        panel.setLayout(new BorderLayout());
        panel.add(recordingPanel, BorderLayout.CENTER);
        return panel;
    }

    private JPanel createTimeDisplayPanel() {
        // Offers every TimeDisplay constant as a radio choice under a titled border.
        return createChoicePanel("Time Display", timeDisplayBox);
    }

    /**
     * Both check boxes share one titled group, stacked in the order added.
     */
    private JPanel createMethodDisplayPanel() {
        JPanel panel = createTitledPanel("Method Display");
        panel.add(showSignatureBox);
        panel.add(showClassNamesBox);
        return panel;
    }

    @Override
    public ViewSettings getModel() {
        return getSettings();
    }

}
