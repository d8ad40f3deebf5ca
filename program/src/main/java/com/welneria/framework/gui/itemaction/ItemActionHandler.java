package com.welneria.framework.gui.itemaction;

/** Runs the actions on the items of a view. */
public interface ItemActionHandler {
    /**
     * The event's target is the item; its context tells where in the view the action was run.
     */
    void onItemAction(ItemActionEvent event);
}
