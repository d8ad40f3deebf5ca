package com.zendeno.frontend.heapwalker;

import com.zendeno.core.command.response.ClassesResult;
import com.zendeno.core.heap.snapshot.ReferenceResult;
import com.zendeno.core.protocol.results.HeapSummaryResult;
import com.zendeno.core.protocol.results.InstanceListResult;
import com.zendeno.core.command.response.HeapItemsResult;
import com.zendeno.core.protocol.results.ObjectTreeResult;
import com.zendeno.core.snapshot.ObjectStats;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JComponent;

/**
 * What the heap walker keeps of one object set while it is in the history: the set, the selection
 * step that made it, the view that shows it, and the answers of the analysis received for it, so
 * that going back to the set shows them again without asking anew. It is the set's
 * {@link HeapWalkerCache} (which asks for the data its views load) with the answers that the heap
 * walker hands to the views as they arrive. The model without a set (the no-argument constructor)
 * stands for "nothing selected yet", an offline cache.
 */
public class SetViewModel extends HeapWalkerCache {

    /** Object ids added to a set's list in one answer, and where in the list they start. */
    public static class ListResult {
        /**
         * The ids of this answer only, not the whole list; the offset places them in it.
         */
        private final List items;
        private final int offset;

        public ListResult(List items, int offset) {
            this.items = items;
            this.offset = offset;
        }

        public List getItems() {
            return items;
        }

        public int getOffset() {
            return offset;
        }
    }

    private final HeapWalkerView heapWalker;
    private JComponent view;

    private InstanceListResult instances;
    private ObjectTreeResult objectTree;
    private HeapSummaryResult heapSummary;
    private ReferenceResult incomingReferences;
    private ReferenceResult incomingHolders;
    private ReferenceResult outgoingReferences;
    private final List objects = new ArrayList();
    private final List objectIds = new ArrayList();

    /**
     * heapWalker is null in this model, so refresh() must return before it reaches
     * startSetRequest.
     */
    public SetViewModel() {
        this.heapWalker = null;
    }

    public SetViewModel(ObjectStats stats, SelectionStep step, HeapWalkerView heapWalker) {
        super(stats, step, heapWalker);
        this.heapWalker = heapWalker;
    }

    /**
     * The cache's snapshot is the set.
     */
    public ObjectStats getStats() {
        return getSnapshot();
    }

    /**
     * Same as getSelectionStep(): the cache's session is the step.
     */
    public SelectionStep getStep() {
        return getSession();
    }

    /** The step that selected this set. */
    public SelectionStep getSelectionStep() {
        return getSession();
    }

    /** The view that shows this set, as the walker panel last recorded it. */
    public JComponent getView() {
        return view;
    }

    public void setView(JComponent view) {
        this.view = view;
    }

    public InstanceListResult getInstances() {
        return instances;
    }

    public void setInstances(InstanceListResult instances) {
        this.instances = instances;
    }

    public ObjectTreeResult getObjectTree() {
        return objectTree;
    }

    public void setObjectTree(ObjectTreeResult objectTree) {
        this.objectTree = objectTree;
    }

    /** The set's classes, as the analysis answered the set request (the cache's {@link #setClasses}). */
    public void setClassStats(ClassesResult classStats) {
        setClasses(classStats);
    }

    public HeapSummaryResult getHeapSummary() {
        return heapSummary;
    }

    public void setHeapSummary(HeapSummaryResult heapSummary) {
        this.heapSummary = heapSummary;
    }

    /** The set's cumulated incoming references, grouped by reference; null until received. */
    public ReferenceResult getIncomingReferences() {
        return incomingReferences;
    }

    public void setIncomingReferences(ReferenceResult incomingReferences) {
        this.incomingReferences = incomingReferences;
    }

    /** The set's cumulated incoming references, grouped by the holders' classes; null until received. */
    public ReferenceResult getIncomingHolders() {
        return incomingHolders;
    }

    public void setIncomingHolders(ReferenceResult incomingHolders) {
        this.incomingHolders = incomingHolders;
    }

    /** The set's cumulated outgoing references; null until received. */
    public ReferenceResult getOutgoingReferences() {
        return outgoingReferences;
    }

    public void setOutgoingReferences(ReferenceResult outgoingReferences) {
        this.outgoingReferences = outgoingReferences;
    }

    /**
     * Adds a page of objects to the set's list; a page at offset 0 starts the list again. Returns
     * the objects of the page.
     */
    public List addObjectList(HeapItemsResult result) {
        // A page at offset 0 begins a new load, so pages of an earlier load are dropped instead of
        // appended twice. Later pages are appended in arrival order, and their offset is not
        // checked against the list size.
        if (result.getOffset() == 0)
            objects.clear();
        List page = result.getItems();
        objects.addAll(page);
        return page;
    }

    /** Adds object ids to the set's id list and tells where they start in it. */
    public ListResult addObjectIds(List items) {
        // Example: with 5 ids held, adding 3 returns offset 5, and the new ids sit at 5 to 7.
        // Unlike the object list, this list is emptied only by refresh().
        int offset = objectIds.size();
        objectIds.addAll(items);
        return new ListResult(items, offset);
    }

    public List getObjects() {
        // Read-only, but it shows pages added after the call.
        return Collections.unmodifiableList(objects);
    }

    /** Drops what was received for the set and asks the analysis for its data again. */
    public void refresh() {
        ObjectStats stats = getSnapshot();
        // Without a set there is nothing to ask for. This is also what keeps the no-argument
        // model, whose heapWalker is null, away from startSetRequest.
        if (stats == null)
            return;
        // Everything is dropped before the request, so its answers fill an empty model instead of
        // mixing with the old ones.
        instances = null;
        objectTree = null;
        setClasses(null);
        heapSummary = null;
        incomingReferences = null;
        incomingHolders = null;
        outgoingReferences = null;
        objects.clear();
        objectIds.clear();
        // The request uses the heap walker's current detail setting, not the setting of the first
        // request.
        heapWalker.startSetRequest(stats, heapWalker.isDetailed());
    }
}
