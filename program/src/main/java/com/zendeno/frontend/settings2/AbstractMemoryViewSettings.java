/*
 * Edits the memory view config taken from the window's session: size scale, a class table size
 * level panel, and how the difference column sorts. loadControls copies each stored value into its
 * control, and saveControls writes them back to the same config, fetched fresh on each call.
 * Subclasses give the settings key and may override the dialog title. The config is also the
 * dialog's model.
 */
package com.zendeno.frontend.settings2;

import com.welneria.framework.gui.RadioSelector;
import com.zendeno.config.views.MemoryViewConfig;
import com.zendeno.session.settings.ViewSettings;
import com.zendeno.config.views.diff.DifferenceSorting;
import com.zendeno.session.settings.types.SizeScale;
import com.zendeno.config.views.options.SortMode;
import com.zendeno.frontend.FrontendWindow;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

public abstract class AbstractMemoryViewSettings extends SettingsView<FrontendWindow> {

    private RadioSelector<SizeScale> sizeScaleBox;

    private JCheckBox absoluteValuesBox;
    private RadioSelector<DifferenceSorting> differenceBox;

    private ClassTableSelector sizeLevelsPanel;

    protected AbstractMemoryViewSettings(FrontendWindow owner) {
        super(owner);
        setResetButtonVisible(false);
        setupDialog();
    }

    public MemoryViewConfig getMemorySettings() {
        return getWindow().getSessionConfig().getMemoryViewConfig();
    }

    protected String getDialogTitle() {
        return super.getDialogTitle();
    }

    @Override
    protected void loadControls() {
        MemoryViewConfig settings = getMemorySettings();

        sizeScaleBox.setSelectedValue(settings.getSizeScale());

        differenceBox.setSelectedValue(settings.getDifferenceSorting());
        // The box is ticked only for SortMode.ABSOLUTE, and any other mode loads as unticked.
        // Saving then writes NORMAL for an unticked box, so only ABSOLUTE and NORMAL ever come out
        // of this dialog.
        absoluteValuesBox.setSelected(settings.getSortMode() == SortMode.ABSOLUTE);

        // The size level panel reads its own values from the same config object the other controls
        // use.
        sizeLevelsPanel.load(settings);
    }

    @Override
    protected boolean saveControls() {
        MemoryViewConfig settings = getMemorySettings();

        settings.setSizeScale(sizeScaleBox.getSelectedValue());

        settings.setDifferenceSorting(differenceBox.getSelectedValue());
        settings.setSortMode(absoluteValuesBox.isSelected() ? SortMode.ABSOLUTE : SortMode.NORMAL);

        // The panel writes its values into the same config, and its save must follow the others
        // for that config to hold every value of this dialog.
        sizeLevelsPanel.save(settings);
        // Always true, because no control value is checked or rejected before it is stored.
        return true;
    }

    @Override
    protected void initControls() {
        super.initControls();

        sizeScaleBox = new RadioSelector<SizeScale>(SizeScale.values());

        sizeLevelsPanel = new ClassTableSelector();

        absoluteValuesBox = new JCheckBox("Sort by absolute values");

        differenceBox = new RadioSelector<DifferenceSorting>(DifferenceSorting.values());
    }

    @Override
    protected void layoutControls() {
        super.layoutControls();

        setTitle(getDialogTitle());

        JPanel panel = getContentPanel();
        panel.add(createChoiceRow("Size Scale", sizeScaleBox));
        panel.add(sizeLevelsPanel);
        // The rows appear in the order they are added: size scale, then size levels, then
        // difference sorting.
        panel.add(createDifferencePanel());
    }

    private JPanel createDifferencePanel() {
        JPanel panel = createTitledPanel("Sorting of Difference Column");

        differenceBox.addTo(panel);
        // The constraint starts the check box on a new row below the sorting radio buttons, with
        // an unrelated-size gap above it.
        panel.add(absoluteValuesBox, "newline unrel");

        return panel;
    }

    @Override
    public ViewSettings getModel() {
        // The dialog's model is the same memory view config the controls edit.
        return getMemorySettings();
    }

}
