/*
 * Shows a lazily expanded tree of object references for a set of root heap objects; subclasses
 * choose the direction, the mode, the row type and the controller call that fetches children.
 * updateSelection and updateRoots set the roots and the selected row, and the query action turns
 * them into a ReferenceRequest plus a SelectionRequest for the host context. Each expandable node
 * gets a placeholder child; expanding it hands the row to a single-thread executor whose
 * ChildLoader makes two blocking round trips to the session controller, then swaps the placeholder
 * for real rows on the Swing thread. loadedVersion ties the shown result to the current stats
 * version, so updateIfNeeded reloads only when that version changes.
 */
package com.zendeno.frontend.heapwalker.references;

import com.welneria.framework.gui.menu.MenuBuilder;
import com.welneria.framework.gui.treetable.RowPath;
import com.welneria.framework.gui.treetable.TreeTableSelectionModel;
import com.jidesoft.grid.Expandable;
import com.jidesoft.grid.ExpandableRow;
import com.jidesoft.grid.Row;
import com.zendeno.core.comm.event.MessageListener;
import com.zendeno.core.comm.event.ProfilerMessage;
import com.zendeno.core.task.progress.ProgressListener;
import com.zendeno.core.task.progress.ProgressEvent;
import com.zendeno.frontend.references.ReferenceDirection;
import com.zendeno.core.heap.references.query.ReferenceRequest;
import com.zendeno.core.api.query.spec.SelectionMode;
import com.zendeno.core.heap.snapshot.ItemListResult;
import com.zendeno.core.snapshot.ObjectStats;
import com.zendeno.core.snapshot.ProfilingData;
import com.zendeno.core.model.ClassDescriptor;
import com.zendeno.core.model.HeapObject;
import com.zendeno.core.model.ArrayType;
import com.zendeno.core.model.ObjectRef;
import com.zendeno.frontend.MainPanel;
import com.zendeno.frontend.SessionController;
import com.zendeno.frontend.table.ExpandableDataRow;
import com.zendeno.frontend.table.ExpandableTreeTable;
import com.zendeno.frontend.table.SortableTableModel;
import com.zendeno.frontend.table.TreeTableModel2;
import com.zendeno.frontend.views.ViewHost;
import com.zendeno.frontend.heapwalker.HeapWalkerView;
import com.zendeno.frontend.heapwalker.SelectionStep;
import com.zendeno.frontend.views.heapwalker.panels.AbstractView;
import com.zendeno.frontend.heapwalker.views.HeapWalkerTreeContext;
import com.zendeno.frontend.references.ReferenceActions;
import com.zendeno.frontend.reference.actions.ShowBytecodeAction;
import com.zendeno.frontend.reference.actions.ShowSourceAction;
import com.zendeno.frontend.views.heapwalker.selection.SelectionRequest;
import com.zendeno.frontend.views.heapwalker.state.ViewState;
import com.zendeno.session.SessionEvent;
import com.zendeno.session.export.CommandContext;
import com.zendeno.session.AppContext;
import com.zendeno.session.config.ExportSettings;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;

import org.jdom2.Element;

public abstract class AbstractReferenceView extends AbstractView implements ReferenceActions {
    /**
     * Stats version of the result shown now; -1 means nothing is loaded, so the next
     * updateIfNeeded reloads.
     */
    private int loadedVersion = -1;
    /**
     * Roots and selected row, both replaced together by updateRoots; queries and the filtered-root
     * helpers read them.
     */
    private HeapObject[] rootObjects;
    private ReferenceRow rootRow;
    private HeapWalkerTreeContext context;
    /**
     * Created on the first expansion; with a single thread, child loads run one at a time in
     * submission order.
     */
    private Executor executor;
    /**
     * Maps a node to its row so the root model can reuse rows; entries go when the node key is no
     * longer strongly reachable.
     */
    private WeakHashMap<Object, ReferenceRow> rowCache = new WeakHashMap<Object, ReferenceRow>();
    private QueryAction defaultAction;
    private ShowSourceAction primaryAction;
    private ShowBytecodeAction secondaryAction;

    /**
     * Set by the loader thread while it runs and read from other threads by refreshActions, hence
     * volatile.
     */
    private volatile ChildLoader activeLoader;

