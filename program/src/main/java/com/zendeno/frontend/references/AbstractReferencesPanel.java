/*
 * Backs a heap-walker references view by wiring popup-menu actions to the current selection and
 * fetching references synchronously from the session controller. It registers for references and
 * path-to-root results. Each load sends a request, records its id in pendingRequestIds and blocks
 * on a lock. onReferenceResponse consumes that id, passes the references to the subclass's show
 * methods, stops the progress display and notifies the waiting thread. The GC root path search
 * follows the same pattern with gcRootTarget and gcRootLock, run as a ProgressDialog task.
 * cancelPending wakes every waiter, and subclasses supply the table model, limits, enabled
 * directions and rendering.
 */
package com.zendeno.frontend.references;

import com.welneria.framework.gui.OptionPaneHelper;
import com.welneria.framework.gui.ProceedCancel;
import com.welneria.framework.gui.ProgressDialog;
import com.welneria.framework.gui.SwingStyles;
import com.zendeno.common.limits.Limits;
import com.zendeno.core.comm.event.MessageListener;
import com.zendeno.core.comm.event.ProfilerMessage;
import com.zendeno.core.snapshot.PathToRootResult;
import com.zendeno.core.snapshot.ProfilingData;
import com.zendeno.core.command.response.ReferencesResult;
import com.zendeno.core.snapshot.SingleItemResult;
import com.zendeno.core.model.ClassDescriptor;
import com.zendeno.core.model.ClassObject;
import com.zendeno.core.model.HeapObject;
import com.zendeno.core.model.HeapReference;
import com.zendeno.core.model.ArrayType;
import com.zendeno.core.model.ArrayObject;
import com.zendeno.core.heap.ReferenceEntry;
import com.zendeno.core.model.ReferenceGroup;
import com.zendeno.core.model.ReferenceKind;
import com.zendeno.core.util.collections.maps.LongMap;
import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.SessionController;
import com.zendeno.frontend.heapwalker.HeapWalkerView;
import com.zendeno.frontend.heapwalker.references.ReferenceRow;
import com.zendeno.frontend.heapwalker.references.ReferenceTableModel;
import com.zendeno.frontend.objectset.ObjectSetPanel;
import com.zendeno.frontend.heapwalker.actions.SelectedInstancesAction;
import com.zendeno.frontend.reference.actions.ClassInstancesAction;
import com.zendeno.frontend.reference.actions.ClassObjectMenuAction;
import com.zendeno.frontend.reference.actions.CollectionMembersAction;
import com.zendeno.frontend.reference.actions.LoadedInstancesAction;
import com.zendeno.frontend.reference.actions.RetainedItemsAction;
import com.zendeno.frontend.reference.actions.SelectedClassObjectsAction;
import com.zendeno.frontend.reference.actions.ShowBytecodeAction;
import com.zendeno.frontend.reference.actions.ShowObjectIdsAction;
import com.zendeno.frontend.reference.actions.ShowSourceAction;
import com.zendeno.frontend.reference.actions.UseClassLoaderInstancesAction;
import com.zendeno.frontend.reference.actions.UseCollectionItemsAction;
import com.zendeno.frontend.reference.actions.UseRetainedObjectsAction;
import com.zendeno.frontend.heapwalker.references.tree.outgoing.SelectionListener;

import java.awt.EventQueue;
import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.Action;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSpinner;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

/**
 * Listens for profiler messages and tree selection changes; each blocking load holds its own lock
 * while the request is sent, so the response handler cannot notify before the caller is waiting.
 */
public abstract class AbstractReferencesPanel implements MessageListener, SelectionListener {

