package com.zendeno.core.analysis;

import com.zendeno.agent.protocol.ProtocolInputStream;
import com.zendeno.agent.protocol.ProtocolOutputStream;
import com.zendeno.core.analysis.dominator.DominatorTree;
import com.zendeno.core.analysis.query.SetCalculator;
import com.zendeno.core.analysis.retained.RetainedSummary;
import com.zendeno.core.analysis.store.BlockIntList;
import com.zendeno.core.command.response.ClassesResult;
import com.zendeno.core.command.response.HeapItemsResult;
import com.zendeno.core.heap.HeapEntry;
import com.zendeno.core.heap.objects.ObjectEntry;
import com.zendeno.core.model.ArrayType;
import com.zendeno.core.model.ClassDescriptor;
import com.zendeno.core.model.HeapObject;
import com.zendeno.core.model.RootDescriptor;
import com.zendeno.core.model.SortOrder;
import com.zendeno.core.util.collections.IntIterator;
import com.zendeno.core.util.ids.IdSource;
import com.zendeno.core.util.store.MarkSet;
import com.zendeno.core.util.store.block.BlockFile;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * A set of objects of a heap analysis, such as all objects or the instances of a class. The ids
 * are kept in blocks of a block file, with the number of instances and of other objects (arrays
 * and class objects) and their shallow size. Set 0 holds the objects of the heap.
 */
public class DataSet implements IdSource {
    /**
     * At most this many objects are listed by getBiggestObjects; the rest are summed up.
     */
    private static final int BIGGEST_LIMIT = 100;

    private final int index;
    /**
     * When true, add checks membership first, which builds the members bitmap.
     */
    private final boolean unique;
    private final AbstractHeapAnalyzer analyzer;
    private BlockIntList storage;
    /**
     * Bitmap of the ids: an id sits in word id / 64 at bit id % 64, so id 130 is bit 2 of word 2.
     * Null until contains builds it; addInstance keeps it current afterwards, and release drops
     * it.
     */
    private long[] members;
    private int instanceCount;
    private int specialCount;
    private long shallowSize;
    /**
     * Stays -1 until the first instance arrives, then holds the common class id while all
     * instances share one, and turns 0 once two classes differ. singleClassId follows the same
     * rule for arrays and class objects.
     */
    private long rootClassId = -1L;
    private long singleClassId = -1L;
    private boolean transitive;
    private ClassesResult classesResult;
    private Set<ClassDescriptor> classFilter;
    private Collection<ClassDescriptor> classes;
    /**
     * The ids in sortOrder, kept for paging. addInstance clears it.
     */
    private int[] sortedIds;
    private SortOrder sortOrder;

    private DataSet(int index, boolean unique, AbstractHeapAnalyzer analyzer, BlockIntList storage) {
        this.index = index;
        this.unique = unique;
        this.analyzer = analyzer;
        this.storage = storage;
    }

    /**
     * @param forceOverwrite whether an object that is added again is ignored; otherwise the
     *                       caller adds each object once
     */
    public static DataSet create(int index, boolean forceOverwrite, AbstractHeapAnalyzer analyzer, BlockFile pool) {
        return new DataSet(index, forceOverwrite, analyzer, new BlockIntList(pool));
    }

    public static DataSet read(ProtocolInputStream in, AbstractHeapAnalyzer analyzer, BlockFile pool)
        throws IOException {
        // Members, classes and the sorted ids are not stored; they are rebuilt on demand.
        DataSet set = new DataSet(in.readInt(), in.readBoolean(), analyzer, null);
        set.instanceCount = in.readInt();
        set.specialCount = in.readInt();
        set.shallowSize = in.readLong();
        set.rootClassId = in.readLong();
        set.singleClassId = in.readLong();
        set.transitive = in.readBoolean();
        set.storage = BlockIntList.read(in, pool);
        return set;
    }

    /**
     * read takes the fields back in exactly this order, so both methods must change together.
     */
    public void write(ProtocolOutputStream out) throws IOException {
        out.writeInt(index);
        out.writeBoolean(unique);
        out.writeInt(instanceCount);
        out.writeInt(specialCount);
        out.writeLong(shallowSize);
        out.writeLong(rootClassId);
        out.writeLong(singleClassId);
        out.writeBoolean(transitive);
        storage.write(out);
    }

    public int getIndex() {
        return index;
    }

    public void add(HeapEntry entry, int id) {
        addInstance(id, entry.getItemType(), entry.getClassDescriptor(), entry.getOwnerId(), entry.getSize());
    }

