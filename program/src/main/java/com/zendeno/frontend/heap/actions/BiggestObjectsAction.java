/*
 * Sets up the biggest-objects action, which opens the current object set under the name
 * "biggestObjects", and uses a retained-size notice key while the walker view cannot refresh.
 */
package com.zendeno.frontend.heap.actions;

import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.views.heapwalker.panels.WalkerPanel;

import javax.swing.Action;
import javax.swing.Icon;

public class BiggestObjectsAction extends ObjectSetAction {
    private static final Icon ICON = FrontendUi.loadImage("heap_biggest_objects_16.png");

    public BiggestObjectsAction(WalkerPanel panel) {
        // This name also becomes the button text and the prefix of the notice key.
        super(panel, "biggestObjects");

        this.putValue(Action.NAME, "Biggest Objects");
        this.putValue(Action.SHORT_DESCRIPTION, "Show the objects with the the biggest retained size in the current object.");
        this.putValue(Action.SMALL_ICON, ICON);
    }

    /**
     * When the walker view cannot refresh, the retained-size notice key replaces the plain name.
     */
    protected String getNoticeKey() {
        // For example, when refresh is unavailable this yields "biggestObjectsretainedSizeNotice",
        // and otherwise just "biggestObjects".
        return getPanel().getWalkerView().canRefresh() ? super.getNoticeKey() : getName() + "retainedSizeNotice";
    }
}