    /**
     * Ids of requests still awaiting a response. A response whose id is not here is ignored.
     */
    private Set<Integer> pendingRequestIds = new HashSet<Integer>();
    /**
     * Source of the controller, progress display, use action and walker view that every request
     * and dialog goes through.
     */
    private ObjectSetPanel session;
    /**
     * Set by loadIncoming and cleared once its response has been shown; an incoming result that
     * arrives while it is null is not processed at all.
     */
    private HeapObject incomingTarget;
    /**
     * Non-null only while findGcRootPath waits; onReferenceResponse and cancelPending clear it,
     * and a path result that comes after that is ignored.
     */
    private HeapObject gcRootTarget;
    /**
     * Created lazily on the event dispatch thread by ensureGcRootFinder and reused for later
     * searches; it stays null until the first search.
     */
    private PathToRootOptionsPanel gcRootFinder;
    private final Object incomingLock = new Object();
    protected final Object outgoingLock = new Object();
    private final Object gcRootLock = new Object();
    /**
     * Written under gcRootLock by the path handler and read by findGcRootPath after it wakes;
     * failures also set it true, so no "no path" message is added to the error already shown.
     */
    private boolean gcRootFound;
    private ShowObjectIdsAction toggleAction;
    /**
     * Backing value for isShowObjectIds; it is kept separate from the toggle action's button
     * model, which resetSelection and resetSelected bring back in line.
     */
    private boolean selected;
    private SelectedInstancesAction referenceAction;
    private SelectedClassObjectsAction outgoingAction;
    private ClassInstancesAction cumulatedAction;
    private CollectionMembersAction gcRootAction;
    private LoadedInstancesAction instanceAction;
    private RetainedItemsAction rootAction;
    private UseCollectionItemsAction collectionItemAction;
    private UseClassLoaderInstancesAction classLoaderAction;
    private UseRetainedObjectsAction retainedObjectsAction;
    private ClassObjectMenuAction selectedObjectAction;
    private JMenuItem selectedObjectsItem;
    private JMenuItem selectedObjectMenuItem;
    private JMenuItem collectionItem;
    private JMenuItem classLoaderItem;
    private JMenuItem retainedObjectsItem;
	private ShowSourceAction pathToRootAction;
	private ShowBytecodeAction referrerAction;
    
    /**
     * All five selection-dependent actions start disabled and stay so until updateForSelection
     * runs; the source and bytecode actions get targetProvider so they can ask for the class to
     * show.
     */
    protected AbstractReferencesPanel(ObjectSetPanel session, ReferenceTargetProvider targetProvider) {
        this.session = session;
        SessionController controller = session.getController();
		controller.addMessageListener(SingleItemResult.class, this);
        controller.addMessageListener(ReferencesResult.class, this);
        controller.addMessageListener(PathToRootResult.class, this);
        toggleAction = new ShowObjectIdsAction(this);
        selectedObjectAction = new ClassObjectMenuAction(this);
        selectedObjectAction.setEnabled(false);
        collectionItemAction = new UseCollectionItemsAction(this);
        collectionItemAction.setEnabled(false);
        classLoaderAction = new UseClassLoaderInstancesAction(this);
        classLoaderAction.setEnabled(false);
        retainedObjectsAction = new UseRetainedObjectsAction(this);
        retainedObjectsAction.setEnabled(false);
        referenceAction = new SelectedInstancesAction(this);
        outgoingAction = new SelectedClassObjectsAction(this);
        cumulatedAction = new ClassInstancesAction(this);
        gcRootAction = new CollectionMembersAction(this);
        instanceAction = new LoadedInstancesAction(this);
        rootAction = new RetainedItemsAction(this);
        // Reuses the session's own use action under different menu text, so enabling that action
        // in updateForSelection also enables this item.
        selectedObjectsItem = new JMenuItem(session.getUseAction());
        selectedObjectsItem.setText("Selected Objects");
        selectedObjectsItem.setIcon(null);
        selectedObjectMenuItem = selectedObjectAction.createMenuItem();
        collectionItem = new JMenuItem(collectionItemAction);
        collectionItem.setText("Items in Selected Collection");
        collectionItem.setIcon(null);
        classLoaderItem = new JMenuItem(classLoaderAction);
        classLoaderItem.setText("Loaded Instances By Selected Class Loader");
        classLoaderItem.setIcon(null);
        retainedObjectsItem = new JMenuItem(retainedObjectsAction);
        retainedObjectsItem.setText("Retained Objects");
        retainedObjectsItem.setIcon(null);
        pathToRootAction = new ShowSourceAction(session, targetProvider);
        referrerAction = new ShowBytecodeAction(session, targetProvider);
    }

