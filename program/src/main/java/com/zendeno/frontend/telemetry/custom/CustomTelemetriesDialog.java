/*
 * Hosts a CustomTelemetryConfigPanel in a dialog of initial size 600 by 400. On OK, once the
 * panel's input validates, it copies the panel's telemetries into the window's session config and
 * saves the application context. The telemetry frame is stored before initDialog runs, so content
 * built during initialization already sees it. The panel is reloaded from settings each time the
 * dialog is shown.
 */
package com.zendeno.frontend.telemetry.custom;

import com.zendeno.frontend.FrontendWindow;
import com.zendeno.frontend.base.DialogHost;
import com.zendeno.frontend.common.components.FrontendDialog;
import com.zendeno.frontend.views.TelemetryFrame;
import com.zendeno.session.AppContext;

import javax.swing.JComponent;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * Dialog for editing the list of custom telemetries in the window's settings.
 */
public class CustomTelemetriesDialog extends FrontendDialog {

    /**
     * TelemetryEditDialog and AttributePickerDialog also return this help id, so all three dialogs
     * open the same help topic.
     */
    public final static String CUSTOM_TELEMETRY_HELP = "zendeno.views.telemetry.custom";

    /**
     * Assigned in createContent; onOk, canCancel and setShowing all dereference it, so they need
     * the content to have been created first.
     */
    private CustomTelemetryConfigPanel panel;
    private TelemetryFrame frontend;

    public CustomTelemetriesDialog(FrontendWindow frontend, TelemetryFrame telemetriesFrontend) {
        super(frontend);
        this.frontend = telemetriesFrontend;
        initDialog();
    }

    @Override
    protected int getInitialWidth() {
        return 600;
    }

    @Override
    protected int getInitialHeight() {
        return 400;
    }

    /**
     * Narrows the inherited host to FrontendWindow; the cast fails if the dialog was given a
     * different host type.
     */
    protected FrontendWindow getWindow() {
        return (FrontendWindow) super.getDialogHost();
    }

    @Override
    protected JComponent createContent() {
        panel = new CustomTelemetryConfigPanel(getWindow(), frontend);
        JPanel contentPane = new JPanel(new MigLayout("insets 0, wrap", "[grow]", "[grow]"));
        contentPane.add(panel, "grow");
        return contentPane;
    }

    @Override
    protected String getHelpTopic() {
        return CUSTOM_TELEMETRY_HELP;
    }

    @Override
    protected String getDialogTitle() {
        return "Configure Custom Telemetries";
    }

    @Override
    protected boolean onOk() {
        // Invalid input keeps the dialog open.
        if (panel.validateInput()) {
            // Read-only sessions accept OK but save nothing.
            if (!getWindow().getSessionInfo().isReadOnly()) {
                // The config is updated before save is called, so the saved state includes the new
                // list.
                getWindow().getSessionConfig().setCustomTelemetries(panel.getTelemetries());
                AppContext.getInstance().save();
            }
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected boolean canCancel() {
        // The panel may block cancel while unsaved edits would be lost.
        return panel.canDiscardChanges();
    }

    @Override
    public void setShowing(boolean show) {
        if (show) {
            // Reloads from settings each time it opens, dropping earlier unsaved edits.
            panel.refreshFromSettings();
        }
        super.setShowing(show);
    }

    /**
     * Calls getWindow, which reads super.getDialogHost, so this override does not call itself.
     */
    @Override
    protected DialogHost getDialogHost() {
        return getWindow();
    }
}
