/*
 * Defines the action that marks the current selection as nodes of interest. The constructor passes
 * the marking controller to the shared mark-action base and fills in the Swing action's name,
 * tooltip, small and large icons and two-line toolbar caption. The action starts enabled and
 * reports itself as not global.
 */
package com.zendeno.frontend.marking.actions;

import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.ui.detail.actions.AbstractMarkAction;
import com.zendeno.frontend.views.monitors.marking.MarkingController;

import javax.swing.Action;
import javax.swing.Icon;

public class MarkNodesAction extends AbstractMarkAction
{
    /**
     * Both icons are loaded once per class, and every instance shares them.
     */
    private static final Icon smallMarkIcon = FrontendUi.loadImage("mark_16.png");
    private static final Icon largeMarkIcon = FrontendUi.loadImage("mark_24.png");

    public MarkNodesAction(MarkingController markingController)
    {
        super(markingController);
        this.putValue(Action.NAME, "Mark Nodes of Interest");
        this.putValue(Action.SHORT_DESCRIPTION, "Mark the currently selected nodes as nodes of interest");
        this.putValue(Action.SMALL_ICON, smallMarkIcon);
        this.putValue("largeIcon", largeMarkIcon);
        this.putValue("toolbarText", new String[] { "Mark Nodes", "Of Interest" });

        setEnabled(true);
    }

    @Override
    public boolean isGlobal()
    {
        return false;
    }
}
