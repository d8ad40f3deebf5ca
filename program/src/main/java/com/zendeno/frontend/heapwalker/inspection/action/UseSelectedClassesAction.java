/*
 * Switches the heap walker to the context's selected set and arms class-id mode on the calculate
 * action, so the next calculation sends the selected groups' ids as class ids.
 */
package com.zendeno.frontend.heapwalker.inspection.action;

import com.welneria.framework.gui.BaseAction;
import com.zendeno.frontend.views.heapwalker.sets.HeapWalker;

import java.awt.event.ActionEvent;

import javax.swing.Action;

public class UseSelectedClassesAction extends BaseAction {
    private HeapWalker heapWalker;

    public UseSelectedClassesAction(HeapWalker heapWalker) {
        this.heapWalker = heapWalker;

        putValue(Action.NAME, "Use Selected java.lang.Class Objects");
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        heapWalker.selectSet(heapWalker.getContext().getSelectedSet());
        // The mode lasts for one calculation only, because CalculateInspectionAction clears it
        // after submitting; updateState is called after the flag is set.
        heapWalker.getCalculateAction().setClassIdMode(true);
        heapWalker.updateState();
    }
}
