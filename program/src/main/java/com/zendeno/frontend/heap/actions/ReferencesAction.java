/*
 * Selection-aware action that shows incoming and outgoing references of the current object set. A
 * reference direction stored beforehand is pushed into the references view before the base class
 * shows it, and is then dropped.
 */
package com.zendeno.frontend.heap.actions;

import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.heap.walker.ViewContext;
import com.zendeno.frontend.views.heapwalker.panels.WalkerPanel;
import com.zendeno.frontend.references.ReferenceDirection;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.Icon;

public class ReferencesAction extends SelectionAwareAction {
    private static final Icon ICON = FrontendUi.loadImage("heap_references_16.png");

    /**
     * One-shot direction, set by setReferenceTarget or applyTo, consumed and cleared by the next
     * actionPerformed.
     */
    private ReferenceDirection referenceTarget;

    public ReferencesAction(WalkerPanel panel) {
        super(panel, "references");

        putValue(Action.NAME, "References");
        putValue(Action.SHORT_DESCRIPTION, "Show all incoming and outgoing references for all objects " +
                "in the current object set.");
        putValue(Action.SMALL_ICON, ICON);
    }

    public void setReferenceTarget(ReferenceDirection target) {
        referenceTarget = target;
    }


    public void applyTo(ViewContext context) {
        super.applyTo(context);
        // Overwrites any direction set earlier, including with null when the context carries none.
        referenceTarget = context.getReferenceDirection();
    }

    public void actionPerformed(ActionEvent e) {
        // Applied before super.actionPerformed, so the references view already has the direction
        // when the panel shows it.
        if (referenceTarget != null) {
            getPanel().getReferencesView().setReferenceDirection(referenceTarget);
            referenceTarget = null;
        }
        super.actionPerformed(e);
    }
}
