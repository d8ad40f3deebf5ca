package com.zendeno.frontend.heapwalker.references.tree.outgoing;

import com.welneria.framework.gui.ProgressDialog;
import com.zendeno.core.model.ClassDescriptor;
import com.zendeno.core.model.HeapObject;
import com.zendeno.core.model.HeapReference;
import com.zendeno.core.model.ReferenceGroup;
import com.zendeno.core.model.ReferenceInfo;
import com.zendeno.core.model.ReferenceKind;
import com.zendeno.core.model.ReferenceTree;
import com.zendeno.core.util.ids.IdSource;
import com.zendeno.core.util.ids.ReferenceIterator;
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
 * The path to a GC root, which the analysis answers as a group of object ids, goes to the tree as a
 * {@code ReferenceTree} ({@link #showObjectReferences}).
 */
public abstract class ReferenceController extends AbstractReferencesPanel {

    private final ReferenceTreePanel view;
    /**
     * Counts are keyed by the HeapObject itself. Every access holds the map's lock.
     */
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

    public ReferenceTreePanel getReferenceView() {
        return view;
    }

    /** The object's reference count, counted once until the cache is reset. */
    public int getCount(HeapObject object) {
        // countFor runs while the lock is held, so a slow count blocks other lookups and resets.
        // Each object is counted at most once until resetCache.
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
        // The argument order changes: this method takes (limit, offset), but loadReferences gets
        // (offset, limit).
        loadReferences(object, offset, limit);
    }

    /**
     * Loads all references of the selected object; above the reference limit the user picks how
     * many, or cancels.
     */
    public void loadSelectedObject(HeapObject object) {
        // A negative answer means cancelled. Zero means load all of them, for example 0 with
        // getCount 120 loads from 0 for 120. A positive answer is the number the user picked.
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
        // Outgoing support is answered by whether the GC root path can be asked for.
        return supportsGcPath();
    }

    @Override
    protected boolean isDefaultSelected() {
        // The default selection follows the "show object ids" setting.
        return getSettings().isShowObjectIds();
    }

    @Override
    protected int getReferenceLimit() {
        // The reference limit is stored as the settings' warning threshold, and setReferenceLimit
        // writes it back there.
        return getSettings().getReferenceWarningThreshold();
    }

    @Override
    protected void setReferenceLimit(int limit) {
        getSettings().setReferenceWarningThreshold(limit);
    }

    /** The object ids shown or not: the tree is drawn again. */
    @Override
    protected void refresh() {
        // This only repaints; no node is rebuilt.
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
        // The owner is both the holder recorded in the info and the node the reference goes below.
        view.addRoot(toInfo(reference, owner), owner);
    }

    /** The incoming references of the object: each referring object holds its reference. */
    @Override
    protected void showReferences(Collection<HeapReference> references, HeapObject item) {
        List<ReferenceInfo> infos = new ArrayList<ReferenceInfo>(references.size());
        for (HeapReference reference : references) {
            // For incoming references the holder is the referring object, reference.getItem(). All
            // of them go below the same item.
            infos.add(toInfo(reference, reference.getItem()));
        }
        view.addRoots(infos, item);
    }

    /**
     * The path to a GC root: its objects, from the one a GC root holds to the item, become a chain
     * below the item (each object the holder of the reference to the one before it, the GC root's
     * reference, of the group's kind and held by no object, last), which the tree expands. The
     * holders are asked for by id off the thread that answered the path; an empty group (no path)
     * collapses the item.
     */
    @Override
    protected void showObjectReferences(ReferenceGroup path, final HeapObject item) {
        // The root reference takes the group's kind; the links between objects carry only ids.
        final ReferenceKind rootKind = path.getType();
        final List<Integer> ids = new ArrayList<Integer>();
        IdSource source = path.getIdSource();
        // The ids are copied out before the source is released, and release is called only when
        // there is a source.
        if (source != null) {
            for (ReferenceIterator i = source.ids(); i.hasNext(); ) {
                ids.add(i.nextId());
            }
            ReferenceGroup.release(source);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The top node has no info of its own; its children are the chain.
                final ReferenceTree top = new ReferenceTree(null, ids.size());
                ReferenceTree current = top;
                // The walk starts at size - 2 because the last id is the item itself, which the
                // chain goes below. For example, ids [a, b, item] give the chain b, then a, then
                // the GC root's reference.
                for (int k = ids.size() - 2; k >= 0; k--) {
                    // Holders are asked for one id at a time on this thread, away from the event
                    // thread. A null answer gives a node with class id 0.
                    HeapObject holder = getSession().getController().requestSingleHeapItem(ids.get(k).longValue());
                    ClassDescriptor descriptor = holder == null ? null : holder.getClassDescriptor();
                    // The link kind is UNKNOWN and the index is 0, because only the ids of the
                    // path are known here.
                    ReferenceTree next = new ReferenceTree(new ReferenceInfo(ReferenceKind.UNKNOWN,
                            descriptor == null ? 0L : descriptor.getId(), ids.get(k), 0, holder), 1);
                    current.getChildren().add(next);
                    current = next;
                }
                // This step is skipped for an empty group, which leaves top without children. A
                // single id gives only the GC root's reference.
                if (!ids.isEmpty()) {
                    // The GC root's reference has no holder: class id 0, object id 0 and a null
                    // object.
                    current.getChildren().add(new ReferenceTree(new ReferenceInfo(rootKind, 0L, 0L, 0, null), 1));
                }
                // The tree is changed back on the event dispatch thread.
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        view.expandAll(top, item);
                    }
                });
            }
        }, "GC root path").start();
    }

    /** A path to a GC root was found: the tree expands the nodes it added for it. */
    @Override
    protected void showDialog(ProgressDialog dialog) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                // The dialog is not used; only the expansion is refreshed, on the event dispatch
                // thread.
                view.refreshExpansion(false);
            }
        });
    }

    /** The reference as the tree keeps it: the holder's slot, and the object the node shows. */
    private static ReferenceInfo toInfo(HeapReference reference, HeapObject holder) {
        // A null holder gives class id 0 and object id 0.
        ClassDescriptor descriptor = holder == null ? null : holder.getClassDescriptor();
        return new ReferenceInfo(reference.getKind(), descriptor == null ? 0L : descriptor.getId(),
                holder == null ? 0L : holder.getId(), reference.getIndex(), reference.getItem());
    }
}
