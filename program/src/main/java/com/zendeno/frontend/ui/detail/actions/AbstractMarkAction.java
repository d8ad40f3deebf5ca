package com.zendeno.frontend.ui.detail.actions;

import com.welneria.framework.gui.BaseAction;
import com.zendeno.frontend.views.monitors.marking.MarkingController;

import java.awt.event.ActionEvent;

/**
 * An action that marks nodes of interest in a {@link MarkingController}, or removes marks
 * ({@link #isRemoval}); a global action concerns all nodes, the others the selected ones.
 */
@SuppressWarnings("serial")
public abstract class AbstractMarkAction extends BaseAction {
    private final MarkingController markingController;

    protected AbstractMarkAction(MarkingController markingController) {
        this.markingController = markingController;
    }

    public MarkingController getMarkingController() {
        return markingController;
    }

    /** Whether the action removes marks instead of setting them. */
    public boolean isRemoval() {
        return false;
    }

    /** Whether the action concerns all nodes rather than the selected ones. */
    public abstract boolean isGlobal();

    @Override
    public void actionPerformed(ActionEvent e) {
        // A removal action passes false, so the controller clears marks; isGlobal picks all nodes
        // over the selected ones.
        markingController.setMarked(!isRemoval(), isGlobal());
    }
}
