/*
 * Holds the results loaded for one heap walker object set and starts loads for the missing ones.
 * Each load method returns a cached result, or else marks its key pending, asks the heap walker
 * view to start the request and returns null; the matching setter stores the result and clears the
 * key. While a key is pending, further loads for it return null, so only one request per kind is
 * started; clearPending and setAllTasksPending override this. Objects are fetched in pages that
 * are appended to one list, names are remembered by object id, and sets and references are kept
 * per path to the root.
 */
package com.zendeno.frontend.heapwalker;

import com.zendeno.core.model.HeapObject;
import com.zendeno.core.model.ObjectFilter;
import com.zendeno.core.command.response.ChronoResult;
import com.zendeno.core.snapshot.ClassEvent;
import com.zendeno.core.command.response.ClassesResult;
import com.zendeno.core.session.heapdump.AllocationCounts;
import com.zendeno.core.session.snapshot.IncomingReferencesResult;
import com.zendeno.core.session.snapshot.NodeKey;
import com.zendeno.core.snapshot.ObjectStats;
import com.zendeno.core.session.snapshot.ObjectsResult;
import com.zendeno.frontend.base.view.mode.DisplayMode;
import com.zendeno.frontend.heap.biggest.BiggestTreeModel;
import com.zendeno.core.model.ObjectRef;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Caches the data loaded for one heap walker object set,
 * so that the same data is not requested again.
 */
public class HeapWalkerCache {
	/**
	 * Keys in pendingTasks, one per kind of load; both incoming reference loads share
	 * INCOMING_KEY.
	 */
	private static final String CLASSES_KEY = "classes";
	private static final String CHRONO_KEY = "chrono";
	private static final String INCOMING_KEY = "incomingReferences";
	private static final String OUTGOING_KEY = "outgoingReferences";
	private static final String BIGGEST_KEY = "biggestObjects";
	
    private ObjectStats snapshot;
	private SelectionStep session;
	private HeapWalkerView heapWalker;
	
	private boolean offline;

	private ClassesResult classes;
	private ChronoResult chrono;
	private IncomingReferencesResult incomingReferences;
	/**
	 * Filled by setIncomingReferences when reverseIncoming is set, that is, when the last incoming
	 * request was the reverse one.
	 */
	private IncomingReferencesResult reverseIncomingReferences;
	private NodeKey outgoingReferences;
	/**
	 * Objects fetched so far for the current filter, appended page by page through addObjects.
	 */
	private List<HeapObject> objects = new ArrayList<>();
	private EnumMap<DisplayMode,BiggestObjectsResult> biggestObjects = new EnumMap<DisplayMode,BiggestObjectsResult>(DisplayMode.class);
	/**
	 * The display mode of the last biggest objects request; setBiggestObjects stores its result
	 * under this mode.
	 */
	private DisplayMode biggestObjectsType;
	/**
	 * filter and filterInverted hold the filter the object list was fetched with; a different one
	 * clears the list.
	 */
	private ObjectFilter filter;
	private boolean filterInverted;
	private boolean reverseIncoming;
	
	/**
	 * Names set through rememberName, keyed by object id, so that other HeapObject instances with
	 * the same id get the same name.
	 */
	private HashMap<Long,String> namesById = new HashMap<>();
	
	private Map<List<ObjectRef>,ObjectStats> snapshotsByPath = new HashMap<>();
	private Map<List<ObjectRef>,ClassEvent> referencesByPath = new HashMap<>();
	/**
	 * Synchronized, so each add, remove and contains on it is atomic.
	 */
	private Set<String> pendingTasks = Collections.synchronizedSet(new HashSet<String>());
	/**
	 * While true, every load counts as pending and returns null without starting a request.
	 */
	private boolean allTasksPending = false;
	private final AllocationCounts allocationCounts = new AllocationCounts();
	
	/**
	 * With this constructor, loads ask heapWalker to request data for snapshot.
	 */
	public HeapWalkerCache(ObjectStats snapshot, SelectionStep session, HeapWalkerView heapWalker) {
        this.snapshot = snapshot;
        this.heapWalker = heapWalker;
		this.session = session;
		offline = false;
	}
	
