package com.zendeno.core.analysis.query;

import com.zendeno.core.analysis.AbstractHeapAnalyzer;
import com.zendeno.core.analysis.DataSet;
import com.zendeno.core.analysis.ExtraReference;
import com.zendeno.core.analysis.store.BlockIntList;
import com.zendeno.core.heap.objects.ObjectEntry;
import com.zendeno.core.heap.objects.ReferenceCallback;
import com.zendeno.core.model.ArrayType;
import com.zendeno.core.model.ClassDescriptor;
import com.zendeno.core.model.ReferenceKind;
import com.zendeno.core.util.collections.IntIterator;
import com.zendeno.core.util.collections.lists.IntArrayList;
import com.zendeno.core.util.store.MarkSet;

import java.io.IOException;
import java.util.EnumMap;
import java.util.Map;
import java.util.function.IntConsumer;

/**
 * Builds data sets by following references: the objects that the GC roots reach, and the objects
 * that a set of objects reaches. A reference is followed unless it is the referent of a soft, weak,
 * phantom or finalizer reference whose kind the analysis ignores.
 */
public class SetCalculator {
    /**
     * The first class the holder is an instance of decides; each kind name must be that of a
     * ReferenceKind constant for valueOf.
     */
    private static final String[][] REFERENCE_CLASSES = {
        {"java.lang.ref.SoftReference", "SOFT"}, {"java.lang.ref.WeakReference", "WEAK"},
        {"java.lang.ref.PhantomReference", "PHANTOM"}, {"java.lang.ref.FinalReference", "FINALIZER"}};

    private final AbstractHeapAnalyzer analyzer;

    public SetCalculator(AbstractHeapAnalyzer analyzer) {
        this.analyzer = analyzer;
    }

    /**
     * The strength of the references that objects of the class hold in their referent, or null
     * for a class that is no java.lang.ref.Reference.
     */
    public static ReferenceKind referenceKindOf(ClassDescriptor klass) {
        if (klass != null) {
            for (String[] entry : REFERENCE_CLASSES) {
                if (klass.isInstanceOf(entry[0])) {
                    return ReferenceKind.valueOf(entry[1]);
                }
            }
        }
        return null;
    }

    /**
     * Gives the consumer each object that the object references through a followed reference.
     */
    public static void forEachReference(final AbstractHeapAnalyzer analyzer, int id, final IntConsumer consumer)
        throws IOException {
        analyzer.setObjectValue(id, new ReferenceCallback() {
            private ObjectEntry holder;
            // Worked out only at the first flagged reference of a holder and kept for its others;
            // null means not yet known.
            private Boolean weakHolder;

            @Override
            public boolean shouldVisit(ObjectEntry entry) {
                holder = entry;
                weakHolder = null;
                // Leaf kinds hold no references to visit.
                return !entry.getItemType().isLeaf();
            }

            @Override
            public boolean visitField(int target, int index, boolean flag) {
                // Unresolved references, kept as -1, are skipped and the visit goes on.
                if (target < 0) {
                    return true;
                }
                // Only flagged references of class instances are taken as referents; flagged
                // elements of arrays are followed.
                if (flag && holder.getItemType() == ArrayType.INSTANCE_OF_CLASS) {
                    if (weakHolder == null) {
                        ReferenceKind kind = referenceKindOf(holder.getClassDescriptor());
                        // A referent is skipped only when its reference kind is disabled in the
                        // analysis.
                        weakHolder = kind != null && !analyzer.isRefTypeEnabled(kind);
                    }
                    if (weakHolder) {
                        return true;
                    }
                }
                consumer.accept(target);
                return true;
            }
        });
    }

    /**
     * Marks the objects that the given objects reach, themselves included.
     */
    public void markReachable(IntIterator starts, final MarkSet marks) throws IOException {
        final IntArrayList stack = new IntArrayList();
        while (starts.hasNext()) {
            int id = starts.next();
            // Starts outside the table are dropped, and one already marked is not pushed again, so
            // a duplicate is visited once.
            if (id >= 0 && id < analyzer.getObjectCount() && marks.mark(id)) {
                stack.add(id);
            }
        }
        while (!stack.isEmpty()) {
            // An explicit stack, depth first, so long chains of references cannot overflow the
            // call stack.
            forEachReference(analyzer, stack.removeAt(stack.size() - 1), target -> {
                // An object is pushed only when mark returns true for it, so cycles end.
                if (target < analyzer.getObjectCount() && marks.mark(target)) {
                    stack.add(target);
                }
            });
        }
    }

    /**
     * The ids of the objects that references from outside the heap hold.
     */
    public IntIterator rootIds() {
        IntArrayList roots = new IntArrayList();
        for (ExtraReference root : analyzer.getExtraItems()) {
            // Target ids are narrowed to int table ids.
            roots.add((int) root.getTargetId());
        }
        return roots.iterator();
    }

    /**
     * Builds the base set, the objects that the GC roots reach, and counts them in the statistics
     * and instance lists of their classes.
     */
    public DataSet build(MarkSet marks, com.zendeno.core.util.store.block.BlockFile pool) throws IOException {
        markReachable(rootIds(), marks);
        DataSet set = DataSet.create(0, false, analyzer, pool);
        // Ids are added in increasing order.
        for (int id = 0; id < analyzer.getObjectCount(); id++) {
            if (marks.isMarked(id)) {
                ObjectEntry entry = analyzer.getEntry(id);
                analyzer.resolveReference(entry);
                analyzer.setObjectReference(entry, id, false);
                set.add(entry, id);
            }
        }
        return set;
    }

    /**
     * The set of the objects that the given objects reach, themselves included.
     */
    public DataSet createReferencedSet(IntIterator rootIds, BlockIntList storage) throws IOException {
        MarkSet marks = new MarkSet(analyzer.getObjectCount());
        markReachable(rootIds, marks);
        DataSet set = analyzer.createDataSetWith(false, storage.getFile());
        for (int id = 0; id < analyzer.getObjectCount(); id++) {
            if (marks.isMarked(id)) {
                set.add(analyzer.getEntry(id), id);
            }
        }
        // Unlike the base set, this set is marked transitive.
        set.setTransitive(true);
        return set;
    }

    /**
     * Ends the building of the base sets; the calculator keeps nothing of them.
     */
    public void finish() {
    }

    /**
     * The classes that objects without a class of their own are counted under: java.lang.Class
     * for class objects and the array classes for arrays.
     */
    public Map<ArrayType, ClassDescriptor> getSpecialClasses() {
        Map<ArrayType, ClassDescriptor> result = new EnumMap<ArrayType, ClassDescriptor>(ArrayType.class);
        for (ClassDescriptor klass : analyzer.getClasses().values()) {
            // Classes without a name are skipped.
            if (klass.getName() != null && (klass.isArray() || "java.lang.Class".equals(klass.getName()))) {
                ArrayType kind = klass.getInstanceKind();
                // Of the object array classes only the one named "[Ljava.lang.Object" is kept; for
                // any other kind the last class met wins.
                if (kind != ArrayType.OBJECT_ARRAY || "[Ljava.lang.Object".equals(klass.getName())) {
                    result.put(kind, klass);
                }
            }
        }
        return result;
    }
}