    abstract public List<ReferenceRow> getReferences();

    abstract public ReferenceTableModel getTableModel();

    abstract protected boolean isDefaultSelected();

    abstract public void setDisplayed(boolean displayed);

    abstract protected boolean isOutgoingEnabled();

    public void onActivated() {
    }

    public Action getReferenceAction() {
        return referenceAction;
    }

    /** The action that shows the selected objects: the set of the selected instances. */
    public Action getShowAction() {
        // Returns the same instance as getReferenceAction.
        return referenceAction;
    }

    public SelectedClassObjectsAction getOutgoingAction() {
        return outgoingAction;
    }

    public ClassInstancesAction getCumulatedAction() {
        return cumulatedAction;
    }

    public CollectionMembersAction getGcRootAction() {
        return gcRootAction;
    }

    public LoadedInstancesAction getInstanceAction() {
        return instanceAction;
    }

    public RetainedItemsAction getRootAction() {
        return rootAction;
    }

    public UseCollectionItemsAction getCollectionItemAction() {
        return collectionItemAction;
    }

    public UseClassLoaderInstancesAction getClassLoaderAction() {
        return classLoaderAction;
    }

    public UseRetainedObjectsAction getRetainedObjectsAction() {
        return retainedObjectsAction;
    }

    public ClassObjectMenuAction getSelectedObjectAction() {
        return selectedObjectAction;
    }

    public Action getPathToRootAction() {
        return pathToRootAction;
    }

    public Action getReferrerAction() {
        return referrerAction;
    }

    public ShowObjectIdsAction getToggleAction() {
        return toggleAction;
    }

    /**
     * Only arrays can exceed the outgoing limit; with a limit of 1000, an array of 1500 elements
     * gives true and any non-array gives false.
     */
    protected boolean isOutgoingOverLimit(HeapObject item) {
        return item instanceof ArrayObject && ((ArrayObject) item).getElementCount() > getReferenceLimit();
    }

    /**
     * Compares the object's total incoming reference count against the same shared limit.
     */
    protected boolean isIncomingOverLimit(HeapObject item) {
        return item.getReferenceCount() > getReferenceLimit();
    }

    abstract protected int getReferenceLimit();

    abstract protected void setReferenceLimit(int limit);

    /**
     * Returns 0 when no prompt is needed, -1 when the user cancels, otherwise the limit the user
     * picked. The cast to ArrayObject runs only for object arrays, because any other kind returns
     * 0 before the second operand is evaluated.
     */
    public int checkOutgoingLimit(HeapObject item) {
    	if (item.getKind() != ArrayType.OBJECT_ARRAY || ((ArrayObject) item).getElementCount() <= getReferenceLimit())
    		return 0;
    	return confirmReferenceLimit("outgoing");
    }

    /**
     * Returns 0 when the reference count is within the limit; otherwise it returns whatever the
     * confirmation dialog yields, -1 on cancel.
     */
    public int checkIncomingLimit(HeapObject item) {
    	if (item.getReferenceCount() <= getReferenceLimit())
    		return 0;
    	return confirmReferenceLimit("incoming");
    }

