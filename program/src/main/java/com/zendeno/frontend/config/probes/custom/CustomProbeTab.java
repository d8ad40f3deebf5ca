package com.zendeno.frontend.config.probes.custom;

import com.zendeno.frontend.probes.CustomProbeDialog;
import com.zendeno.session.probe.CustomProbe;
import com.zendeno.session.probe.CustomProbeEntry;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * A tab of the custom probe dialog, registered under its name. Its content is made on first use;
 * by default it offers the probe's entries for choice (the dialog's probe set model), which the
 * tab's settings apply to. {@link #refresh} shows the edited probe again, {@link #activate} brings
 * the tab to front.
 */
public abstract class CustomProbeTab {
    private final CustomProbeDialog dialog;
    private final String name;
    /**
     * Made by the first getTabContent call and kept from then on, so createContent runs once per
     * tab.
     */
    private JComponent content;

    protected CustomProbeTab(CustomProbeDialog dialog, String name) {
        this.dialog = dialog;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** Whether the tab is shown nested below the tab before it. */
    public boolean isNested() {
        // Tabs shown below another tab override this; by default a tab is on the top level.
        return false;
    }

    public JComponent getTabContent() {
        if (content == null) {
            content = createContent();
        }
        return content;
    }

    protected JComponent createContent() {
        JPanel panel = new JPanel(new MigLayout("wrap", "[][grow, fill]", "[]"));
        panel.add(new JLabel("Probe set:"));
        // Each tab gets its own combo box over the sources the dialog gives; the chosen probe set
        // is what the tab's settings apply to.
        panel.add(new JComboBox<CustomProbeEntry>(dialog.initializeSources()));
        return panel;
    }

    /** Shows the values of the edited probe again. */
    public void refresh() {
    }

    /** Brings the tab to front. */
    public void activate() {
        // Selecting by name relies on each tab's name being unique within the dialog.
        dialog.selectTab(name);
    }

    protected CustomProbeDialog getDialog() {
        return dialog;
    }

    /** The probe the dialog edits. */
    protected CustomProbe getProbe() {
        // May be null; the tabs check it before they read or write the probe.
        return dialog.getProbe();
    }
}
