package com.zendeno.frontend.heapwalker.views;

import com.zendeno.core.api.query.spec.SelectionQuery;
import com.zendeno.core.command.request.heap.QuerySetRequest;
import com.zendeno.core.heap.progress.ProgressDetails;
import com.zendeno.core.heap.progress.ProgressUpdate;
import com.zendeno.core.heap.references.query.ReferenceRequest;
import com.zendeno.core.model.ArrayType;
import com.zendeno.core.model.ClassDescriptor;
import com.zendeno.core.model.HeapObject;
import com.zendeno.core.model.ReferenceKey;
import com.zendeno.core.model.Refinement;
import com.zendeno.core.task.progress.ProgressEvent;
import com.zendeno.frontend.heapwalker.SelectionStep;
import com.zendeno.frontend.objectset.HeapWalkerHost;
import com.zendeno.frontend.objectset.ObjectSetPanel;
import com.zendeno.frontend.references.ReferenceActions;
import com.zendeno.frontend.views.heapwalker.panels.AbstractView;
import com.zendeno.frontend.views.heapwalker.panels.WalkerPanel;
import com.zendeno.frontend.views.heapwalker.state.ViewState;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.PrintWriter;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.swing.Action;

/**
 * The object set panel that shows a references view of the set (the cumulated reference tables,
 * the reference trees). The view reaches its heap walker through it, and reports to it whether a
 * result is shown and whether a query can be started: once a result is loaded the panel's actions
 * act on it, and the apply action (the query) is enabled only while there is something to ask.
 */
public abstract class HeapWalkerTreeContext extends ObjectSetPanel {

    protected HeapWalkerTreeContext(HeapWalkerHost host, boolean init) {
        super(host, init);
    }

    /** The references view that the panel shows now. */
    public abstract ReferenceActions getTreeView();

    /** The holder of the set's views, through which the views reach the heap walker. */
    public HeapWalkerHost getHeapWalkerFrame() {
        return getHost();
    }

    /** A result shown by the view enables the panel's actions, none disables them. */
    public void setResultLoaded(boolean loaded) {
        setActionsEnabled(loaded);
    }

    public void setQueryEnabled(boolean enabled) {
        Action query = getApplyAction();
        // Without an apply action there is nothing to enable.
        if (query != null) {
            query.setEnabled(enabled);
        }
    }

    /** Runs the panel's default action, as its button would. */
    public void runDefaultAction() {
        // getDefaultAction must not be null. The event has this panel as its source and no
        // command.
        getDefaultAction().actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, null));
    }

    /** The shown reference table takes on the table state (sort column and order) of the state. */
    public void applySelectionState(ViewState state) {
        // Only views that are an AbstractView hold table state; others ignore the state.
        if (getTreeView() instanceof AbstractView) {
            ((AbstractView) getTreeView()).restoreTableState(state.getTableState());
        }
    }

    /** The walker panel, through which the view reaches the heap walker. */
    public WalkerPanel getHeapWalkerPanel() {
        return getHeapWalker();
    }

    /** The view's columns changed; the panel has no columns of its own to match. */
    public void setColumnState(List columnState) {
    }

    /** Adds the panel's part to the view's export: the selection steps below an HTML table. */
    public void export(PrintWriter writer, File file) {
        // The check ignores case: "out.XML" adds nothing, while "out.html" prints the HTML part.
        if (!file.getName().toLowerCase().endsWith(".xml")) {
            printHtml(writer, file);
        }
    }

    /** The progress of the view's query, shown as the panel's progress. */
    public void showProgress(ProgressEvent event) {
        // An event without a type gives no details, only its value.
        ProgressDetails details = event.getType() != null
                ? new ProgressDetails(event.getType(), event.getLabel()) : null;
        updateProgress(new ProgressUpdate(event.getValue(), ProgressUpdate.RUNNING, details));
    }

    /**
     * Runs the view's query as a selection of the heap walker under the step: in the set of the
     * request's version, the references that the root objects' classes hold (an array's elements,
     * each static field of a class, each field of an instance), incoming ones selecting what the
     * mode selects among the objects of the current set.
     */
    public void runQuery(ReferenceRequest request, SelectionStep step) {
        // A LinkedHashSet drops keys that repeat across roots and keeps the order they were first
        // added in.
        Set<ReferenceKey> keys = new LinkedHashSet<>();
        for (HeapObject root : request.getRoots()) {
            ClassDescriptor klass = root.getClassDescriptor();
            // Object arrays use class id 0; other roots use their type id.
            long classId = root.getKind() == ArrayType.OBJECT_ARRAY ? 0L : root.getTypeId();
            // the analysis keys a field reference by the field's index where it knows it, else by 0
            keys.add(new ReferenceKey().set(root.getReferenceKind(), classId, 0L, 0));
            // For a null class, or a kind with no fields, only the index 0 key is added.
            List<?> fields = klass == null ? null : root.getKind() == ArrayType.CONCRETE_CLASS
                    ? klass.getStaticFields() : root.getKind() == ArrayType.INSTANCE_OF_CLASS ? klass.getInstanceFields() : null;
            // The loop starts at 1 because index 0 was added above. For example, 3 static fields
            // give keys 0, 1 and 2.
            for (int i = 1; fields != null && i < fields.size(); i++) {
                keys.add(new ReferenceKey().set(root.getReferenceKind(), classId, 0L, i));
            }
        }
        // No refinements are passed with the query.
        SelectionQuery query = new SelectionQuery(request.getVersion(), request.getCurrentVersion(),
                request.getDirection(), request.getMode(), keys, Collections.<Refinement>emptyList());
        // The query reaches the heap walker view as an object set request under the given step.
        getHeapWalkerFrame().getView().applyObjectSetRequest(new QuerySetRequest(request.getVersion(), query), step);
    }
}