    /**
     * Shows a proceed/cancel dialog with a spinner that starts at the current limit and runs from
     * 0 to Limits.MAX_REFERENCE_LIMIT in steps of 100. On proceed, the chosen value becomes the
     * new stored limit and is returned. For example, raising 1000 to 2000 stores and returns 2000.
     */
    private int confirmReferenceLimit(String type) {	
    	SpinnerModel model = new SpinnerNumberModel(
    			Integer.valueOf(getReferenceLimit()), Integer.valueOf(0), Integer.valueOf(Limits.MAX_REFERENCE_LIMIT), Integer.valueOf(100));
		JSpinner spinner = new JSpinner(model);
        JPanel optionPanel = new JPanel(new MigLayout("insets 10 0 5 0", "[]", "[]para[]"));
		optionPanel.add(SwingStyles.createOptionLabel("Only the first "), "split");
		optionPanel.add(spinner);
		optionPanel.add(SwingStyles.createOptionLabel(type + " references will be shown."));
		optionPanel.add(SwingStyles.createOptionLabel("Do you want to proceed?"), "newline, spanx");

        String message = 
        		"<html>There are more than <b>" + getReferenceLimit() + "</b> " + type + " references. Showing large numbers of references<br>" + 
        		"can take a while and make the displayed data hard to navigate.";
		ProceedCancel pc = (ProceedCancel) OptionPaneHelper.showOptionDialog(
    			getSession(), 
    			new Object[] {message, optionPanel}, "ZendeNo", 
    			0, 3, null, 
    			ProceedCancel.PROCEED, ProceedCancel.CANCEL, false);
        // Cancelling leaves the stored limit unchanged.
        if (!pc.isProceed())
        	return -1;
        int limit = (Integer) spinner.getValue();
        setReferenceLimit(limit);
        return limit;
	}

    /**
     * Adds the six prepared items in a fixed order, with a separator between the selection-based
     * entries and the collection, loader and retained entries.
     */
    public void addMenuItems(JPopupMenu popupMenu) {
        popupMenu.add(selectedObjectsItem);
        popupMenu.add(selectedObjectMenuItem);
        popupMenu.addSeparator();
        popupMenu.add(collectionItem);
        popupMenu.add(classLoaderItem);
        popupMenu.add(retainedObjectsItem);
    }

    /**
     * Shares the toggle action's button model, so the check mark follows the same state that
     * resetSelection and resetSelected set.
     */
    public JCheckBoxMenuItem createToggleMenuItem() {
        JCheckBoxMenuItem menuItem = new JCheckBoxMenuItem(toggleAction);
        menuItem.setModel(toggleAction.getToggleModel());
        return menuItem;
    }

    /**
     * Updates only the field; unlike resetSelection, it neither touches the toggle model nor calls
     * refresh.
     */
    public void setShowObjectIds(boolean selected) {
        if (selected != this.selected) {
            this.selected = selected;
        }
    }

    /** Whether the renderers append object ids: the panel's "Show Object IDs" toggle. */
    @Override
    public boolean isShowObjectIds() {
        return selected;
    }

    /**
     * Restores the subclass's default, pushes it into the shared toggle model and redraws through
     * refresh.
     */
    public void resetSelection() {
        setShowObjectIds(isDefaultSelected());
        toggleAction.getToggleModel().setSelected(selected);
        refresh();
    }

    public ObjectSetPanel getSession() {
        return session;
    }

    abstract protected void refresh();

    public void onHidden() {
    }

    public PathToRootOptionsPanel getGcRootFinder() {
        return gcRootFinder;
    }

    /**
     * Wakes every thread blocked in a load or GC root search. The loads' request ids stay pending,
     * so their responses that arrive later are still shown and end the progress; the GC root
     * target is cleared, so a later path result is dropped.
     */
    public void cancelPending() {
        if (gcRootFinder != null) {
            // Deactivates the finder panel before the waiting threads are released.
            gcRootFinder.setActive(false);
        }
        // notifyAll requires holding the lock, so each monitor is taken in turn.
        synchronized (outgoingLock) {
            outgoingLock.notifyAll();
        }
        synchronized (incomingLock) {
            incomingLock.notifyAll();
        }
        synchronized (gcRootLock) {
            gcRootTarget = null;
            gcRootLock.notifyAll();
        }
    }