    public AbstractReferenceView(HeapWalkerTreeContext viewContext, ViewHost viewHost) {
        super(viewContext, viewHost, false);
        context = viewContext;
        initialize();
        showCard("treeTable");
    }

    protected abstract ReferenceRow createRow(Object o, SortableTableModel model);

    protected boolean isTreeTable() {
        return true;
    }

    /**
     * Returns true only when roots are present, their summed shallow size is positive, and holders
     * mode has at least one expandable root. For example, sizes 16 and 0 give 16 > 0, so the
     * result is then decided by the mode test. The null check comes first, so the size loop never
     * sees null roots.
     */
    public boolean updateRoots(HeapObject[] selection, ReferenceRow row) {
        rootObjects = selection;
        rootRow = row;
        return
            rootObjects != null && getTotalShallowSize() > 0 && (
                getMode() != ReferenceMode.SHOW_HOLDERS || !hasNoExpandableRoots()
            );
    }

    public long getTotalShallowSize() {
        long result = 0;
        for (HeapObject rootObject : rootObjects) {
            result += rootObject.getShallowSize();
        }
        return result;
    }

    public boolean hasNoExpandableRoots() {
        for (HeapObject rootObject : rootObjects) {
            if (rootObject.getKind().isExpandable()) {
                return false;
            }
        }
        return true;
    }

    public boolean containsInstances() {
        for (HeapObject rootObject : rootObjects) {
            if (rootObject.getKind() == ArrayType.INSTANCE_OF_CLASS) {
                return true;
            }
        }
        return false;
    }

    public HeapWalkerTreeContext getContext() {
        return context;
    }

    public HeapObject[] getRootObjects() {
        return rootObjects;
    }

    public ShowSourceAction getPrimaryAction() {
        return primaryAction;
    }

    public ShowBytecodeAction getSecondaryAction() {
        return secondaryAction;
    }

    public abstract void reloadData();

    protected abstract ReferenceDirection getDirection();

    public abstract ReferenceMode getMode();

    public abstract ReferenceMode getDefaultMode();

    protected abstract void loadReferences(ObjectStats stats, MessageListener listener, SessionController controller, boolean merge, int newVersion, List<ObjectRef> currentPath, boolean filtered);

    protected boolean isSupportedFormat(CommandContext type) {
        // Because && binds tighter than ||, XML is always accepted, and any other format needs the
        // superclass's approval and must not be CSV.
        return super.isSupportedFormat(type) && type != CommandContext.CSV || type == CommandContext.XML;
    }

    protected String getTreeName() {
        return "referenceTree";
    }

    protected void writeAttributes(Element element) {
        element.setAttribute("direction", getDirection().getElementName());
    }

    /**
     * Rows that are not ReferenceRows give null. Reference rows give an element named after the
     * direction, with one attribute per entry the node puts into the map; LinkedHashMap keeps the
     * node's attribute order.
     */
    protected Element createRowElement(Row row) {
        if(row instanceof ReferenceRow) {
            HeapObject item = (HeapObject) ((ReferenceRow) row).getNode();
            Element el = new Element(getDirection().getElementName());

            Map<String, String> data = new LinkedHashMap<>();
            MainPanel mainPanel = getProfile().getAnalysis();
            item.putAttributes(
                data, mainPanel.getClassFormat(),
                mainPanel.getNameFormat(),
                mainPanel.getSizeFormat()
            );
            for (Map.Entry<String, String> entry : data.entrySet()) {
                el.setAttribute(entry.getKey(), entry.getValue());
            }
            return el;
        }
        return null;
    }

    /**
     * Rows that are not ReferenceRows (including no selection) leave the roots untouched and
     * disable both source and bytecode actions. Otherwise the roots are replaced and the actions
     * follow whether the selected node is navigable.
     */
    public boolean updateSelection(Object[] selection) {
        ExpandableTreeTable treeTable = getTreeTable();
        Row last = treeTable.getRowAt(treeTable.getSelectedRow());

        boolean result;
        boolean expandable;
        if(!(last instanceof ReferenceRow)) {
            result = false;
            expandable = false;
        } else {
            ReferenceRow referenceRow = (ReferenceRow) last;
            // The argument is cast to HeapObject[]; refresh passes null here, which clears the
            // roots.
            result = updateRoots((HeapObject[]) selection, referenceRow);
            HeapWalkerTreeContext ctx = context;
            // Reapplies the frame's selection state to the context after the roots change.
            ctx.applySelectionState(ctx.getHeapWalkerFrame().getSelectionState());
            expandable = ((HeapObject) referenceRow.getNode()).getKind().isNavigable();
        }

        primaryAction.setEnabled(expandable);
        secondaryAction.setEnabled(expandable);

        return result;
    }

