package com.zendeno.frontend.heap.dump.options.references;

import java.util.EnumMap;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * The heap dump options' choice of the references whose referents are retained: one check box for
 * each kind, in the analysis' defaults. Enabling or disabling the panel (it follows the full GC
 * option) does the same to its check boxes.
 */
public class ReferenceTypePanel extends JPanel {

    /**
     * The map holds a box for every constant, and EnumMap iterates in declaration order.
     */
    private final Map<ReferenceType, JCheckBox> checkBoxes = new EnumMap<>(ReferenceType.class);

    public ReferenceTypePanel() {
        super(new MigLayout("insets 0, wrap", "[]"));
        setOpaque(false);
        for (ReferenceType type : ReferenceType.values()) {
            // Each box starts at its kind's default.
            JCheckBox checkBox = new JCheckBox("Retain objects held by " + type + " references", type.isRetainedByDefault());
            checkBox.setOpaque(false);
            checkBoxes.put(type, checkBox);
            add(checkBox);
        }
    }

    /** Whether the referents of this kind of references are to be retained. */
    public boolean isSelected(ReferenceType type) {
        return checkBoxes.get(type).isSelected();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // JPanel.setEnabled does not reach its children, so each box is enabled or disabled here.
        for (JCheckBox checkBox : checkBoxes.values()) {
            checkBox.setEnabled(enabled);
        }
    }
}
