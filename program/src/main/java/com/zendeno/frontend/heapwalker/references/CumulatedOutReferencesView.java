/*
 * Outgoing-reference tree view built on the abstract base. reloadData hands the current
 * selection's precomputed outgoing result to setResult. When a row is expanded, the base's
 * background loader calls loadReferences, which asks the session controller for outgoing
 * references through the loader's callback.
 */
package com.zendeno.frontend.heapwalker.references;

import com.zendeno.core.comm.event.MessageListener;
import com.zendeno.frontend.references.ReferenceDirection;
import com.zendeno.core.snapshot.ObjectStats;
import com.zendeno.core.heap.snapshot.ReferenceResult;
import com.zendeno.core.model.ObjectRef;
import com.zendeno.frontend.SessionController;
import com.zendeno.frontend.table.ContextMenuBuilder;
import com.zendeno.frontend.table.SortableTableModel;
import com.zendeno.frontend.views.ViewHost;
import com.zendeno.frontend.heapwalker.SetViewModel;
import com.zendeno.frontend.heapwalker.views.HeapWalkerTreeContext;

import java.util.List;

/**
 * Outgoing view has a single fixed mode, so it has no mode combo or extra menu items.
 */
public class CumulatedOutReferencesView extends AbstractReferenceView {
    private static final String VIEW_ID = "zendeno.views.heapwalker.references.cumulatedOut";
    private static final String TYPE_NAME = "cumulatedOut";

    public CumulatedOutReferencesView(HeapWalkerTreeContext context, ViewHost viewHost) {
        super(context, viewHost);
        setName("Cumulated outgoing references");
    }

    public String getViewId() {
        return VIEW_ID;
    }

    /**
     * The base's updateIfNeeded calls this when the stats version has changed. A null result
     * clears the tree and marks nothing as loaded.
     */
    public void reloadData() {
        SetViewModel currentSelection = getProfile().getCurrentView();
        ReferenceResult result = currentSelection.getOutgoingReferences();
        setResult(result);
    }

    protected ReferenceDirection getDirection() {
        return ReferenceDirection.OUTGOING;
    }

    public ReferenceMode getMode() {
        // Always referenced mode; this also makes holder filtering and merge requests never apply
        // here.
        return ReferenceMode.SHOW_REFERENCED;
    }

    /**
     * The child loader uses this mode's reference type when it requests the stats of an expanded
     * node.
     */
    public ReferenceMode getDefaultMode() {
        return ReferenceMode.SHOW_REFERENCED;
    }

    protected ContextMenuBuilder createContextMenu() {
        return new OutgoingPopupMenu(this);
    }

    protected void loadReferences(ObjectStats stats, MessageListener listener, SessionController controller, boolean merge, int newVersion, List<ObjectRef> currentPath, boolean filtered) {
        // Outgoing loading uses only the stats and filter flag; merge, version and path are
        // ignored.
        controller.requestOutgoingWithCallback(stats, filtered, listener);

    }

    public String getTitle() {
        return TYPE_NAME;
    }

    public boolean isIncoming() {
        return false;
    }

    /**
     * getOrCreateRow calls this on a cache miss, then adds a placeholder child if the node's kind
     * is expandable.
     */
    protected ReferenceRow createRow(Object node, SortableTableModel tableModel) {
        return new OutgoingReferenceRow(node, tableModel);
    }
}