    protected void registerActions(MenuBuilder registry) {
        super.registerActions(registry);
        registry.addAction(primaryAction, MenuBuilder.CONTEXT_GROUP);
        registry.addAction(secondaryAction, MenuBuilder.CONTEXT_GROUP);
        registry.addSeparator(MenuBuilder.CONTEXT_GROUP);
    }

    protected void initActions() {
        super.initActions();
        defaultAction = new QueryAction();
        primaryAction = new ShowSourceAction(context, this);
        secondaryAction = new ShowBytecodeAction(context, this);
    }

    protected void initComponents() {
        super.initComponents();
        ExpandableTreeTable tree = getTreeTable();
        tree.setSelectionModel(new TreeTableSelectionModel(tree));
    }

    protected boolean isAutoExpanding() {
        return false;
    }

    protected void initListeners() {
        super.initListeners();
        getTreeTable().addTreeExpansionListener(
                new TreeExpansionListener() {
                    public void treeExpanded(TreeExpansionEvent event) {
                        // Each expansion goes through loadChildrenAsync, which only starts work
                        // for rows that still hold their placeholder.
                        loadChildrenAsync(
                                (ReferenceRow) event.getPath().getLastPathComponent()
                        );
                    }

                    public void treeCollapsed(TreeExpansionEvent event) {
                    }
                }
        );
    }

    private void loadChildrenAsync(ReferenceRow row) {
        // Loads only when the single child is the placeholder added by getOrCreateRow and no load
        // is running. Rows already filled, or expanded twice quickly, start no second request.
        if(row.getChildrenCount() == 1 && row.getChildAt(0) instanceof PlaceholderRow && !row.isLoading()) {
            row.setLoading(true);
            if(executor == null) {
                executor = Executors.newSingleThreadExecutor();
            }
            executor.execute(new ChildLoader(row));
        }
    }

    protected TreeTableModel2<ReferenceModel> wrapModel(ReferenceModel sortableTableModel) {
        return new ReferenceTableModel(sortableTableModel);
    }

    /**
     * The cache is consulted only for the tree's source (root) model, where a cached row is
     * reattached. Rows built for child models are always new, but they are still cached, so a
     * later root lookup of the same node reuses them. Expandable nodes get a placeholder child so
     * the tree offers an expand handle.
     */
    protected Row getOrCreateRow(Object node, SortableTableModel model) {
        ReferenceRow result = null;
        if(model == getTreeModel().getSourceModel()) {
            result = rowCache.get(node);
            if(result != null) {
                reattachRow((ExpandableDataRow) result);
            }
        }

        if(result == null) {
            result = createRow(node, model);
            if(((HeapObject) node).getKind().isExpandable()) {
                result.addChild(new PlaceholderRow(context));
            }
            rowCache.put(node, result);
        }

        return result;
    }

    protected Object[] newRowArray(int size) {
        return new HeapObject[size];
    }

    protected SortableTableModel createTableModel() {
        return newModel();
    }

    protected TreeTableModel2 createTreeModel(SortableTableModel model) {
        return wrapModel((ReferenceModel) model);
    }

    protected SortableTableModel createDefaultTableModel() {
        return newRootModel();
    }

    protected ReferenceModel newRootModel() {
        return new ReferenceModel(this);
    }

    protected ReferenceModel newModel() {
        return new ReferenceModel(this);
    }

    public Action getAction() {
        return getDefaultAction();
    }

    public ExportSettings getExportSettings() {
        return AppContext.getInstance().getGeneralSettings().getExportSettings();
    }

    protected boolean supportsExport() {
        return true;
    }

    protected String getDisplayTitle() {
        return "References";
    }

    /** The object set panel the view shows in: it shows the view's progress and exports with it. */
    protected HeapWalkerTreeContext getHost() {
        return context;
    }

