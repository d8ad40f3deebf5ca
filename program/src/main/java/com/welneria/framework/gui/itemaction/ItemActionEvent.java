package com.welneria.framework.gui.itemaction;

import java.util.EventObject;

/** An action run on an item: its target and where in the view it was run (for a tree, the tree path). */
public class ItemActionEvent extends EventObject {
    private final ActionTarget target;
    /**
     * Untyped because its kind depends on the view. For a tree it is the tree path.
     */
    private final Object context;

    public ItemActionEvent(Object source, ActionTarget target, Object context) {
        super(source);
        this.target = target;
        this.context = context;
    }

    public ActionTarget getTarget() {
        return target;
    }

    public Object getContext() {
        return context;
    }
}
