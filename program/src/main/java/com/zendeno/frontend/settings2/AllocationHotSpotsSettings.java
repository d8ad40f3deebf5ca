/*
 * Edits the allocation hot spot config from the window's session: size scale, node description
 * flags, percentage base, and the difference column's sorting. loadControls and saveControls move
 * the same seven values field for field between that config and the controls, fetching the config
 * fresh on each call. Saving always reports success and never asks for a reload. The layout stacks
 * a size scale row, the node description panel, a percentage row and the difference panel, and the
 * same config serves as the dialog's model.
 */
package com.zendeno.frontend.settings2;

import com.welneria.framework.gui.RadioSelector;
import com.zendeno.config.views.AllocationHotSpotConfig;
import com.zendeno.session.settings.ViewSettings;
import com.zendeno.config.views.diff.DifferenceSorting;
import com.zendeno.session.settings.types.PercentageBase;
import com.zendeno.session.settings.types.SizeScale;
import com.zendeno.config.views.options.SortMode;
import com.zendeno.frontend.FrontendWindow;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

public class AllocationHotSpotsSettings extends TreeSettingsView {

    private JCheckBox showSizeBarBox;
    private JCheckBox alwaysShowSignatureBox;
    private JCheckBox alwaysShowFqnBox;

    private RadioSelector<PercentageBase> percentageBox;
    private RadioSelector<SizeScale> sizeScaleBox;

    private JCheckBox sortAbsoluteBox;
    private RadioSelector<DifferenceSorting> differenceBox;

    private static final String SETTINGS_KEY = "zendeno.views.memory.allocationHotspots.settings";

    public AllocationHotSpotsSettings(FrontendWindow window) {
        super(window);
        setResetButtonVisible(false);
        setupDialog();
    }

    @Override
    protected String getSettingsKey() {
        return SETTINGS_KEY;
    }

    /**
     * Fetched from the session on every call rather than cached, so load and save always use the
     * session's current config.
     */
    public AllocationHotSpotConfig getAllocationSettings() {
        return getWindow().getSessionConfig().getAllocationHotSpotConfig();
    }

    @Override
    protected boolean saveControls() {
        AllocationHotSpotConfig settings = getAllocationSettings();

        settings.setShowSizeBar(showSizeBarBox.isSelected());
        settings.setShowFullyQualifiedNames(alwaysShowFqnBox.isSelected());
        settings.setShowSignature(alwaysShowSignatureBox.isSelected());

        settings.setPercentageBase(percentageBox.getSelectedValue());

        settings.setDifferenceSorting(differenceBox.getSelectedValue());
        // A ticked box writes ABSOLUTE and an unticked one writes NORMAL, so no other sort mode is
        // ever written here.
        settings.setSortMode(sortAbsoluteBox.isSelected() ? SortMode.ABSOLUTE : SortMode.NORMAL);

        settings.setSizeScale(sizeScaleBox.getSelectedValue());
        // Always true, because nothing is validated before storing.
        return true;
    }

    @Override
    protected void loadControls() {
        AllocationHotSpotConfig settings = getAllocationSettings();

        showSizeBarBox.setSelected(settings.isShowSizeBar());
        alwaysShowFqnBox.setSelected(settings.isShowFullyQualifiedNames());
        alwaysShowSignatureBox.setSelected(settings.isShowSignature());

        percentageBox.setSelectedValue(settings.getPercentageBase());

        differenceBox.setSelectedValue(settings.getDifferenceSorting());
        // Any sort mode other than ABSOLUTE shows as unticked. After the first save, such a mode
        // is replaced by NORMAL.
        sortAbsoluteBox.setSelected(settings.getSortMode() == SortMode.ABSOLUTE);

        sizeScaleBox.setSelectedValue(settings.getSizeScale());
    }

    @Override
    protected void initControls() {
        super.initControls();

        showSizeBarBox = new JCheckBox("Show size bar");
        alwaysShowFqnBox = new JCheckBox("Always show fully qualified names");
        alwaysShowSignatureBox = new JCheckBox("Always show signature");

        // Each radio selector offers every constant of its type, in the order values() returns
        // them.
        percentageBox = new RadioSelector<PercentageBase>(PercentageBase.values());
        sizeScaleBox = new RadioSelector<SizeScale>(SizeScale.values());

        sortAbsoluteBox = new JCheckBox("Sort by absolute values");
        differenceBox = new RadioSelector<DifferenceSorting>(DifferenceSorting.values());
    }

    @Override
    protected void layoutControls() {
        super.layoutControls();
        setTitle("Allocation Hot Spots View Settings");

        JPanel panel = getContentPanel();
        // The order of these adds is the top-to-bottom order shown in the dialog.
        panel.add(createChoiceRow("Size Scale", sizeScaleBox));
        panel.add(createNodeDescriptionPanel());
        panel.add(createChoiceRow("Percentage Calculation", percentageBox));
        panel.add(createDifferencePanel());
    }

    /**
     * Groups the three display check boxes under one title. Each box maps to one flag in the
     * config.
     */
    private JPanel createNodeDescriptionPanel() {
        JPanel panel = createTitledPanel("Node Description");
        panel.add(showSizeBarBox);
        panel.add(alwaysShowFqnBox);
        panel.add(alwaysShowSignatureBox);
        return panel;
    }

    private JPanel createDifferencePanel() {
        JPanel panel = createTitledPanel("Sorting of Difference Column");

        differenceBox.addTo(panel);
        // A 5-pixel vertical strut separates the sorting radio buttons from the absolute values
        // box.
        panel.add(Box.createVerticalStrut(5));
        panel.add(sortAbsoluteBox);

        return panel;
    }

    @Override
    public ViewSettings getModel() {
        // The model is the hot spot config that load and save edit.
        return getAllocationSettings();
    }

}
