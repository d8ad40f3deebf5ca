/*
 * Draws each CustomProbe in a list as a two-row cell, with a shared probe icon on the left, the
 * probe name in bold and the description or a placeholder below it. One panel is reused for every
 * row. Each call to getListCellRendererComponent resets the texts, the opacity and the colors, and
 * the color hooks pass the row colors on to the added labels.
 */
package com.zendeno.frontend.probes;

import com.welneria.framework.gui.list.ListCellRendererPanel;
import com.welneria.framework.gui.list.RendererLabel;
import com.welneria.framework.gui.HintLabel;
import com.zendeno.frontend.FrontendUi;
import com.zendeno.session.probe.CustomProbe;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JList;

import net.miginfocom.swing.MigLayout;

/**
 * Cell renderer for the custom probe list.
 */

public class ProbeSetCellRenderer extends ListCellRendererPanel {
    /**
     * Loaded once and shared by every row.
     */
    private static final Icon probeIcon = FrontendUi.loadImage("probes_32.png");

    /**
     * Shows only the icon, and the name text goes to the label returned by getTitleLabel.
     */
    private JLabel titleLabel;
    private HintLabel descriptionLabel;

    public ProbeSetCellRenderer() {
        titleLabel = new JLabel();

        RendererLabel title = getTitleLabel();
        title.setFont(title.getFont().deriveFont(Font.BOLD));
        title.setBackground(Color.WHITE);

        descriptionLabel = new HintLabel();
        descriptionLabel.setBackground(Color.WHITE);

        // The icon label spans both rows; the name and description fill the right column.
        setLayout(new MigLayout("fillx, insets 4", "[]8[grow, fill]", "[]6[]"));
        add(titleLabel, "spany 2");
        add(title, "wrap");
        add(descriptionLabel);
    }

    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        // Only opaque when selected, so unselected rows show the list background.
        setOpaque(isSelected);
        // The list must hold CustomProbe values, or this cast throws ClassCastException.
        CustomProbe probe = (CustomProbe) value;
        getTitleLabel().setText(probe.getName());
        updateColors(list, index);
        // The description must not be null, because length() is called on it.
        String description = probe.getDescription();
        // An empty description shows a placeholder so the row keeps its height.
        descriptionLabel.setText(description.length() > 0 ? description : "[No description set]");
        titleLabel.setIcon(probeIcon);

        return this;
    }

    @Override
    protected void applyForeground(Color fgColor) {
        super.applyForeground(fgColor);
        // The added labels follow the row colors, so they do not keep the white background set in
        // the constructor.
        descriptionLabel.setForeground(fgColor);
    }

    @Override
    protected void applyBackground(Color bgColor) {
        super.applyBackground(bgColor);
        titleLabel.setBackground(bgColor);
        descriptionLabel.setBackground(bgColor);
    }

}
