/*
 * A titled panel for difference column options: a sorting choice and a show zero values check box.
 * load, isChanged and save each take the DifferenceConfig to act on, so the panel keeps no config
 * of its own.
 */
package com.zendeno.frontend.settings2;

import com.welneria.framework.gui.RadioSelector;
import com.welneria.framework.gui.SwingStyles;
import com.zendeno.config.views.DifferenceConfig;
import com.zendeno.config.views.diff.DifferenceSorting;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class DifferenceSettingsPanel extends JPanel {

    private RadioSelector<DifferenceSorting> differenceBox = new RadioSelector<DifferenceSorting>(DifferenceSorting.values());
    private JCheckBox showZeroBox = new JCheckBox("Show zero difference values");

    public DifferenceSettingsPanel(String title) {
        SwingStyles.setTitledBorder(this, title);

        // A single wrapping column gives each radio button and the check box a row of its own. The
        // check box's "newline unrel" adds a wider gap above it.
        setLayout(new MigLayout("insets 0, wrap", "[]"));
        differenceBox.addTo(this);
        add(showZeroBox, "newline unrel");
    }

    public void load(DifferenceConfig settings) {
        differenceBox.setSelectedValue(settings.getDifferenceSorting());
        showZeroBox.setSelected(settings.isShowZeroValues());
    }

    public boolean isChanged(DifferenceConfig settings) {
        // True if either value differs. For example, the same sorting with the box ticked while
        // the config stores false gives true.
        return differenceBox.getSelectedValue() != settings.getDifferenceSorting() || showZeroBox.isSelected() != settings.isShowZeroValues();
    }

    public void save(DifferenceConfig settings) {
        settings.setDifferenceSorting(differenceBox.getSelectedValue());
        settings.setShowZeroValues(showZeroBox.isSelected());
    }

}