	/**
	 * No snapshot or view is set here, and every load returns null before it would use them.
	 */
	public HeapWalkerCache() {
		offline = true;
	}
	
    public ObjectStats getSnapshot() {
        return snapshot;
    }

	public void setAllTasksPending(boolean b) {
		allTasksPending = b;
	}
	
	/** Gives the objects the names the set already knows, before they are shown. */
	public void prepareObjects(List<HeapObject> list) {
		if (list == null)
			return;
		for (HeapObject ho : list)
			applyName(ho);
	}

	/**
	 * A name that is already set is kept; an object without a name gets the name remembered for
	 * its id, if there is one.
	 */
	public void applyName(HeapObject ho) {
		if (ho == null || ho.getName() != null)
			return;
		String s = namesById.get(ho.getId());
		if (s != null)
			ho.setName(s);
	}
	
	public void rememberName(HeapObject ho, String name) {
		ho.setName(name);
		namesById.put(ho.getId(), name);
	}
	
	/** The counts of the set's objects at the allocation views' nodes. */
	public AllocationCounts getAllocationCounts() {
		return allocationCounts;
	}

	public SelectionStep getSession() {
		return session;
	}

	/**
	 * Returns null while the data is offline, pending or just requested. The result comes in later
	 * through setClasses. A cached result is reused unless refresh is asked for and it has no
	 * retained sizes yet.
	 */
	public ClassesResult loadClasses(boolean refresh) {
		if (offline || isPending(CLASSES_KEY))
			return null;
		if (classes != null && (!refresh || classes.isRetainedCalculated()))
			return classes;
		markPending(CLASSES_KEY);
        heapWalker.startSetRequest(snapshot, refresh);
		return null;
	}

	public void setClasses(ClassesResult classes) {
		this.classes = classes;
		markDone(CLASSES_KEY);
	}

	/**
	 * Same pattern as loadClasses, except that a cached chrono result is always reused.
	 */
	public ChronoResult loadChrono() {
		if (offline || isPending(CHRONO_KEY))
			return null;
		if (chrono == null) {
			markPending(CHRONO_KEY);
            heapWalker.startHeapChrono(snapshot);
			return null;
		} else
			return chrono;
	}

	public void setChrono(ChronoResult chrono) {
		this.chrono = chrono;
		markDone(CHRONO_KEY);
	}

	public IncomingReferencesResult loadIncomingReferences() {
		if (offline || isPending(INCOMING_KEY))
			return null;
		// Records that a forward request is in flight, so setIncomingReferences stores the answer
		// as forward; the request passes the set's object count and an empty list.
		if (incomingReferences == null) {
			reverseIncoming = false;
			markPending(INCOMING_KEY);
            heapWalker.startCumulIncoming(snapshot, false, snapshot.getObjectCount(), Collections.emptyList());
			return null;
		} else
			return incomingReferences;
	}

	public IncomingReferencesResult loadReverseIncomingReferences() {
		// Checks the same key as the forward load, so a forward and a reverse request are never
		// pending together, which keeps reverseIncoming matching the answer.
		if (offline || isPending(INCOMING_KEY))
			return null;
		if (reverseIncomingReferences == null) {
			reverseIncoming = true;
			markPending(INCOMING_KEY);
            heapWalker.startCumulIncoming(snapshot, true, snapshot.getObjectCount(), Collections.emptyList());
			return null;
		} else
			return reverseIncomingReferences;
	}

	public void setIncomingReferences(IncomingReferencesResult incomingReferences) {
		// Which field is filled depends on the direction of the last incoming load.
		if (reverseIncoming)
			this.reverseIncomingReferences = incomingReferences;
		else
			this.incomingReferences = incomingReferences;
		markDone(INCOMING_KEY);
	}

