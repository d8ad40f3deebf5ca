/*
 * Renders trigger list cells. A null entry shows the text "[No triggers]" with its own icon, and
 * any other value shows with the trigger icon.
 */
package com.zendeno.frontend.settings;

import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.settings.TriggerIcons;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JList;

public class TriggerListCellRenderer extends DefaultListCellRenderer {

    private static final Icon NO_TRIGGERS_ICON = FrontendUi.loadImage("no_triggers_16.png");

    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        Icon icon;
        if (value == null) {
            value = "[No triggers]";
            icon = NO_TRIGGERS_ICON;
        } else {
            icon = TriggerIcons.TRIGGER_ICON;
        }
        super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        // Set after the superclass call, which resets the icon for values that are not icons.
        setIcon(icon);
        return this;
    }
}
