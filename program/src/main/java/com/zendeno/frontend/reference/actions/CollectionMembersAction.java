/*
 * Selection action that builds a CollectionContentSelection from the session's base set id and the
 * first selected id, then applies it to the heap walker together with the result page. When
 * setIncludeKeys(true) was called, the user is first asked whether keys go into the data set. The
 * answer, not the flag, goes into the request and onto a CollectionMembersPage.
 */
package com.zendeno.frontend.reference.actions;

import com.welneria.framework.gui.DialogOption;
import com.zendeno.core.command.heap.selection.CollectionContentSelection;
import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.heapwalker.SelectionStep;
import com.zendeno.frontend.references.AbstractReferencesPanel;
import com.zendeno.frontend.heapwalker.references.ReferenceRow;
import com.zendeno.frontend.views.heapwalker.pages.CollectionMembersPage;
import com.zendeno.frontend.views.heapwalker.pages.SelectionPage;

import java.awt.event.ActionEvent;
import java.util.List;

public class CollectionMembersAction extends SelectionAction
{
    /**
     * Only decides whether the user is asked; false means keys are left out without any prompt.
     */
    private boolean includeKeys;

    public CollectionMembersAction(AbstractReferencesPanel panel)
    {
        super(panel);
    }

    public void setIncludeKeys(boolean includeKeys)
    {
        this.includeKeys = includeKeys;
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent)
    {
        // Runs SelectionAction's activation first (the panel's onActivated, then the base action),
        // before the request is built.
        super.actionPerformed(actionEvent);
        boolean includeKeys = false;
        if (this.includeKeys)
        {
            DialogOption answer = FrontendUi.askEnum(getHeapWalker(), "Confirm including keys", "Also include keys in the data set?", DialogOption.YES, DialogOption.NO, 3);

            // Any answer that is not affirmative, such as NO, leaves keys out.
            includeKeys = answer.isAffirmative();
        }
        // Uses only the first selected id. With no selected items, iterator().next() throws
        // NoSuchElementException.
        CollectionContentSelection selection = new CollectionContentSelection(getSession().getBaseSet().getObjectId(), getSelectedIds().iterator().next(), includeKeys, true);

        SelectionStep page = getResultPage();
        // getResultPage yields a GraphSelectionPage instead when the panel has no reference rows,
        // and that page gets no keys setting.
        if (page instanceof CollectionMembersPage)
        {
            ((CollectionMembersPage)page).setIncludeKeys(includeKeys);
        }

        getHeapWalker().applyObjectSetRequest(selection, page);
    }

    @Override
    protected SelectionPage createPage(List<ReferenceRow> list)
    {
        return new CollectionMembersPage(list, getSession(), getReferencesPanel().getTableModel());
    }

    @Override
    protected String getTitle()
    {
        return "Collection members";
    }
}