    protected HeapWalkerView getProfile() {
        return getHost().getHeapWalkerPanel().getHeapWalkerView();
    }

    /**
     * Synchronized with exportToFile so an export does not see half-replaced data. A null result
     * sets the version to -1 and marks the context unloaded, which makes the next updateIfNeeded
     * reload. A loaded result disables the query until the roots change.
     */
    public synchronized void setResult(ItemListResult res) {
        showCard("treeTable");
        clearData();
        if(res != null) {
            loadedVersion = getCurrentVersion();
            setData(res.getItems(), -1);
            context.setResultLoaded(true);
            context.setQueryEnabled(false);
        } else {
            loadedVersion = -1;
            context.setResultLoaded(false);
        }
    }

    protected void applyColumnState(List columnState) {
        getHost().setColumnState(columnState);
        super.applyColumnState(columnState);
    }

    /**
     * The host panel's export is appended after the table's; the return is true whatever the
     * superclass returns.
     */
    protected synchronized boolean exportToFile(PrintWriter writer, File file) {
        super.exportToFile(writer, file);
        getHost().export(writer, file);
        return true;
    }

    /**
     * Collects the nodes on the path above rootRow, as its RowPath parent holds them, as the
     * expanded chain; a top-level root has no parent path, so the chain is null.
     */
    public SelectionStep createSelectionResult(SelectionMode type) {
        RowPath sel = RowPath.of(rootRow).getParent();
        HeapObject[] expanded;
        if(sel == null) {
            expanded = null;
        } else {
            ExpandableRow[] expandableRows = sel.getRows();
            expanded = new HeapObject[expandableRows.length];
            for(int i = 0; i < expanded.length; i++) {
                expanded[i] = (HeapObject) ((ReferenceRow) expandableRows[i]).getNode();
            }
        }
        return new SelectionRequest(
            getDirection(), expanded, getFilteredRoots(type),
            resolveType(type),
            context.getHeapWalkerFrame().getView()
        );
    }

    /**
     * The request version comes from the ObjectStats attached to the root row by an earlier child
     * load. Top-level rows have none, so the current stats version is used. The parent path starts
     * at the root row's parent.
     */
    public ReferenceRequest createRequest(SelectionMode type) {
        ObjectStats sum = rootRow.getReference();
        int version;
        if(sum == null) {
             version = getDefaultCount();
        } else {
            version = sum.getVersion();
        }
        return new ReferenceRequest(
                version,
                getDirection(),
                Arrays.asList(getFilteredRoots(type)),
                getCurrentVersion(),
                getParentPath(rootRow.getParent()),
                resolveType(type)
        );
    }

    private int getDefaultCount() {
        return getHost().getHeapWalkerPanel().getHeapWalkerView().getCurrentStats().getVersion();
    }

    private int getCurrentVersion() {
        return getHost().getHeapWalkerPanel().getHeapWalkerView().getCurrentStats().getVersion();
    }

    /**
     * Works on a copy of the roots. Only HOLDERS mode drops non-expandable roots: roots [A
     * expandable, B not] give [A]; other modes return every root.
     */
    private HeapObject[] getFilteredRoots(SelectionMode type) {
        SelectionMode resolvedType = resolveType(type);
        List<HeapObject> result = new ArrayList<HeapObject>(Arrays.asList(rootObjects));
        if(resolvedType == SelectionMode.HOLDERS) {
            Iterator<HeapObject> iterator = result.iterator();
            while(iterator.hasNext()) {
                if(!iterator.next().getKind().isExpandable()) {
                    iterator.remove();
                }
            }
        }
        return result.toArray(new HeapObject[result.size()]);
    }

    /**
     * A null type means none was set for this run, so the type comes from the current mode.
     */
    private SelectionMode resolveType(SelectionMode type) {
        if(type != null) {
            return type;
        } else {
            return getMode().getReferenceType();
        }
    }

    /**
     * The null selection goes through updateSelection, whose result enables or disables the query.
     * Resetting loadedVersion makes the next updateIfNeeded reload; force redraws at once.
     */
    public void refresh(boolean force) {
        clearData();
        context.setQueryEnabled(updateSelection((Object[]) null));
        loadedVersion = -1;
        if(force) {
            updateView();
        }
    }