    abstract protected boolean isIncomingEnabled();

    /**
     * Removes stale entries from the caller's list while scanning, so the single-selection checks
     * below count only live entries. Secondary entries feed only parentItems; entries without a
     * filter feed items and the object and class modes. Any entry with an item, secondary or
     * filtered included, turns on forRetainedItems.
     */
    public void updateForSelection(List<SelectionEntry> selectedEntries) {
        boolean forOutgoing = false;
        boolean forGcRoot = false;
        boolean forInstances = false;
        boolean forRetainedItems = false;
        boolean forSingleInstance = false;
        boolean forItemsInCollection = false;
        boolean forLoadedInstancesByLoader = false;
        Set<HeapObject> items = new HashSet<HeapObject>();
        Set<HeapObject> parentItems = new HashSet<HeapObject>();
        LongMap objectMap = getApplication().getAnalysis().getObjectMap();
        for (Iterator<SelectionEntry> iter = selectedEntries.iterator(); iter.hasNext(); ) {
            SelectionEntry selectedEntry = iter.next();
            if (selectedEntry.isStale()) {
                iter.remove();
                continue;
            }
            HeapObject item = selectedEntry.getItem();
            HeapReference reference = selectedEntry.getReference();
            if (selectedEntry.isSecondary()) {
            	parentItems.add(item);
    		}
            else if (selectedEntry.getFilter() == null) {
                if (item != null) {
                    items.add(item);
                }
                // Object mode needs the item to be present in the analysis object map; class mode
                // needs a concrete class.
                forOutgoing |= item != null && item.isInAnalysis(objectMap);
                forGcRoot |= item != null && item.getKind() == ArrayType.CONCRETE_CLASS;
            }
            forRetainedItems |= item != null;
            // Because && binds tighter than ||, this is true for any entry with an item, or for a
            // reference that is pending or of unknown kind.
            forInstances |= forRetainedItems || reference != null && (reference.isPending() || reference.getKind() == ReferenceKind.UNKNOWN);
        }
        boolean singleSelection = selectedEntries.size() == 1;
        if (singleSelection) {
            SelectionEntry selectedEntry = selectedEntries.get(0);
            HeapObject item = selectedEntry.getItem();
            HeapReference reference = selectedEntry.getReference();
            if (selectedEntry.getFilter() == null) {
            	// A single instance, or a single expandable reference, enables the source and
            	// bytecode actions.
            	forSingleInstance = item != null && item.getKind() == ArrayType.INSTANCE_OF_CLASS;
                if (!forSingleInstance) {
                    if (reference != null && reference.getKind().isExpandable()) {
                    	forSingleInstance = true;
                    }
                }
	            // Collection items are offered for an instance whose class descriptor reports
	            // instances, or for any object array.
	            forItemsInCollection = item != null && (item.getKind() == ArrayType.INSTANCE_OF_CLASS && item.getClassDescriptor().hasInstances() ||
	                    item.getKind() == ArrayType.OBJECT_ARRAY);
	            forLoadedInstancesByLoader = item != null && item.getKind() == ArrayType.INSTANCE_OF_CLASS && item.getClassDescriptor().isInterface();
            }
        }
        // Resets the session's selected action to the heap walker's default before the action
        // states are recomputed.
        session.setSelectedAction(session.getHeapWalker().getDefaultSelectAction());
        session.getUseAction().setEnabled(forInstances);
        // When both modes apply, object mode wins over class mode.
        if (forOutgoing) {
            selectedObjectAction.setEnabled(true);
            selectedObjectAction.setClassMode(false);
        }
        else if (forGcRoot) {
            selectedObjectAction.setEnabled(true);
            selectedObjectAction.setClassMode(true);
        }
        else {
            selectedObjectAction.setEnabled(false);
        }
        // Retained objects also require the application to allow a refresh.
        retainedObjectsAction.setEnabled(forInstances && getApplication().canRefresh());
        session.updateUseEnabled(forInstances);
        boolean multipleSelection = selectedEntries.size() > 1;
		pathToRootAction.setEnabled(forSingleInstance && !multipleSelection);
		referrerAction.setEnabled(forSingleInstance && !multipleSelection);
        collectionItemAction.setEnabled(forItemsInCollection);
        classLoaderAction.setEnabled(forLoadedInstancesByLoader);
        // Every action is given the same items and parentItems sets; with exactly one entry, the
        // collection and loaded-instances actions are also pointed at that entry's item, and keys
        // are included only when its class descriptor is an array.
        if (forRetainedItems) {
            if (singleSelection) {
                HeapObject item = selectedEntries.get(0).getItem();
                ClassDescriptor descriptor = item.getClassDescriptor();
                gcRootAction.setSelectedItem(item);
                gcRootAction.setIncludeKeys(descriptor != null && descriptor.isArray());
                instanceAction.setSelectedItem(item);
            }
            outgoingAction.setSelectedItems(items);
            cumulatedAction.setSelectedItems(items);
            rootAction.setItems(items, parentItems);
            referenceAction.setItems(items, parentItems);
        }
        else if (singleSelection) {
        	HeapReference reference = selectedEntries.get(0).getReference();
        	if (reference != null) {
        		HeapObject item = reference.getItem();
        		if (item != null && item instanceof ClassObject) {
        			referenceAction.setInstance(item.getClassDescriptor());
        		}
        	}
        }
    }

