/*
 * Swing action that runs the class-loader grouping inspection on the heap walker context's current
 * set. Its name, tooltip and icon are set once in the constructor, and the icon is loaded once for
 * all instances.
 */
package com.zendeno.frontend.heapwalker.inspection.action;

import com.welneria.framework.gui.BaseAction;
import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.views.heapwalker.sets.HeapWalker;
import com.zendeno.frontend.heapwalker.inspection.model.InspectionType;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.Icon;

public class GroupByClassLoadersAction extends BaseAction {
    private static final Icon classIcon = FrontendUi.loadImage("probe_classes_16.png");

    private HeapWalker heapWalker;

    public GroupByClassLoadersAction(HeapWalker heapWalker) {
        this.heapWalker = heapWalker;

        putValue(Action.NAME, "Group By Class Loaders");
        // The tooltip builds the inspection's name from InspectionType.toString, so it always
        // shows the same label as the inspection itself.
        putValue(Action.SHORT_DESCRIPTION, "<html>Group the instances in the current object set by their class loaders.<br>" +
                "Note: This is equivalent to invoking the \"" + InspectionType.CLASS_LOADER_GROUPING.toString() + "\" inspection.");
        putValue(Action.SMALL_ICON, classIcon);
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        // Ignores the table selection and works on the whole current set through the context's
        // inspections.
        heapWalker.getContext().getInspections().calculate(InspectionType.CLASS_LOADER_GROUPING, heapWalker.getContext().getCurrentSet());
    }
}