    public void saveState(ViewState state) {
        saveTableState(state.getTableState());
    }

    public void restoreState(ViewState state) {
        restoreTableState(state.getTableState());
    }

    /**
     * Reloads only when the stats version has moved since the last setResult. After refresh or a
     * null result, -1 never matches a real version, so a reload always follows.
     */
    public void updateIfNeeded() {
        if(loadedVersion != getCurrentVersion()) {
            context.setResultLoaded(false);
            reloadData();
        }
    }

    public void setOutgoingVisible(boolean vis) {
    }

    public void setIncomingVisible(boolean vis) {
    }

    public void onClose() {
    }

    public QueryAction getDefaultAction() {
        return defaultAction;
    }

    public void addMenuItems(JPopupMenu popupMenu) {
    }

    public void onSettingsChanged(SessionEvent event) {
        // Rows are invalidated before the data is reset so the new settings reach every row.
        super.onSettingsChanged(event);
        invalidateRows();
        setData(null, -1);
    }

    /**
     * Returns null when no row is selected; otherwise the class descriptor of the selected node,
     * resolved through the heap model's class registry.
     */
    public ClassDescriptor getReferenceTarget() {
        ExpandableTreeTable treeTable = getTreeTable();
        ReferenceRow row = (ReferenceRow) treeTable.getRowAt(treeTable.getSelectedRow());
        if(row == null) {
            return null;
        } else {
            return ((HeapObject) row.getNode()).getClassDescriptor(
                    getParentWindow().getHeapModel().getClassRegistry()
            );
        }
    }

    public void addToolbarItems(Box box) {
    }

    public void removeToolbarItems(Box box) {
    }

    protected class QueryAction extends AbstractAction {
        /**
         * One-shot mode override: set by setType, used for one query, then cleared so later runs
         * fall back to the view's mode.
         */
        private SelectionMode type = null;

        public void actionPerformed(ActionEvent e) {
            // Without roots there is nothing to query, and the override stays set.
            if(getRootObjects() == null) {
                return;
            }
            context.runQuery(createRequest(type), createSelectionResult(type));
            type = null;
        }

        public void setType(SelectionMode type) {
            this.type = type;
        }
    }

    /**
     * Releases the running loader's latch so its blocked wait returns at once.
     */
    public void refreshActions() {
        ChildLoader loader = activeLoader;
        if(loader != null) {
            loader.abort();
        }
    }

    /**
     * Walks upward from the given row while parents are ReferenceRows, adding each node's path
     * element nearest-first; the walk ends at the first parent that is not a ReferenceRow.
     */
    private List<ObjectRef> getParentPath(Expandable currentRow) {
        List<ObjectRef> result = new ArrayList<ObjectRef>();

        Expandable parent = currentRow;
        while(parent instanceof ReferenceRow) {
            ReferenceRow row = (ReferenceRow) parent;
            HeapObject sum = (HeapObject) row.getNode();
            result.add(sum.toPathElement(getParentWindow().getHeapModel().getClassRegistry()));
            parent = row.getParent();
        }

        return result;
    }

    public void resetActions() {
    }

    protected void populateModel(ReferenceModel model) {
    }

    /**
     * Loads one row's children on the executor thread. The latch turns the controller's callback
     * into a blocking wait: each call resets the latch, onResponse stores the data and counts it
     * down, and abort counts it down with no new data.
     */
    private class ChildLoader implements MessageListener, ProgressListener, Runnable {
        private CountDownLatch latch;
        private ReferenceRow parentRow;
        private ObjectStats request;
        private ProfilingData response;
        private ArrayList<HeapObject> children;

        private ChildLoader(ReferenceRow parentRow) {
            this.parentRow = parentRow;
        }

        public void onResponse(ProfilerMessage msg) {
            response = msg.getData();
            latch.countDown();
        }

        public void abort() {
            latch.countDown();
        }

        public void onProgress(ProgressEvent msg) {
            getHost().showProgress(msg);
        }

