package com.zendeno.frontend.reference.actions;

import com.welneria.framework.gui.BaseAction;
import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.references.AbstractReferencesPanel;

import java.awt.event.ActionEvent;

/**
 * Runs the action the panel returns from getRootAction with a fresh event, then selects the
 * selection model's latest set in the application, all while holding the application's lock.
 */
public class UseRetainedObjectsAction extends BaseAction
{
    private AbstractReferencesPanel view;


    public UseRetainedObjectsAction(AbstractReferencesPanel panel)
    {
        this.view = panel;
        putValue("Name", "Use Retained Objects");
        putValue("SmallIcon", FrontendUi.emptyIcon);
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent)
    {
        synchronized (this.view.getApplication())
        {
            ActionEvent actionEvent2 = new ActionEvent(this, 0, null);
            this.view.getRootAction().actionPerformed(actionEvent2);

            // Read after getRootAction's action has run, so the set it left as latest is the one
            // selected.
            this.view.getApplication().selectSet(this.view.getSession().getSelectionModel().getLatestSet());
        }
    }
}
