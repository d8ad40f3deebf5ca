package com.zendeno.frontend.probetracker;

import com.jidesoft.swing.StyledLabel;
import com.jidesoft.swing.StyledLabelBuilder;
import com.welneria.framework.gui.TypedComboBox;
import com.zendeno.agent.probe.structures.TrackingInfo;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * Shows a tracked element in the tracker's drop-down list as the view describes it
 * ({@link ProbeTrackerView#describeTracking}: the kind of tracking in bold, then the elements); an
 * empty list says that nothing is tracked yet.
 */
public class TrackingInfoRenderer extends StyledLabel implements ListCellRenderer<TrackingInfo> {
    private final ProbeTrackerView view;
    private final TypedComboBox<TrackingInfo> combo;

    public TrackingInfoRenderer(ProbeTrackerView view, TypedComboBox<TrackingInfo> combo) {
        this.view = view;
        this.combo = combo;
        setOpaque(true);
        setBorder(BorderFactory.createEmptyBorder(1, 3, 1, 3));
    }

    @Override
    public Component getListCellRendererComponent(JList<? extends TrackingInfo> list, TrackingInfo value, int index,
                                                  boolean isSelected, boolean cellHasFocus) {
        // One label renders every cell, so the styles of the previous cell are removed first.
        clearStyleRanges();
        if (value == null) {
            // The placeholder shows only when the combo has no items; a null value among items
            // renders blank.
            setText(combo.getItemCount() == 0 ? "[no tracked elements]" : "");
        } else {
            StyledLabelBuilder.setStyledText(this, view.describeTracking(value));
        }
        setFont(list.getFont());
        setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
        setForeground(isSelected ? list.getSelectionForeground() : list.getForeground());
        // Follows the combo rather than the list, so a disabled combo shows its selected item
        // disabled.
        setEnabled(combo.isEnabled());
        return this;
    }
}