        public void run() {
            // Published so refreshActions can abort this load while it waits.
            activeLoader = this;

            getHost().startProgress();
            // A RuntimeException is printed, and progress is still stopped and the UI step still
            // queued.
            try {
                SessionController controller = getContext().getHeapWalkerFrame().getView().getSession().getController();
                sendRequest(controller);
                if(request != null) {
                    loadChildren(controller);
                }
            } catch(RuntimeException e) {
                e.printStackTrace();
            }
            getHost().stopProgress();

            activeLoader = null;

            // Tree changes run on the Swing thread. With no children list, which happens when the
            // first step gave no ObjectStats, the loading flag is cleared and the row is
            // collapsed.
            SwingUtilities.invokeLater(
                new Runnable() {
                    public void run() {
                        if(children != null) {
                            populateChildren();
                        } else {
                            parentRow.setLoading(false);
                            ExpandableTreeTable treeTable = getTreeTable();
                            treeTable.expandRow(treeTable.getRowIndex(parentRow), false);
                        }
                    }
                }
            );
        }

        /**
         * First round trip: asks for the reference stats of the parent's node alone, in the
         * default mode, with no path, taking the version from the row's attached stats or the
         * current stats. If aborted before a reply, response is still null, so request becomes
         * null and loadChildren is skipped.
         */
        private void sendRequest(SessionController controller) {
            HeapObject item = (HeapObject) parentRow.getNode();
            int defaultCnt;
            if(parentRow.getReference() == null) {
                defaultCnt = getCurrentVersion();
            } else {
                defaultCnt = parentRow.getReference().getVersion();
            }
            ReferenceRequest refReq = new ReferenceRequest(
                    defaultCnt,
                    getDirection(),
                    Collections.singletonList(item),
                    getCurrentVersion(),
                    Collections.<ObjectRef>emptyList(),
                    getDefaultMode().getReferenceType()
            );
            resetLatch();
            controller.requestReferences(refReq, this);
            awaitResponse();
            request = (ObjectStats) response;
        }

        /**
         * Second round trip, through the subclass's controller call. Merging is on only in holders
         * mode. A reply that is not an ItemListResult, including an abort that leaves the first
         * step's stats in response, gives an empty child list.
         */
        private void loadChildren(SessionController controller) {
            resetLatch();
            loadReferences(
                    request,
                    this,
                    controller,
                    getMode() == ReferenceMode.SHOW_HOLDERS,
                    getCurrentVersion(),
                    getParentPath(parentRow),
                    getParentWindow().getSessionConfig().getReferenceViewSettings().isFiltered()
            );
            awaitResponse();
            if(response instanceof ItemListResult) {
                children = new ArrayList<HeapObject>(((ItemListResult) response).getItems());
            } else {
                children = new ArrayList<HeapObject>();
            }
        }

        /**
         * Each child row gets the stats from the first step, which later requests use for their
         * version. Then the rows replace the parent's children, placeholder included.
         */
        private void populateChildren() {
            SortableTableModel m = buildModel(children);
            int cnt = m.getRowCount();
            List<Row> rows = new ArrayList<Row>(cnt);
            for(int i = 0; i < cnt; i++) {
                ReferenceRow row = (ReferenceRow) getOrCreateRow(m.getRowObject(i), m);
                row.setReference(request);
                if(row.hasChildren() && matchesRow(row)) {
                    // Removing the placeholder leaves such a row with nothing to expand, so a
                    // reference cycle stops here.
                    row.removeAllChildren();
                }
                rows.add(row);
            }
            getTreeModel().setChildren(parentRow, rows);
        }

        // A child equivalent to a row on the parent's path is marked and not expanded further
        private boolean matchesRow(ReferenceRow row) {
            // Compares the new row with every row on the parent's path, the parent included.
            RowPath parentSel = RowPath.of(parentRow);
            for(ExpandableRow r : parentSel.getRows()) {
                if(((ReferenceRow) r).isSameChainAs(row)) {
                    row.setUseAncestorIcon(true);
                    return true;
                }
            }
            return false;
        }

        /**
         * Child models are built like the root's, then the subclass's populateModel hook runs
         * before they are filled.
         */
        protected SortableTableModel buildModel(ArrayList<HeapObject> children) {
            ReferenceModel model = newModel();
            populateModel(model);
            fillModel(model, children);
            return model;
        }

        private void resetLatch() {
            latch = new CountDownLatch(1);
        }

        private void awaitResponse() {
            try {
                latch.await();
            } catch(InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
