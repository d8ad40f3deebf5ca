/*
 * Selection action base that carries two item sets. The primary set is stored as the ordinary
 * selected items and the secondary set in its own field, and both are turned into object id lists
 * only when asked for.
 */
package com.zendeno.frontend.reference.actions;

import com.zendeno.core.model.HeapObject;
import com.zendeno.frontend.references.AbstractReferencesPanel;

import java.util.Collection;

public abstract class PairSelectionAction extends SelectionAction
{
    /**
     * The second set given to setItems. It is null until then, and getSecondaryIds turns null into
     * an empty list through toIds.
     */
    private Collection<HeapObject> secondaryItems;

    protected PairSelectionAction(AbstractReferencesPanel panel)
    {
        super(panel);
    }

    public void setItems(Collection<HeapObject> collection, Collection<HeapObject> collection2)
    {
        this.secondaryItems = collection2;
        super.setSelectedItems(collection);
    }

    /** The ids of the first item set (getSelectedIds). */
    protected Collection<Long> getPrimaryIds()
    {
        return getSelectedIds();
    }

    protected Collection<Long> getSecondaryIds()
    {
        return toIds(this.secondaryItems);
    }
}
