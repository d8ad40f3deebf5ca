/*
 * Titled filter section that shows centered hint text about custom telemetries, with a configure
 * button from the view's left panel placed inline within the sentence. Action updates and
 * invalidation run through TelemetryActions for the owning TelemetryView before the superclass
 * handles them.
 */
package com.zendeno.frontend.telemetry.custom;

import com.welneria.framework.gui.action.ActionInvalidator;
import com.welneria.framework.gui.action.ActionUpdater;
import com.zendeno.frontend.FrontendWindow;
import com.zendeno.frontend.detail.FilterSection;
import com.zendeno.frontend.detail.FilterSectionPanel;
import com.zendeno.frontend.views.TelemetryView;
import com.zendeno.frontend.views.telemetry.TelemetryActions;

import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class CustomTelemetriesPanel extends FilterSection<FrontendWindow> {

    public CustomTelemetriesPanel(TelemetryView frontend) {
        super(frontend);
        setSectionTitle("Custom Telemetries");
    }

    /**
     * Casts the section panel given to the constructor back to TelemetryView; getSectionPanel in
     * turn returns this value.
     */
    public TelemetryView getFrontend() {
        return (TelemetryView) super.getSectionPanel();
    }

    @Override
    protected void layoutComponents() {
        super.layoutComponents(); 
        JPanel listPane = getListPane();
        // push on both sides centers the content horizontally and vertically; the two rows hold
        // the description and the line containing the button.
        listPane.setLayout(new MigLayout("insets 0", "push[]push", "push[][]push"));
        listPane.add(new JLabel("Custom telemetries can show numeric MBeans values or script evaluations"), "wrap para, alignx 50%");
        // split places this label, the button and the following label in one cell, so they read as
        // a single sentence.
        listPane.add(new JLabel("Use the configure button"), "split, alignx 50%");
        listPane.add(getFrontend().getLeftPanel().createConfigureButton(false, true), "alignx 50%");
        listPane.add(new JLabel("to set up custom telemetries"), "alignx 50%");
        updateLayout();
    }

    @Override
    protected void updateActions(ActionUpdater updater) {
        // View-specific actions are updated before the superclass actions.
        TelemetryActions.update(updater, getFrontend());
        super.updateActions(updater);
    }

    @Override
    protected void invalidateActions(ActionInvalidator invalidater) {
        TelemetryActions.invalidate(invalidater, getFrontend());
        super.invalidateActions(invalidater);
    }

    @Override
    public FilterSectionPanel getSectionPanel() {
        return getFrontend();
    }
}