	public NodeKey loadOutgoingReferences() {
		if (offline || isPending(OUTGOING_KEY))
			return null;
		if (outgoingReferences == null) {
			markPending(OUTGOING_KEY);
            heapWalker.startCumulOutgoing(snapshot);
			return null;
		} else
			return outgoingReferences;
	}

	public void setOutgoingReferences(NodeKey outgoingReferences) {
		this.outgoingReferences = outgoingReferences;
		markDone(OUTGOING_KEY);
	}

	/**
	 * The filter change is tested by identity. Example: with 50 objects cached and 100 requested,
	 * 50 more are requested as a follow-up page and the 50 cached ones are returned. With an empty
	 * list, the first page is requested and null is returned. With enough objects cached, no
	 * request is made.
	 */
	public List<HeapObject> fetchObjects(int numRequested, ObjectFilter filter, boolean invertFilter) {
		if (this.filter != filter || invertFilter != this.filterInverted)
			objects.clear();
		this.filter = filter;
		filterInverted = invertFilter;
		if (objects.size() < numRequested) {
			heapWalker.requestObjects(snapshot, objects.size() == 0, numRequested - objects.size(), filter, invertFilter);
			if (objects.size() == 0)
				return null;
		}
		return objects;
	}

	/**
	 * Appends the answer's objects and returns the whole list.
	 */
	public List<HeapObject> addObjects(ObjectsResult request) {
		objects.addAll(request.getObjects());
		return objects;
	}

	public BiggestObjectsResult loadBiggestObjects(DisplayMode type) {
		if (offline || isPending(BIGGEST_KEY))
			return null;
		// Each display mode has its own cached result, but only one biggest objects request can be
		// pending, whatever its mode.
		BiggestObjectsResult cached = biggestObjects.get(type);
		if (cached == null) {
			biggestObjectsType = type;
			markPending(BIGGEST_KEY);
			heapWalker.requestBiggestObjects(snapshot);
			return null;
		} else
			return cached;
	}
	
	/**
	 * The result is stored under biggestObjectsType, so the answer belongs to the last requested
	 * mode; its tree field stays null here.
	 */
	public BiggestObjectsResult setBiggestObjects(List<HeapObject> list) {
		BiggestObjectsResult result = new BiggestObjectsResult(list);
		biggestObjects.put(biggestObjectsType, result);
		markDone(BIGGEST_KEY);
		return result;
	}
	
	public void putSnapshot(List<ObjectRef> pathToRoot, ObjectStats objects) {
		snapshotsByPath.put(pathToRoot, objects);
	}

	/**
	 * True when either a set or references were stored for the path.
	 */
	public boolean hasSnapshot(List<ObjectRef> pathToRoot) {
		return snapshotsByPath.containsKey(pathToRoot) || referencesByPath.containsKey(pathToRoot);
	}

	public ObjectStats getSnapshotFor(List<ObjectRef> pathToRoot) {
		return snapshotsByPath.get(pathToRoot);
	}

	public void putReferences(List<ObjectRef> pathToRoot, ClassEvent objects) {
		referencesByPath.put(pathToRoot, objects);
	}

	public ClassEvent getReferences(List<ObjectRef> pathToRoot) {
		return referencesByPath.get(pathToRoot);
	}
	
	/**
	 * allTasksPending overrides the state of each key.
	 */
	private boolean isPending(String key) {
		return allTasksPending || pendingTasks.contains(key);
	}

	private void markPending(String key) {
		pendingTasks.add(key);
	}

	private void markDone(String key) {
		pendingTasks.remove(key);
	}

	/**
	 * Drops all pending keys, so the next loads start new requests; allTasksPending is left
	 * unchanged.
	 */
	public void clearPending() {
		pendingTasks.clear();
	}
	
	/**
	 * The biggest objects of one display mode; tree is left for the caller to fill.
	 */
	public static class BiggestObjectsResult {
		public List<HeapObject> objects;
		public BiggestTreeModel tree;
		
		public BiggestObjectsResult(List<HeapObject> objects) {
			this.objects = objects;
		}
	}
}
