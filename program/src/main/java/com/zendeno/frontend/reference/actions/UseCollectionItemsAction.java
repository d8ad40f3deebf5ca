/*
 * Runs the action the panel returns from getGcRootAction with a fresh event, then selects the
 * selection model's latest set in the heap walker view. Both steps happen while holding that
 * view's lock.
 */
package com.zendeno.frontend.reference.actions;

import com.welneria.framework.gui.BaseAction;
import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.heapwalker.HeapWalkerView;
import com.zendeno.frontend.references.AbstractReferencesPanel;

import java.awt.event.ActionEvent;

public class UseCollectionItemsAction extends BaseAction
{
    private AbstractReferencesPanel view;


    public UseCollectionItemsAction(AbstractReferencesPanel panel)
    {
        this.view = panel;
        putValue("Name", "Use Items in Selected Collection");
        putValue("SmallIcon", FrontendUi.emptyIcon);
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent)
    {
        HeapWalkerView heapWalkerView = this.view.getApplication();
        synchronized (heapWalkerView)
        {
            ActionEvent actionEvent2 = new ActionEvent(this, 0, null);
            // The fresh event has this action as source, id 0 and no command; the triggering event
            // is not passed on.
            this.view.getGcRootAction().actionPerformed(actionEvent2);

            // Read after the delegated action, so the set it left as latest is the one selected.
            heapWalkerView.selectSet(this.view.getSession().getSelectionModel().getLatestSet());
        }
    }
}
