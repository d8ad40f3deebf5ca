package com.zendeno.frontend.views.heapwalker.actions;

import com.welneria.framework.gui.BaseAction;
import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.heapwalker.SelectionActions;

import java.awt.event.ActionEvent;

import javax.swing.Action;

/**
 * Goes from the object set shown to the heap walker's overview of the whole heap, as a step of
 * its history that back undoes. The heap walker enables it away from the base set.
 */
public class InspectionAction extends BaseAction {

    private final SelectionActions selectionActions;

    public InspectionAction(SelectionActions selectionActions) {
        super("Heap Walker Overview", FrontendUi.loadImage("heap_walker_overview_16.png"));
        this.selectionActions = selectionActions;
        putValue(Action.SHORT_DESCRIPTION, "Go back to the overview of the whole heap");
        // Starts disabled and stays so until the heap walker enables it, away from the base set.
        setEnabled(false);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The overview is reached as a history step, so back returns to the set shown before.
        selectionActions.showOverview();
    }
}