    public void addInstance(int id, ArrayType kind, ClassDescriptor klass, int ownerId, long size) {
        // With unique, an id already present is skipped before it touches storage or counts.
        // Without it, a repeated id is stored and counted twice.
        if (unique && contains(id)) {
            return;
        }
        try {
            storage.add(id);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // The bitmap is updated only if contains has already built it; otherwise it is built from
        // storage later.
        if (members != null) {
            members[id >>> 6] |= 1L << id;
        }
        // Objects without a class, and class objects themselves, count under the analyzer's
        // special class for their kind. That class may be null, which gives class id 0.
        if (klass == null || kind == ArrayType.CONCRETE_CLASS) {
            klass = analyzer.findSpecialClass(kind);
        }
        long classId = klass == null ? 0L : klass.getId();
        if (kind == ArrayType.INSTANCE_OF_CLASS) {
            instanceCount++;
            // Example: instances of classes 5 and 5 leave 5. A third instance of class 7 sets 0,
            // and 0 then stays.
            rootClassId = rootClassId == -1L || rootClassId == classId ? classId : 0L;
        } else {
            specialCount++;
            singleClassId = singleClassId == -1L || singleClassId == classId ? classId : 0L;
        }
        shallowSize += size;
        // Any add invalidates the cached classes, classes result and sort order.
        classesResult = null;
        classes = null;
        sortedIds = null;
    }

    public boolean contains(int id) {
        if (members == null) {
            // Sized to cover every object of the analysis and the asked id. With 130 objects this
            // is 3 words of 64 bits.
            long[] bits = new long[(Math.max(analyzer.getObjectCount(), id + 1) >>> 6) + 1];
            for (IntIterator i = storage.iterator(); i.hasNext(); ) {
                int member = i.next();
                bits[member >>> 6] |= 1L << member;
            }
            members = bits;
        }
        // Negative ids and ids past the bitmap are not members.
        return id >= 0 && (id >>> 6) < members.length && (members[id >>> 6] & (1L << id)) != 0;
    }

    @Override
    public IntIterator ids() {
        return storage.iterator();
    }

    public int size() {
        return instanceCount + specialCount;
    }

    public int getInstanceCount() {
        return instanceCount;
    }

    public int getSpecialCount() {
        return specialCount;
    }

    public long getShallowSize() {
        return shallowSize;
    }

    /**
     * The shallow size of the instances of the set; the rest of the shallow size is that of its
     * arrays and class objects.
     */
    public long getInstanceSize() throws IOException {
        // Each entry is read again because shallowSize sums instances together with arrays and
        // class objects.
        long size = 0L;
        for (IntIterator i = ids(); i.hasNext(); ) {
            ObjectEntry entry = analyzer.getEntry(i.next());
            if (entry != null && entry.getItemType() == ArrayType.INSTANCE_OF_CLASS) {
                size += entry.getSize();
            }
        }
        return size;
    }

    /**
     * The class of the instances if they all have one class, else null.
     */
    public RootDescriptor getRoot() {
        // Only a positive id names a single class: 0 means mixed classes (or class id 0), and -1
        // means no instance yet.
        return instanceCount > 0 && rootClassId > 0L ? new RootDescriptor(rootClassId, ArrayType.INSTANCE_OF_CLASS) : null;
    }

    /**
     * The class of the arrays and class objects if they all have one class, else 0.
     */
    public long getSingleClassId() {
        // Maps both -1 (none yet) and 0 (mixed) to 0.
        return Math.max(singleClassId, 0L);
    }

    /**
     * The class of getSingleClassId, or null.
     */
    public ClassDescriptor getSingleClass() {
        return getClassById(getSingleClassId());
    }

    /**
     * The class of the id as the analysis of the set's heap dump holds it, or null.
     */
    public ClassDescriptor getClassById(long classId) {
        return analyzer.getClasses().get(classId);
    }

    public boolean isTransitive() {
        return transitive;
    }

    /**
     * Marks the set as closed under the references it holds.
     */
    public void setTransitive(boolean transitive) {
        this.transitive = transitive;
    }

    public IntIterator getRootIds() {
        return ids();
    }

    public BlockIntList getStorage() {
        return storage;
    }

    /**
     * Makes every id added so far part of the stored blocks.
     */
    public void flush() throws IOException {
        storage.close();
    }

    public IdSource toIdSource() {
        return this;
    }

    public ClassesResult getClassesResult() {
        return classesResult;
    }

    public void setClassesResult(ClassesResult classesResult) {
        this.classesResult = classesResult;
    }

    /**
     * The classes that a set selected by class is restricted to, or null.
     */
    public Set<ClassDescriptor> getClassFilter() {
        return classFilter;
    }

    public void setClassFilter(Set<ClassDescriptor> classFilter) {
        this.classFilter = classFilter;
    }

    public boolean isClassFiltered() {
        return classFilter != null;
    }

    /**
     * The classes of the objects of the set.
     */
    public Collection<ClassDescriptor> getClasses() throws IOException {
        if (classes == null) {
            Set<ClassDescriptor> result = new LinkedHashSet<ClassDescriptor>();
            for (IntIterator i = ids(); i.hasNext(); ) {
                ObjectEntry entry = analyzer.getEntry(i.next());
                if (entry != null && entry.getClassDescriptor() != null) {
                    result.add(entry.getClassDescriptor());
                }
            }
            classes = result;
        }
        return classes;
    }

    /**
     * The shallow size of the objects that the set reaches, itself included.
     */
    public long getDeepSize() throws IOException {
        // Marks everything reachable from the set, then scans every object id of the analysis. The
        // cost follows the size of the heap, not the set.
        MarkSet marks = new MarkSet(analyzer.getObjectCount());
        new SetCalculator(analyzer).markReachable(ids(), marks);
        long size = 0L;
        for (int id = 0; id < analyzer.getObjectCount(); id++) {
            if (marks.isMarked(id)) {
                size += analyzer.getShallowSize(id);
            }
        }
        return size;
    }

    /**
     * The size that would be freed without the set: the retained sizes of the objects of the set
     * that no other object of the set dominates.
     */
    public long getRetainedDeepSize() throws IOException {
        DominatorTree tree = analyzer.getDominatorTree();
        long size = 0L;
        for (IntIterator i = ids(); i.hasNext(); ) {
            int id = i.next();
            // Without a dominator tree every member counts with its shallow size. With a tree, a
            // member dominated by another member is skipped because that member's retained size
            // already includes it.
            if (tree == null || !isDominatedByMember(tree, id)) {
                size += tree == null ? analyzer.getShallowSize(id) : analyzer.getRetainedSize(id);
            }
        }
        return size;
    }

    private boolean isDominatedByMember(DominatorTree tree, int id) {
        // Walks up the dominator chain until a negative id ends it. Each step calls contains,
        // which may build the bitmap.
        for (int d = tree.getDominator(id); d >= 0; d = tree.getDominator(d)) {
            if (contains(d)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The objects of the set that no other object of the set dominates, the biggest by retained
     * size listed and the rest summed up. An object is listed if it retains at least a 200th of
     * the given size.
     */
    public RetainedSummary getBiggestObjects(long totalSize) throws IOException {
        DominatorTree tree = analyzer.getDominatorTree();
        // Without a dominator tree no object qualifies, so the summary is empty.
        List<int[]> tops = new ArrayList<int[]>();
        for (IntIterator i = ids(); i.hasNext(); ) {
            int id = i.next();
            if (tree != null && !isDominatedByMember(tree, id)) {
                tops.add(new int[] {id});
            }
        }
        // Sorted largest retained size first. A failing size lookup leaves the sort as an
        // UncheckedIOException.
        tops.sort((a, b) -> Long.compare(retained(b[0]), retained(a[0])));
        List<HeapObject> objects = new ArrayList<HeapObject>();
        long restMax = 0L;
        long restSum = 0L;
        int restCount = 0;
        for (int[] top : tops) {
            long size = retained(top[0]);
            // Example: with totalSize 1,000,000 the threshold is 5,000 bytes. Because the list is
            // sorted, once one object falls below the threshold all later ones go to the rest as
            // well. A totalSize under 200 gives threshold 0.
            if (objects.size() < BIGGEST_LIMIT && size >= totalSize / 200) {
                objects.add(analyzer.getItem(top[0], true));
            } else {
                restMax = Math.max(restMax, size);
                restSum += size;
                restCount++;
            }
        }
        return new RetainedSummary(objects, restMax, restSum, restCount);
    }

    private long retained(int id) {
        try {
            return analyzer.getRetainedSize(id);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * A page of the objects of the set in the given order; the first page sorts them. The order
     * is kept in memory, so the pool for temporary sets is not needed.
     */
    public HeapItemsResult getItems(boolean first, int offset, int count, SortOrder order, BlockFile pool)
        throws IOException {
        // The order is rebuilt for the first page, after any add, or when the order changes. Later
        // pages reuse it.
        if (first || sortedIds == null || order != sortOrder) {
            // Ids are copied in storage order. Orders other than the two size orders keep this
            // order.
            int[] ids = new int[size()];
            int n = 0;
            for (IntIterator i = ids(); i.hasNext() && n < ids.length; ) {
                ids[n++] = i.next();
            }
            if (order == SortOrder.RETAINED_SIZE || order == SortOrder.SHALLOW_SIZE) {
                final boolean retained = order == SortOrder.RETAINED_SIZE;
                // Boxed so that Arrays.sort can take a comparator. That sort is stable, so objects
                // of equal size keep storage order.
                Integer[] boxed = new Integer[n];
                for (int i = 0; i < n; i++) {
                    boxed[i] = ids[i];
                }
                // Largest first. Sizes are looked up on each comparison, so one object's size may
                // be read many times.
                java.util.Arrays.sort(boxed, (a, b) -> Long.compare(retained ? retained(b) : analyzer.getShallowSize(b),
                    retained ? retained(a) : analyzer.getShallowSize(a)));
                for (int i = 0; i < n; i++) {
                    ids[i] = boxed[i];
                }
            }
            sortedIds = ids;
            sortOrder = order;
        }
        List<HeapObject> items = new ArrayList<HeapObject>();
        // The page runs from offset to offset + count, clipped to the set; a negative offset
        // starts at 0.
        for (int i = Math.max(offset, 0); i < sortedIds.length && i < offset + count; i++) {
            items.add(analyzer.getItem(sortedIds[i], true));
        }
        // The total is the length of the whole set, so the caller can page through it.
        return new HeapItemsResult(items, Math.max(offset, 0), sortedIds.length);
    }

    /**
     * Drops what the set keeps in memory beside its ids.
     */
    public void release() {
        // sortedIds and the class filter are kept. The next contains rebuilds members from
        // storage.
        members = null;
        classes = null;
    }
}
