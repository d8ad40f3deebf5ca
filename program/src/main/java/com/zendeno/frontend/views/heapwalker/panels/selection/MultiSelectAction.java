package com.zendeno.frontend.views.heapwalker.panels.selection;

import com.zendeno.frontend.heap.actions.ObjectSetAction;
import com.zendeno.frontend.views.heapwalker.panels.WalkerPanel;

/**
 * An action that opens a new set of several objects chosen in a view. In a live snapshot the heap
 * walker does not reuse it for the next set but the panel's default select action.
 */
public abstract class MultiSelectAction extends ObjectSetAction {

    /**
     * Subclasses pass the walker panel and the action's name unchanged to ObjectSetAction.
     */
    protected MultiSelectAction(WalkerPanel panel, String name) {
        super(panel, name);
    }
}
