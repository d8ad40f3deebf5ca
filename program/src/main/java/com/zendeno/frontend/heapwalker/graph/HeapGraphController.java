package com.zendeno.frontend.heapwalker.graph;

import com.zendeno.core.comm.event.MessageListener;
import com.zendeno.core.comm.event.ProfilerMessage;
import com.zendeno.core.command.response.ReferencesResult;
import com.zendeno.core.model.HeapObject;
import com.zendeno.core.model.HeapReference;
import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.SessionController;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Loads the references of the reference graph's objects: a request of an object's outgoing or
 * incoming references adds the answer to the graph, as part of the change that was current when
 * it was asked for. It keeps, for each object and direction, from where its references are still
 * to be loaded (0 before the first request, -1 once all are in the graph), and the graph's display
 * options.
 */
public class HeapGraphController implements MessageListener {

    /**
     * Stored in the maps once an answer was not truncated; the index methods also return it when
     * nothing is to be loaded.
     */
    private static final int ALL_LOADED = -1;

    private final HeapWalkerPanel owner;
    /**
     * Absent means no answer has come yet, so the index methods decide the start themselves.
     */
    private final Map<HeapObject, Integer> outgoingNext = new HashMap<>();
    private final Map<HeapObject, Integer> incomingNext = new HashMap<>();
    /**
     * Keyed by request id. The map is also the lock that ties a request to its answer.
     */
    private final Map<Integer, Request> pending = new HashMap<>();
    /**
     * The changes of the expand action, taken into the graph's history once their answers are in
     * (used on the event thread).
     */
    private final Set<ReferenceGraphView.GraphEdit> installWhenLoaded = new HashSet<>();
    private ReferenceGraphView.GraphEdit currentEdit;
    private List<ObjectPathItem> pathItems;
    /**
     * Fixed display options; no setter changes them.
     */
    private final boolean showSizes = true;
    private final boolean showExtra = false;

    private static class Request {
        final HeapObject object;
        final boolean outgoing;
        final int startIndex;
        final ReferenceGraphView.GraphEdit edit;

        Request(HeapObject object, boolean outgoing, int startIndex, ReferenceGraphView.GraphEdit edit) {
            this.object = object;
            this.outgoing = outgoing;
            this.startIndex = startIndex;
            this.edit = edit;
        }
    }

    public HeapGraphController(HeapWalkerPanel owner) {
        this.owner = owner;
        getSessionController().addMessageListener(ReferencesResult.class, this);
    }

    private SessionController getSessionController() {
        return owner.getFrame().getSessionController();
    }

    /** The change that the references loaded from now on belong to; null ends it. */
    public void setCurrentEdit(ReferenceGraphView.GraphEdit edit) {
        this.currentEdit = edit;
    }

    /** Where the object's outgoing references are still to be loaded from; -1 if there are none to load. */
    public int indexOfOutgoing(HeapObject object) {
        Integer next = outgoingNext.get(object);
        if (next == null) {
            // Objects that can't be expanded count as fully loaded, so no outgoing request is made
            // for them. Incoming references have no such check.
            return object.isExpandable() ? 0 : ALL_LOADED;
        }
        return next;
    }

    /** Where the object's incoming references are still to be loaded from; -1 if all are shown. */
    public int indexOfIncoming(HeapObject object) {
        Integer next = incomingNext.get(object);
        return next != null ? next : 0;
    }

    /** Asks for the object's outgoing references from the index on (count 0: all of them). */
    public void updateOutgoing(HeapObject object, int startIndex, int count) {
        // The request is recorded under the lock the answer is taken with, so an early answer waits for it.
        synchronized (pending) {
            int id = getSessionController().requestSingleOutgoingReferences(object.getId(), null, false, startIndex, count);
            // The current edit is captured now, so the answer joins the change that was current
            // when it was asked for, even if the current edit has changed since.
            pending.put(id, new Request(object, true, startIndex, currentEdit));
        }
        // Every request starts the progress once, and its answer stops it once, whether it failed
        // or not. Answers with unknown ids stop nothing.
        owner.getExporter().startProgress();
    }

