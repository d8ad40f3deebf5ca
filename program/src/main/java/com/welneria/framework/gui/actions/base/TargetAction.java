package com.welneria.framework.gui.actions.base;

import com.welneria.framework.gui.BaseAction;

/** An action on a target (a panel, a list of commands) that it is created for. */
public abstract class TargetAction<T> extends BaseAction {
    private final T target;

    protected TargetAction(T target) {
        this.target = target;
    }

    public T getTarget() {
        return target;
    }

    /**
     * The same object as getTarget, under a second name.
     */
    public T getPanel() {
        return target;
    }
}
