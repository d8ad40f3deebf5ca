package com.zendeno.frontend.views.monitors;

import com.zendeno.frontend.FrontendWindow;
import com.zendeno.session.SessionConfig;
import com.zendeno.session.settings.MonitorRecordingSettings;

import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * The line above the monitor history that tells which events are recorded: contentions and waits
 * shorter than the session's recording thresholds (in microseconds) are discarded. The view calls
 * {@link #update()} when a session opens and when the monitor recording settings change.
 */
public class MonitorSettingsPanel extends JPanel {

    private final FrontendWindow window;
    private final JLabel thresholdLabel = new JLabel();

    public MonitorSettingsPanel(FrontendWindow window) {
        super(new MigLayout("insets 0", "[]", "[]"));
        this.window = window;
        add(thresholdLabel);
        // Filled at construction, so a panel made while a session is open shows its thresholds at
        // once.
        update();
    }

    /** Shows the thresholds of the session's current monitor recording settings. */
    public void update() {
        SessionConfig config = window.getSessionConfig();
        if (config == null) {
            // Without a session the label is emptied, so thresholds from an earlier session are
            // not left standing.
            thresholdLabel.setText("");
            return;
        }
        MonitorRecordingSettings settings = config.getMonitorRecordingSettings();
        // For example, thresholds of 100 and 1000 read "Recording thresholds: blocking 100 µs,
        // waiting 1000 µs".
        thresholdLabel.setText("Recording thresholds: blocking " + settings.getBlockingThreshold()
                + " \u00b5s, waiting " + settings.getWaitingThreshold() + " \u00b5s");
    }
}
