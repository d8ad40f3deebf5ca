/*
 * Runs the panel's instance action with a fresh event, then selects the selection model's latest
 * set in the heap walker view; both steps happen while holding that view's lock.
 */
package com.zendeno.frontend.reference.actions;

import com.welneria.framework.gui.BaseAction;
import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.heapwalker.HeapWalkerView;
import com.zendeno.frontend.references.AbstractReferencesPanel;

import java.awt.event.ActionEvent;

public class UseClassLoaderInstancesAction extends BaseAction
{
    private AbstractReferencesPanel view;


    public UseClassLoaderInstancesAction(AbstractReferencesPanel panel)
    {
        this.view = panel;
        putValue("Name", "Use Loaded Instances By Selected Class Loader");
        putValue("SmallIcon", FrontendUi.emptyIcon);
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent)
    {
        HeapWalkerView heapWalkerView = this.view.getApplication();
        // The same object the panel returns from getApplication, so this lock keeps out other code
        // synchronized on that view.
        synchronized (heapWalkerView)
        {
            ActionEvent actionEvent2 = new ActionEvent(this, 0, null);
            this.view.getInstanceAction().actionPerformed(actionEvent2);

            // Read after the instance action has run, so the set it left as latest is the one
            // selected.
            heapWalkerView.selectSet(this.view.getSession().getSelectionModel().getLatestSet());
        }
    }
}
