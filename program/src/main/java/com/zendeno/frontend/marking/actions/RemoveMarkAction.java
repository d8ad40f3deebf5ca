/*
 * Defines the action that removes a mark. It shares the mark-action base with the marking action
 * but reports itself as a removal, uses an empty icon and a two-line toolbar caption, and starts
 * disabled, so other code must enable it before it can be used.
 */
package com.zendeno.frontend.marking.actions;

import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.ui.detail.actions.AbstractMarkAction;
import com.zendeno.frontend.views.monitors.marking.MarkingController;

import javax.swing.Action;

public class RemoveMarkAction extends AbstractMarkAction
{
    public RemoveMarkAction(MarkingController markingController)
    {
        super(markingController);
        this.putValue(Action.NAME, "Remove Mark");
        this.putValue(Action.SHORT_DESCRIPTION, "Remove mark");
        this.putValue(Action.SMALL_ICON, FrontendUi.emptyIcon);
        this.putValue("toolbarText", new String[] { "Remove", "Mark" });
        setEnabled(false);
    }

    @Override
    public boolean isRemoval()
    {
        return true;
    }

    @Override
    public boolean isGlobal()
    {
        return false;
    }
}
