package com.zendeno.frontend.calltracer;

import com.zendeno.config.views.CallTracerConfig;
import com.zendeno.config.views.options.TimeDisplay;
import com.zendeno.frontend.detail.OptionsDialog;
import com.zendeno.session.SessionConfig;

import java.awt.Window;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * The view settings of the call tracer: how methods are named (class names, signatures) and how
 * trace times are shown. OK stores them in the session's tracer settings and redraws the table.
 */
@SuppressWarnings("serial")
public class TraceOptions extends OptionsDialog<CallTracerView> {
    private JCheckBox classNamesBox;
    private JCheckBox signatureBox;
    private JComboBox<TimeDisplay> timeDisplayBox;

    public static TraceOptions create(Window owner, CallTracerView view) {
        return new TraceOptions(owner, view);
    }

    private TraceOptions(Window owner, CallTracerView view) {
        super(owner, view);
    }

    @Override
    protected String getDialogTitle() {
        return "Call Tracer View Settings";
    }

    @Override
    protected JComponent getMainComponent() {
        classNamesBox = new JCheckBox("Show class names");
        signatureBox = new JCheckBox("Show method signatures");
        timeDisplayBox = new JComboBox<TimeDisplay>(TimeDisplay.values());

        JPanel panel = new JPanel(new MigLayout("wrap 2", "[][grow]"));
        panel.add(classNamesBox, "span 2");
        panel.add(signatureBox, "span 2");
        panel.add(new JLabel("Trace times:"));
        panel.add(timeDisplayBox);
        return panel;
    }

    private CallTracerConfig getConfig() {
        SessionConfig sessionConfig = getView().getSessionConfig();
        // Without session settings both loading and saving leave things as they are.
        return sessionConfig == null ? null : sessionConfig.getCallTracerConfig();
    }

    @Override
    protected void loadControls() {
        CallTracerConfig config = getConfig();
        // Without session settings the controls keep their defaults.
        if (config != null) {
            classNamesBox.setSelected(config.isShowClassNames());
            signatureBox.setSelected(config.isShowSignature());
            timeDisplayBox.setSelectedItem(config.getTimeDisplay());
        }
    }

    @Override
    protected boolean saveControls() {
        CallTracerConfig config = getConfig();
        if (config != null) {
            config.setShowClassNames(classNamesBox.isSelected());
            config.setShowSignature(signatureBox.isSelected());
            config.setTimeDisplay((TimeDisplay) timeDisplayBox.getSelectedItem());
            // Only a repaint follows: these settings change how cells are drawn, not which rows
            // exist.
            getView().getTraceTable().settingsChanged();
        }
        // True even when nothing was stored because there was no session.
        return true;
    }
}
