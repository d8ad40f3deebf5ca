package com.zendeno.frontend.views.cpu.methodstats.actions;

import com.welneria.framework.gui.BaseAction;
import com.zendeno.frontend.views.cpu.methodstats.DistributionView;

import java.awt.event.ActionEvent;

import javax.swing.ButtonModel;
import javax.swing.JToggleButton;

/**
 * Switches the distribution graph of the method statistics on and off. The check box items that
 * show it share its button model, so they all show the state that the view sets.
 */
@SuppressWarnings("serial")
public class ToggleDistributionAction extends BaseAction {
    private final DistributionView view;
    /**
     * Shared with the check box items. It holds the selected state, so actionPerformed reads the
     * model rather than the event.
     */
    private final ButtonModel buttonModel = new JToggleButton.ToggleButtonModel();

    public ToggleDistributionAction(DistributionView view) {
        super("Show Distribution");
        this.view = view;
        putValue(SHORT_DESCRIPTION, "Show the distribution of the call durations of the selected method");
    }

    /**
     * Check box items have to be given this model, or they fall out of step with the view.
     */
    public ButtonModel getButtonModel() {
        return buttonModel;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The check box has changed the shared model already; the view follows it.
        view.setDistributionEnabled(buttonModel.isSelected());
    }
}
