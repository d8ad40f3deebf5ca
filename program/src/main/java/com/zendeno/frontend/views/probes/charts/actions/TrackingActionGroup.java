package com.zendeno.frontend.views.probes.charts.actions;

import com.welneria.framework.gui.DropDownAction;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JMenu;

/**
 * The tracking charts a view offers (e.g. the times and the counts of the selected hot spots),
 * under one button whose menu lists them. Disabling the group disables its button and its charts.
 */
public class TrackingActionGroup extends DropDownAction {

    private final List<Action> actions;
    private JButton button;

    public TrackingActionGroup(List<? extends Action> actions, String label) {
        // A copy, so later changes to the caller's list alter neither the menu nor what setEnabled
        // reaches.
        this.actions = new ArrayList<>(actions);
        // The label names what is tracked, e.g. "hot spots".
        putValue(NAME, "Track " + label);
        putValue(SHORT_DESCRIPTION, "Add a tracking chart for the selected " + label);
    }

    @Override
    protected void fillMenu(JMenu menu) {
        for (Action action : actions) {
            menu.add(action);
        }
    }

    /** The tool bar button that opens the menu of the charts. */
    public JButton getButton() {
        if (button == null) {
            // Made once; every later call returns this same button.
            button = createButton(true);
        }
        return button;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // The group is switched first, then each chart. Enabling the group also enables charts
        // that were disabled on their own.
        super.setEnabled(enabled);
        for (Action action : actions) {
            action.setEnabled(enabled);
        }
    }
}