    /**
     * Same as resetSelection, but without refresh.
     */
    public void resetSelected() {
        selected = isDefaultSelected();
        toggleAction.getToggleModel().setSelected(selected);
    }

    /**
     * Dispatches on the exact runtime class, so subclasses of the two result types fall through. A
     * response is shown only if its id is still pending, which drops unknown or repeated ids. On
     * failure the error is reported, and whatever references the result carries are still shown.
     */
    @Override
    public void onReferenceResponse(ProfilerMessage event) {
        ProfilingData data = event.getData();
        if (data.getClass() == ReferencesResult.class) {
            boolean failed = data.isFailed();
            ReferencesResult result = (ReferencesResult) data;
            if (result.isOutgoing()) {
                synchronized (outgoingLock) {
                    if (pendingRequestIds.remove(event.getRequestId())) {
                        if (failed) {
                            getApplication().showCalculationError(data, "Error finding outgoing references");
                        }
                        for (HeapReference reference : result.getReferences()) { 
                            // Each outgoing reference is drawn under its own owner taken from the
                            // ReferenceEntry, not under a single target.
                            showReference(reference, ((ReferenceEntry) reference).getOwner());
                        }
                        session.stopProgress();
                        // Wakes the thread blocked in loadReferencesWithFilter.
                        outgoingLock.notifyAll();
                    }
                }
            }
            else if (incomingTarget != null) {
                synchronized (incomingLock) {
                    if (pendingRequestIds.remove(event.getRequestId())) {
                        if (failed) {
                            getApplication().showCalculationError(data, "Error finding incoming references");
                        }
                        showReferences(result.getReferences(), incomingTarget);
                        incomingTarget = null;
                        session.stopProgress();
                        // Wakes the thread blocked in loadIncoming, after incomingTarget is
                        // cleared so a second result is not drawn.
                        incomingLock.notifyAll();
                    }
                }
            }
        }
        else if (data.getClass() == PathToRootResult.class && gcRootTarget != null) {
            PathToRootResult pathToRootResult = (PathToRootResult) data;
            if (pathToRootResult.isOutOfMemory()) {
                try {
                    // Blocks this thread until the warning call has run on the event dispatch
                    // thread.
                    EventQueue.invokeAndWait(new Runnable() {
                        public void run() {
                            FrontendUi.showOutOfMemoryWarning();
                        }
                    });
                }
                catch (InterruptedException e) {
                    e.printStackTrace();
                }
                catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
            else if (pathToRootResult.isFailed()) {
                getApplication().showCalculationError(pathToRootResult, "Error calculating path to GC root");
            }
            synchronized (gcRootLock) {
                // Re-checked under the lock because cancelPending may clear the target between the
                // unlocked check above and this point.
                if (gcRootTarget == null) {
                    return;
                }
                if (pathToRootResult.isOutOfMemory() || pathToRootResult.isFailed()) {
                    gcRootFound = true;
                }
                else {
                    // An empty path still reaches showObjectReferences, but gcRootFound stays
                    // false, so the "no path" message follows.
                    gcRootFound = pathToRootResult.getPath().getCount() > 0;
                    showObjectReferences(pathToRootResult.getPath(), gcRootTarget);
                }
                gcRootTarget = null;
                gcRootLock.notifyAll();
            }
        }
    }

    /**
     * Runs outgoing then incoming, each blocking until its response or a cancel, so the caller
     * waits for both.
     */
    public void loadReferences(HeapObject item, int requestedOffset, int limit) {
        if (isOutgoingEnabled()) {
            loadOutgoing(item, requestedOffset, limit);
        }
        if (isIncomingEnabled()) {
            loadIncoming(item, requestedOffset, limit);
        }
    }

    /**
     * Defaults to false, which keeps isGcRootOptionEnabled false unless a subclass overrides this.
     */
    protected boolean isOutgoingSupported() {
        return false;
	}

	/**
	 * The GC-root flag sent with every request is true only when the subclass supports it and the
	 * display setting shows GC roots.
	 */
	protected boolean isGcRootOptionEnabled() {
        boolean visible = getApplication().getSettings().getDisplaySettings().getReferenceSettings().isShowGcRoots();
        boolean active = isOutgoingSupported() && visible;
        return active;
    }

    abstract protected void showObjectReferences(ReferenceGroup path, HeapObject item);

    /**
     * Returns at once, without starting progress, when reference analysis is disabled. The request
     * is sent while incomingLock is held, and wait releases it, so the response handler can only
     * take the lock after this thread is waiting. An interrupt returns early and leaves the id
     * pending.
     */
    public void loadIncoming(HeapObject item, int requestedOffset, int limit) {
        if (!isReferenceEnabled()) {
        	return;
        }
        session.startProgress();
        synchronized (incomingLock) {
            incomingTarget = item;
            int id = session.getController().requestSingleIncomingReferences(item.getId(), isGcRootOptionEnabled(), requestedOffset, limit);
            pendingRequestIds.add(id);
            try {
                incomingLock.wait();
            }
            catch (InterruptedException e) {
                /* ignore */
            }
        }
    }

	/**
	 * Reads the analysis settings each time, so a settings change applies to the next load.
	 */
	protected final boolean isReferenceEnabled() {
		boolean enabled = getApplication().getSettings().getAnalysisSettings().isEnabled();
		return enabled;
	}

	abstract protected void showReference(HeapReference reference, HeapObject item);

    abstract protected void showReferences(Collection<HeapReference> references, HeapObject item);

    public HeapWalkerView getApplication() {
        return session.getWalkerView();
    }

    /**
     * A null filter is passed through to the outgoing request.
     */
    public void loadOutgoing(HeapObject item, int requestedOffset, int limit) {
        loadReferencesWithFilter(item, null, requestedOffset, limit);
    }

    /**
     * Mirrors loadIncoming on outgoingLock; referenceIds, limit and offset go to the controller
     * unchanged, and the thread returns after the response or cancelPending.
     */
    public void loadReferencesWithFilter(HeapObject item, Set<Long> referenceIds, int requestedOffset, int limit) {
        if (!isReferenceEnabled()) {
        	return;
        }
        session.startProgress();
        synchronized (outgoingLock) {
            SessionController controller = session.getController();
            int id = controller.requestSingleOutgoingReferences(item.getId(), referenceIds, isGcRootOptionEnabled(), requestedOffset, limit);
            pendingRequestIds.add(id);
            try {
                outgoingLock.wait();
            }
            catch (InterruptedException e) {
                /* ignore */
            }
        }
    }

    /**
     * Does nothing unless analysis is enabled and a finder is active and not finished. On the
     * event dispatch thread, the dialog is given the task before it is shown so that run can hand
     * it to showDialog. After setVisible returns, a cancel triggers a refresh, and the "no path"
     * message appears only when no path was found.
     */
    public void showGcRootPath(HeapObject item) {
        if (!isReferenceEnabled() || !ensureGcRootFinder()) {
            return;
        }
        final GcRootPathTask rootPathTask = new GcRootPathTask(item);
        SwingStyles.runOnEdt(new Runnable() {
            public void run() {
                ProgressDialog dialog = new ProgressDialog(getApplication().getFrame(), "Please wait", false,
                        "Calculating path to GC roots ...", null, true, null, rootPathTask);
                rootPathTask.setDialog(dialog);
                dialog.setVisible(true);
				dialog.dispose();
                if (dialog.isCancelled()) {
                    getApplication().handleRefresh();
                }
                rootPathTask.showNoPathMessage();
            }
        });
    }

    /**
     * Creates and activates the finder on the event dispatch thread, directly if already there,
     * otherwise through invokeAndWait. Returns true only when the finder exists and is not
     * finished.
     */
    private boolean ensureGcRootFinder() {
        Runnable r = new Runnable() {
            public void run() {
                if (gcRootFinder == null) {
                    gcRootFinder = new PathToRootOptionsPanel(getApplication());
                }
                gcRootFinder.setActive(true);
            }
        };
        try {
            if (EventQueue.isDispatchThread()) {
                r.run();
            }
            else {
                SwingUtilities.invokeAndWait(r);
            }
        }
        catch (InterruptedException e) {
            e.printStackTrace();
        }
        catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return gcRootFinder != null && !gcRootFinder.isFinished();
    }

    /**
     * Sends the request and blocks until the path result or cancelPending. After a cancel false
     * is returned.
     */
    private boolean findGcRootPath(HeapObject item) {
        synchronized (gcRootLock) {
            // Cleared first, so a wake-up from cancelPending reports false rather than the
            // previous search's result.
            gcRootFound = false;
            gcRootTarget = item;
            // Sent while gcRootLock is held, so the path handler cannot notify before wait has
            // released the lock.
            session.getController().requestGcRootPath(item.getId(), gcRootFinder.getTargetIds(),
            		gcRootFinder.isIncludeKeys(), gcRootFinder.getLimit(), isGcRootOptionEnabled());
            try {
                gcRootLock.wait();
            }
            catch (InterruptedException e) {
                /* ignore */
            }
        }
        return gcRootFound;
    }

	/**
	 * Called from the search task with the progress dialog when a path was found.
	 */
	abstract protected void showDialog(ProgressDialog dialog);

    /**
     * Task passed to the ProgressDialog; run records the search result in found, and
     * showNoPathMessage reads it once the dialog has closed.
     */
    private class GcRootPathTask implements Runnable {

        private HeapObject item;
        private boolean found;
        private ProgressDialog dialog;

        public GcRootPathTask(HeapObject item) {
            this.item = item;
        }

        public void run() {
            // Blocks until the path result or cancelPending.
            found = findGcRootPath(item);
            if (found) {
                showDialog(dialog);
            }
        }

        public void showNoPathMessage() {
            if (!found) {
                FrontendUi.showMessageLater(getApplication().getFrame(), "No path to root found",
                        "No path to a GC root was found. The selected object is not strongly referenced.",
						2);
            }
        }

        public void setDialog(ProgressDialog dialog) {
            this.dialog = dialog;
        }

    }

}
