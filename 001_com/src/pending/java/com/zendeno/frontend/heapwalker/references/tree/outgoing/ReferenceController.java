package com.zendeno.frontend.heapwalker.references.tree.outgoing;

import com.welneria.framework.gui.ProgressDialog;
import com.zendeno.core.model.ClassDescriptor;
import com.zendeno.core.model.HeapObject;
import com.zendeno.core.model.HeapReference;
import com.zendeno.core.model.ReferenceInfo;
import com.zendeno.frontend.heapwalker.references.ReferenceRow;
import com.zendeno.frontend.heapwalker.references.ReferenceTableModel;
import com.zendeno.frontend.references.AbstractReferencesPanel;
import com.zendeno.frontend.references.ReferenceViewKind;
import com.zendeno.session.settings.ReferenceViewSettings;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.SwingUtilities;

/**
 * The references panel of a reference tree: it loads the references of the tree's objects in one
 * direction and hands the answers to the tree, each reference as a node below the object it was
 * loaded for. The subclass tells the direction, whether the GC root option applies, and how many
 * references an object has ({@link #countFor}); the counts are kept until {@link #resetCache()}.
 * The path to a GC root ({@code showObjectReferences}) is left to the subclass: the analysis answers
 * it as a group of object ids, and the tree takes a path as a {@code ReferenceTree}.
 */
public abstract class ReferenceController extends AbstractReferencesPanel {

    private final ReferenceTreePanel view;
    private final Map<HeapObject, Integer> counts = new HashMap<HeapObject, Integer>();

    protected ReferenceController(ReferenceTreePanel view) {
        super(view.getObjectSetPanel(), view);
        this.view = view;
    }

    /** The number of references the object has in the tree's direction. */
    public abstract int countFor(HeapObject object);

    protected abstract boolean isOutgoing();

    protected abstract boolean isIncoming();

    /** Whether the path to a GC root can be asked for. */
    protected abstract boolean supportsGcPath();

    public abstract ReferenceViewKind getViewKind();

    public ReferenceTreePanel getView() {
        return view;
    }

    /** The object's reference count, counted once until the cache is reset. */
    public int getCount(HeapObject object) {
        synchronized (counts) {
            Integer count = counts.get(object);
            if (count == null) {
                count = countFor(object);
                counts.put(object, count);
            }
            return count;
        }
    }

    public void resetCache() {
        synchronized (counts) {
            counts.clear();
        }
    }

    /** Loads limit references of the object, from the offset on. */
    public void loadPage(HeapObject object, int limit, int offset) {
        loadReferences(object, offset, limit);
    }

    /**
     * Loads all references of the selected object; above the reference limit the user picks how
     * many, or cancels.
     */
    public void loadSelectedObject(HeapObject object) {
        int limit = isOutgoing() ? checkOutgoingLimit(object) : checkIncomingLimit(object);
        if (limit < 0) {
            return;
        }
        loadReferences(object, 0, limit == 0 ? getCount(object) : limit);
    }

    public Action getDefaultAction() {
        return getReferenceAction();
    }

    public ReferenceViewSettings getSettings() {
        return view.getReferenceSettings();
    }

    @Override
    protected boolean isOutgoingEnabled() {
        return isOutgoing();
    }

    @Override
    protected boolean isIncomingEnabled() {
        return isIncoming();
    }

    @Override
    protected boolean isOutgoingSupported() {
        return supportsGcPath();
    }

    @Override
    protected boolean isDefaultSelected() {
        return getSettings().isShowObjectIds();
    }

    @Override
    protected int getReferenceLimit() {
        return getSettings().getReferenceWarningThreshold();
    }

    @Override
    protected void setReferenceLimit(int limit) {
        getSettings().setReferenceWarningThreshold(limit);
    }

    /** The object ids shown or not: the tree is drawn again. */
    @Override
    protected void refresh() {
        view.getTreeComponent().repaint();
    }

    /** A tree has no table rows. */
    @Override
    public List<ReferenceRow> getReferences() {
        return Collections.emptyList();
    }

    /** A tree has no table model. */
    @Override
    public ReferenceTableModel getTableModel() {
        return null;
    }

    @Override
    public void setDisplayed(boolean displayed) {
        view.setVisible(displayed);
    }

    /** An outgoing reference of the owner: a node below it. */
    @Override
    protected void showReference(HeapReference reference, HeapObject owner) {
        view.addRoot(toInfo(reference, owner), owner);
    }

    /** The incoming references of the object: each referring object holds its reference. */
    @Override
    protected void showReferences(Collection<HeapReference> references, HeapObject item) {
        List<ReferenceInfo> infos = new ArrayList<ReferenceInfo>(references.size());
        for (HeapReference reference : references) {
            infos.add(toInfo(reference, reference.getItem()));
        }
        view.addRoots(infos, item);
    }

    /** A path to a GC root was found: the tree expands the nodes it added for it. */
    @Override
    protected void showDialog(ProgressDialog dialog) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                view.refreshExpansion(false);
            }
        });
    }

    /** The reference as the tree keeps it: the holder's slot, and the object the node shows. */
    private static ReferenceInfo toInfo(HeapReference reference, HeapObject holder) {
        ClassDescriptor descriptor = holder == null ? null : holder.getClassDescriptor();
        return new ReferenceInfo(reference.getKind(), descriptor == null ? 0L : descriptor.getId(),
                holder == null ? 0L : holder.getId(), reference.getIndex(), reference.getItem());
    }
}
