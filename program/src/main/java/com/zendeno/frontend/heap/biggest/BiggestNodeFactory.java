package com.zendeno.frontend.heap.biggest;

import com.welneria.framework.gui.ProgressDialog;
import com.zendeno.core.command.response.BiggestObjectsResult;
import com.zendeno.core.comm.event.ProfilerMessage;
import com.zendeno.core.model.HeapObject;
import com.zendeno.core.model.HeapReference;
import com.zendeno.core.model.ObjectRef;
import com.zendeno.core.model.ReferenceGroup;
import com.zendeno.core.objects.ObjectInfo;
import com.zendeno.core.objects.ObjectKind;
import com.zendeno.frontend.heapwalker.references.ReferenceRow;
import com.zendeno.frontend.heapwalker.references.ReferenceTableModel;
import com.zendeno.frontend.references.AbstractReferencesPanel;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
/**
 * The references panel of the biggest objects view, which loads the nodes' children: the biggest
 * objects' summary the analysis answers goes to the view, and the objects an expanded node
 * references (all, or those of the given ids) are cached in the view with their class and size
 * before the view adds them as nodes. A node's object is one answered so far, else the analysis is
 * asked for it by its id.
 */
public class BiggestNodeFactory extends AbstractReferencesPanel {

    private final BiggestObjectsView view;
    /**
     * Objects by id, guarded by the map's own lock. The shown code adds entries but never removes
     * them.
     */
    private final Map<Long, HeapObject> objects = new HashMap<Long, HeapObject>();
    private int referenceLimit = 100;

    public BiggestNodeFactory(BiggestObjectsView view) {
        super(view.getHeapWalkerBase(), view);
        this.view = view;
        // Registering here is what routes BiggestObjectsResult messages to onReferenceResponse.
        view.getHeapWalkerBase().getController().addMessageListener(BiggestObjectsResult.class, this);
    }

    /** Loads all objects that the object references. */
    public void loadObject(ObjectRef objectRef) {
        HeapObject object = getObject(objectRef);
        if (object != null) {
            // Offset 0 with the largest limit asks for every referenced object.
            loadOutgoing(object, 0, Integer.MAX_VALUE);
        }
    }

    /**
     * Loads the objects of the given ids that the object references, from the offset on; a limit
     * of 0 loads them all.
     */
    public void loadRetained(ObjectRef objectRef, Set<Long> ids, int offset, int limit) {
        HeapObject object = getObject(objectRef);
        if (object != null) {
            // Passing MAX_VALUE - offset keeps offset + limit within int range. With offset 100
            // the limit becomes 2147483547, and the sum is exactly Integer.MAX_VALUE.
            loadReferencesWithFilter(object, ids, offset, limit == 0 ? Integer.MAX_VALUE - offset : limit);
        }
    }

    /** The object of the reference: one answered before, else asked of the analysis. */
    private HeapObject getObject(ObjectRef objectRef) {
        // The lookup and the request share one lock, so one id is asked of the analysis only once
        // at a time. Other callers wait while the request runs.
        synchronized (objects) {
            HeapObject object = objects.get(objectRef.getId());
            if (object == null) {
                object = getSession().getController().requestSingleHeapItem(objectRef.getId());
                // A null answer is not kept, so the next call for that id asks again.
                remember(object);
            }
            return object;
        }
    }

    private void remember(HeapObject object) {
        if (object != null) {
            synchronized (objects) {
                objects.put(object.getId(), object);
            }
        }
    }

    /** The biggest objects' summary goes to the view; references go to the base. */
    @Override
    public void onReferenceResponse(ProfilerMessage event) {
        if (event.getData() instanceof BiggestObjectsResult) {
            BiggestObjectsResult result = (BiggestObjectsResult) event.getData();
            // A result without a summary leaves the view's summary as it was.
            if (result.getSummary() != null) {
                view.setSummary(result.getSummary());
            }
        } else {
            super.onReferenceResponse(event);
        }
    }

    /** A referenced object: kept with its class and size for the node the view adds. */
    @Override
    protected void showReference(HeapReference reference, HeapObject item) {
        HeapObject target = reference.getItem();
        // References without a target object add nothing.
        if (target != null) {
            // The target is kept before the view caches it, so a later load by its ObjectRef finds
            // it without asking the analysis.
            remember(target);
            // Only the class name and size are taken from the target, so the kind is always
            // UNKNOWN.
            view.cacheObjectInfo(new ObjectInfo(target.getClassName(), ObjectKind.UNKNOWN, target.getSize()),
                    new ObjectRef(target.getId()));
        }
    }

    @Override
    protected void showReferences(Collection<HeapReference> references, HeapObject item) {
        for (HeapReference reference : references) {
            showReference(reference, item);
        }
    }

    /** The biggest objects have no path to a GC root of their own ({@link #isOutgoingSupported()}). */
    @Override
    protected void showObjectReferences(ReferenceGroup path, HeapObject item) {
    }

    @Override
    protected void showDialog(ProgressDialog dialog) {
        dialog.setVisible(true);
    }

    /** A tree has no table rows. */
    @Override
    public List<ReferenceRow> getReferences() {
        return Collections.emptyList();
    }

    @Override
    public ReferenceTableModel getTableModel() {
        return null;
    }

    @Override
    protected boolean isDefaultSelected() {
        return false;
    }

    @Override
    public void setDisplayed(boolean displayed) {
        view.setVisible(displayed);
    }

    @Override
    protected boolean isOutgoingEnabled() {
        return true;
    }

    @Override
    protected boolean isIncomingEnabled() {
        return false;
    }

    @Override
    protected int getReferenceLimit() {
        return referenceLimit;
    }

    @Override
    protected void setReferenceLimit(int limit) {
        referenceLimit = limit;
    }

    /** The object ids shown or not: the tree is drawn again. */
    @Override
    protected void refresh() {
        // Only repaints. No object is loaded again.
        view.getTreeComponent().repaint();
    }
}
