/*
 * A settings section for an allocation call tree config from the owner's session: a cumulate check
 * box, node description check boxes, a percentage base and a size scale. onFocus copies the config
 * into the controls, and applySettings copies them back. Both fetch the config through getSettings
 * on every call, so they always work on the config that showAllocations selects. Only a change to
 * the cumulate setting asks a TreeSettingsView owner to reload.
 */
package com.zendeno.frontend.settings2;

import com.welneria.framework.gui.RadioSelector;
import com.welneria.framework.gui.Orientation;
import com.welneria.framework.gui.Section;
import com.zendeno.session.SessionConfig;
import com.zendeno.config.views.AllocationTreeConfig;
import com.zendeno.session.settings.types.PercentageBase;
import com.zendeno.session.settings.types.SizeScale;
import com.zendeno.frontend.FrontendWindow;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

public class AllocationCallTreePanel extends Section {

    /**
     * Kept with its settings view type so getSettings can reach the window and applySettings can
     * test it for TreeSettingsView.
     */
    private SettingsView<FrontendWindow> owner;

    /**
     * Selects the config: true uses the session's secondary allocation tree config, false the
     * primary one.
     */
    private boolean showAllocations;
    /**
     * When false, the view mode panel holding the cumulate box is never added.
     */
    private boolean cumulative;

    private JCheckBox cumulateBox;

    private JCheckBox showSizeBarBox;
    private JCheckBox alwaysShowSignatureBox;
    private JCheckBox alwaysShowFqnBox;

    private RadioSelector<PercentageBase> percentageBox;
    private RadioSelector<SizeScale> sizeScaleBox;

    public AllocationCallTreePanel(SettingsView<FrontendWindow> owner, boolean showAllocations, boolean cumulative) {
        super(owner);
        this.owner = owner;
        this.showAllocations = showAllocations;
        this.cumulative = cumulative;
        initCheckBoxes();
        addPanels();
    }

    @Override
    public boolean applySettings() {
        AllocationTreeConfig settings = getSettings();

        boolean cumulate = cumulateBox.isSelected();
        // Only a real change marks a reload. For example, with the config cumulated, a ticked box
        // leaves everything as it is, while an unticked box sets the reload flag and stores false.
        if (cumulate != settings.isCumulated()) {
            // An owner of any other type still gets the new value, just without a reload request.
            if (owner instanceof TreeSettingsView) {
                ((TreeSettingsView) owner).setReloadRequired(true);
            }
            settings.setCumulated(cumulate);
        }

        // These values are written unconditionally, because changing them needs no reload.
        settings.setShowSizeBar(showSizeBarBox.isSelected());
        settings.setShowFullyQualifiedNames(alwaysShowFqnBox.isSelected());
        settings.setShowSignature(alwaysShowSignatureBox.isSelected());

        settings.setPercentageBase(percentageBox.getSelectedValue());
        settings.setSizeScale(sizeScaleBox.getSelectedValue());
        // Always true, because no control value is rejected.
        return true;
    }

    @Override
    protected void onFocus() {
        AllocationTreeConfig settings = getSettings();

        // The box is loaded even when it is hidden. Once onFocus has run, a hidden box therefore
        // matches the config, and applying it triggers no reload.
        cumulateBox.setSelected(settings.isCumulated());
        showSizeBarBox.setSelected(settings.isShowSizeBar());
        alwaysShowFqnBox.setSelected(settings.isShowFullyQualifiedNames());
        alwaysShowSignatureBox.setSelected(settings.isShowSignature());

        percentageBox.setSelectedValue(settings.getPercentageBase());
        sizeScaleBox.setSelectedValue(settings.getSizeScale());
    }

    private void initCheckBoxes() {
        cumulateBox = new JCheckBox("Cumulate allocations");

        showSizeBarBox = new JCheckBox("Show size bar");
        alwaysShowFqnBox = new JCheckBox("Always show fully qualified names");
        alwaysShowSignatureBox = new JCheckBox("Always show signature");

        percentageBox = new RadioSelector<PercentageBase>(PercentageBase.values());
        sizeScaleBox = new RadioSelector<SizeScale>(SizeScale.values());
    }

    private void addPanels() {
        if (cumulative) {
            add(createViewModePanel());
        }

        // The size scale, description and percentage panels are always present, in this order,
        // after the optional view mode panel.
        add(createSizeScalePanel());
        add(createDescriptionPanel());
        add(createPercentagePanel());
    }

    private JPanel createSizeScalePanel() {
        JPanel panel = createPanel("Size Scale", Orientation.HORIZONTAL);
        sizeScaleBox.addTo(panel);
        return panel;
    }

    private JPanel createViewModePanel() {
        JPanel panel = createPanel("View Mode");
        panel.add(cumulateBox);
        return panel;
    }

    private JPanel createDescriptionPanel() {
        JPanel panel = createPanel("Allocation Description");
        panel.add(showSizeBarBox);
        panel.add(alwaysShowFqnBox);
        panel.add(alwaysShowSignatureBox);
        return panel;
    }

    private JPanel createPercentagePanel() {
        JPanel panel = createPanel("Percentage Calculation", Orientation.HORIZONTAL);
        percentageBox.addTo(panel);
        return panel;
    }

    /**
     * Built by the owner returned by getOwner, as a titled panel.
     */
    private JPanel createPanel(String title) {
        return getOwner().createTitledPanel(title);
    }

    /**
     * Built by the owner as a titled panel laid out in the given orientation.
     */
    private JPanel createPanel(String title, Orientation orientation) {
        return getOwner().createOrientedPanel(title, orientation);
    }

    private AllocationTreeConfig getSettings() {
        SessionConfig sessionConfig = owner.getWindow().getSessionConfig();

        if (showAllocations) {
            return sessionConfig.getSecondaryAllocationTreeConfig();
        }
        else {
            return sessionConfig.getAllocationTreeConfig();
        }
    }

}