    /** Asks for the object's incoming references from the index on (count 0: all of them). */
    public void updateIncoming(HeapObject object, int startIndex, int count) {
        synchronized (pending) {
            int id = getSessionController().requestSingleIncomingReferences(object.getId(), false, startIndex, count);
            pending.put(id, new Request(object, false, startIndex, currentEdit));
        }
        owner.getExporter().startProgress();
    }

    /**
     * The expand action: the object's references of both directions that are not yet shown are
     * loaded, as one change.
     */
    public void focusObject(HeapObject object) {
        int index;
        // A direction at -1 is skipped because all its references are already in the graph.
        if ((index = indexOfOutgoing(object)) >= 0) {
            updateOutgoing(object, index, 0);
        }
        if ((index = indexOfIncoming(object)) >= 0) {
            updateIncoming(object, index, 0);
        }
        // If no request of the edit is outstanding, because both directions were loaded or their
        // answers have already arrived, it is installed now. Otherwise the last answer installs
        // it.
        if (currentEdit != null) {
            if (isPending(currentEdit)) {
                installWhenLoaded.add(currentEdit);
            } else {
                owner.getGraphView().installEdit(currentEdit);
            }
        }
        // Later requests no longer join this change.
        setCurrentEdit(null);
    }

    private boolean isPending(ReferenceGraphView.GraphEdit edit) {
        synchronized (pending) {
            for (Request request : pending.values()) {
                if (request.edit == edit) {
                    return true;
                }
            }
            return false;
        }
    }

    @Override
    public void onReferenceResponse(ProfilerMessage message) {
        final Request request;
        synchronized (pending) {
            // Removed under the lock, so each answer is handled once and isPending no longer
            // counts it.
            request = pending.remove(message.getRequestId());
        }
        // An id this controller did not record, or one already handled: nothing to do.
        if (request == null) {
            return;
        }
        owner.getExporter().stopProgress();
        final ReferencesResult result = (ReferencesResult)message.getData();
        if (result.isFailed()) {
            owner.getContext().showCalculationError(result,
                    request.outgoing ? "Error finding outgoing references" : "Error finding incoming references");
            FrontendUi.runOnEventThread(new Runnable() {
                public void run() {
                    // A failed answer leaves the edit uninstalled. It is removed from the waiting
                    // set on the event thread, where that set is used.
                    installWhenLoaded.remove(request.edit);
                }
            });
            return;
        }
        final List<HeapReference> references = result.getReferences();
        // Example: a truncated answer of 50 references from index 100 sets the next index to 150.
        // An answer that is not truncated sets -1, all loaded.
        int next = result.isTruncated() ? request.startIndex + references.size() : ALL_LOADED;
        (request.outgoing ? outgoingNext : incomingNext).put(request.object, next);
        FrontendUi.runOnEventThread(new Runnable() {
            public void run() {
                ReferenceGraphView graph = owner.getGraphView();
                if (request.outgoing) {
                    graph.addReferences(references, request.object, request.edit);
                } else {
                    // Each incoming reference is added with its own item as the other end.
                    for (HeapReference reference : references) {
                        graph.addReference(reference, reference.getItem(), request.edit);
                    }
                }
                // Installed when its last request is answered; by now the pending map no longer
                // holds this request.
                if (installWhenLoaded.contains(request.edit) && !isPending(request.edit)) {
                    installWhenLoaded.remove(request.edit);
                    graph.installEdit(request.edit);
                }
                graph.refreshGraph();
            }
        });
    }

    /** The graph was emptied: no object's references are shown any more. */
    public void clear() {
        outgoingNext.clear();
        incomingNext.clear();
        installWhenLoaded.clear();
        pathItems = null;
    }

    /** The selected nodes, as the find path action takes them. */
    public void setPathItems(List<ObjectPathItem> pathItems) {
        this.pathItems = pathItems;
    }

    /** Whether the nodes show the objects' sizes. */
    public boolean isShowSizes() {
        return showSizes;
    }

    /** Whether the nodes show the objects' ids. */
    public boolean isShowExtra() {
        return showExtra;
    }
}
