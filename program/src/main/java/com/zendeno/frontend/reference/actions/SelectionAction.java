/*
 * Base of the reference panel actions that turn selected heap objects into a request for a new
 * object set. It keeps the owning references panel and the current selection, which callers set
 * before the action runs. Subclasses build a request from the selected ids and hand it to the heap
 * walker with the page from getResultPage; that page comes from their createPage when the panel
 * has reference rows. Enabling or disabling the action also switches the session's actions, and
 * each run first activates the panel.
 */
package com.zendeno.frontend.reference.actions;

import com.zendeno.core.model.HeapObject;
import com.zendeno.frontend.heapwalker.SelectionStep;
import com.zendeno.frontend.heapwalker.HeapWalkerView;
import com.zendeno.frontend.heapwalker.actions.BaseHeapWalkerAction;
import com.zendeno.frontend.references.AbstractReferencesPanel;
import com.zendeno.frontend.references.TreePathSelection;
import com.zendeno.frontend.heapwalker.references.ReferenceRow;
import com.zendeno.frontend.views.heapwalker.pages.GraphSelectionPage;
import com.zendeno.frontend.views.heapwalker.pages.SelectionPage;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public abstract class SelectionAction extends BaseHeapWalkerAction
{
    private AbstractReferencesPanel view;
    /**
     * Set by setSelectedItems or setSelectedItem and read back as-is. It may be null, which toIds
     * maps to an empty list.
     */
    private Collection<HeapObject> selectedItems;

    protected SelectionAction(AbstractReferencesPanel panel)
    {
        // The base action is bound to the panel's session, and getHeapWalker returns that same
        // session as the HeapWalkerView.
        super(panel.getSession());
        this.view = panel;
    }

    protected abstract SelectionPage createPage(List<ReferenceRow> references);

    protected abstract String getTitle();

    /** The step of a selection of tree paths; by default the step of the panel's rows. */
    protected SelectionPage createRequest(List<TreePathSelection> selection)
    {
        return createPage(Collections.<ReferenceRow>emptyList());
    }

    /** The heap walker the selection steps go to (as {@link #getSession()}). */
    protected HeapWalkerView getHeapWalker()
    {
        return getSession();
    }

    protected AbstractReferencesPanel getReferencesPanel()
    {
        return this.view;
    }

    /** The references panel (getReferencesPanel), as the instance selections name it. */
    protected AbstractReferencesPanel getPanel()
    {
        return this.view;
    }

    @Override
    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);
        // Mirrors every enable change onto the session, so disabling any one selection action also
        // calls setActionsEnabled(false) there.
        this.view.getSession().setActionsEnabled(enabled);
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent)
    {
        // Activates the panel before the base action runs; subclasses call this before they build
        // their request.
        this.view.onActivated();

        super.actionPerformed(actionEvent);
    }

    public void setSelectedItem(HeapObject item)
    {
        // Wraps the item in an immutable one-element list, so that selection cannot be added to
        // afterwards.
        setSelectedItems((Collection) Collections.singletonList(item));
    }

    public void setSelectedItems(Collection<HeapObject> collection)
    {
        this.selectedItems = collection;
    }

    protected Collection<HeapObject> getSelectedItems()
    {
        return this.selectedItems;
    }

    protected SelectionStep getResultPage()
    {
        // Non-null rows, even an empty list, go to the subclass page; only null falls back to a
        // graph selection page tied to the session.
        List<ReferenceRow> references = this.view.getReferences();
        if (references != null)
        {
            return createPage(references);
        }
        else
        {
            SelectionStep page = new GraphSelectionPage("Selection in reference graph", getSession());
            return page;
        }
    }

    /** The step of the selection (getResultPage), as the instance selections name it. */
    protected SelectionStep getSelection()
    {
        return getResultPage();
    }

    protected Collection<Long> getSelectedIds()
    {
        return toIds(this.selectedItems);
    }

    protected Collection<Long> toIds(Collection<HeapObject> collection)
    {
        // Keeps the collection's order and any duplicates. A null collection gives an empty list,
        // never null.
        List<Long> ids = new ArrayList();
        if (collection != null)
        {
            for (HeapObject item : collection)
            {
                ids.add(Long.valueOf(item.getObjectId()));
            }
        }
        return ids;
    }
}
