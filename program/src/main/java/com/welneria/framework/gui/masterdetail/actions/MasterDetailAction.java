package com.welneria.framework.gui.masterdetail.actions;

import com.welneria.framework.gui.actions.base.TargetAction;

/** An action on a master/detail panel (its selected entry), created for the panel. */
public abstract class MasterDetailAction<T> extends TargetAction<T> {
    /**
     * Hands the panel's target to TargetAction's constructor.
     */
    protected MasterDetailAction(T target) {
        super(target);
    }
}
