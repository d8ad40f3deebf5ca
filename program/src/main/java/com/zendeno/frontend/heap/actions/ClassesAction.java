/*
 * Action that shows all classes in the current object set, using the base notice key and the empty
 * disabled value.
 */
package com.zendeno.frontend.heap.actions;

import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.views.heapwalker.panels.WalkerPanel;

import javax.swing.Action;
import javax.swing.Icon;

public class ClassesAction extends ObjectSetAction {
    private static final Icon ICON = FrontendUi.loadImage("heap_classes_16.png");

    public ClassesAction(WalkerPanel panel) {
        // "classes" becomes the button text and, through getNoticeKey, the view key that is passed
        // to panel.showView.
        super(panel, "classes");

        putValue(Action.NAME, "Classes");
        putValue(Action.SHORT_DESCRIPTION, "Show all classes comprising the current object set with the number of allocated objects.");
        putValue(Action.SMALL_ICON, ICON);
    }
}
