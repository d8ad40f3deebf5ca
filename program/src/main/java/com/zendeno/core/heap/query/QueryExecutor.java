/*
 * Runs heap queries over the analyzer's data sets. queryObjects and queryReferences group
 * references by key into ReferenceGroups, and query builds a new data set by following references
 * inward or outward. Each path walks a data set's ids, turns each heap entry into reference
 * reports through visitObject and visitClass, and lets an ObjectVisitor subclass decide what to
 * record. Groups live in a map keyed by ReferenceKey and are fetched through entryFor. They are
 * closed by closeAll once the BlockFile opened for the query is done, and progress is reported
 * through the analyzer along the way.
 */
package com.zendeno.core.heap.query;

import com.zendeno.core.api.progress.ProgressType;
import com.zendeno.frontend.references.ReferenceDirection;
import com.zendeno.core.api.query.spec.ObjectQuery;
import com.zendeno.core.api.query.spec.ReferenceQuery;
import com.zendeno.core.api.query.spec.SelectionMode;
import com.zendeno.core.api.query.spec.SelectionQuery;
import com.zendeno.core.api.snapshot.ObjectQueryResult;
import com.zendeno.core.api.snapshot.ReferenceQueryResult;
import com.zendeno.core.analysis.AbstractHeapAnalyzer;
import com.zendeno.core.analysis.DataSet;
import com.zendeno.core.analysis.ExtraReference;
import com.zendeno.core.heap.objects.ObjectEntry;
import com.zendeno.core.heap.objects.ReferenceCallback;
import com.zendeno.core.model.ClassDescriptor;
import com.zendeno.core.model.ClassObject;
import com.zendeno.core.model.ClassStats;
import com.zendeno.core.model.ConstantEntry;
import com.zendeno.core.model.FieldDescriptor;
import com.zendeno.core.model.FieldInfo;
import com.zendeno.core.model.HeapObject;
import com.zendeno.core.model.ArrayType;
import com.zendeno.core.model.ObjectRef;
import com.zendeno.core.model.ReferenceGroup;
import com.zendeno.core.model.ReferenceInfo;
import com.zendeno.core.model.ReferenceKey;
import com.zendeno.core.model.ReferenceKind;
import com.zendeno.core.model.Refinement;
import com.zendeno.core.util.ids.IdSource;
import com.zendeno.core.util.ids.ReferenceIterator;
import com.zendeno.core.util.ids.sets.DefaultIdSet;
import com.zendeno.core.util.ids.sets.IdSet;
import com.zendeno.core.util.store.ArrayIntBuffer;
import com.zendeno.core.util.store.IntBuffer;
import com.zendeno.core.util.store.block.BlockFile;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 查询执行器
 */
public class QueryExecutor {
    // 分析上下文
    private AbstractHeapAnalyzer snapshot;

    // references walker
    private ReferenceWalker walker;

    /**
     * Copied from isPrecomputed; when false, instance-field reports carry index 0, so every field
     * of one class falls under a single key.
     */
    private boolean fullCheck;

    /**
     * Reused through set for every report that visitObject and visitClass send, instead of
     * allocating a ReferenceInfo per reference.
     */
    private ReferenceInfo pending = new ReferenceInfo();

    /**
     * 构造器
     *
     * @param analyzeContext 分析上下文
     */
    public QueryExecutor(AbstractHeapAnalyzer analyzeContext) {
        snapshot = analyzeContext;
        walker = new ReferenceWalker(snapshot);
        fullCheck = analyzeContext.isPrecomputed();
    }

    /**
     * 获取或创建指定键对应的结果组
     *
     * @param querySpecify   查询规范
     * @param queryResultMap query result的map
     * @return query result的item Value
     */
    protected static ReferenceGroup entryFor(ReferenceKey querySpecify, Map<ReferenceKey, ReferenceGroup> queryResultMap) {
        // Returns the group for a key and creates it on first use. The map stores a copy of the
        // key because callers reuse and reset their key objects; queryReferences, for example,
        // calls set on one criteria key in a loop, which would otherwise change keys already
        // stored in the map.
        ReferenceGroup result = queryResultMap.get(querySpecify);
        if (result == null) {
            result = new ReferenceGroup(querySpecify.getType(), querySpecify.getClassId(), querySpecify.getObjectId(), querySpecify.getIndex());
            queryResultMap.put((new ReferenceKey()).copyFrom(querySpecify), result);
        }
        return result;
    }

    /**
     * 访问对象
     */
    private void visitObject(final ObjectVisitor v, ObjectEntry entry) throws IOException {
        // Entry ids are narrowed to int, the id type used by the data sets and iterators here.
        int objectId = (int) entry.getId();
        final HeapObject item = snapshot.createItem(entry, false);
        // Kinds other than the three below produce no reports.
        switch (item.getKind()) {
            case INSTANCE_OF_CLASS:
                final ClassDescriptor cls = item.getClassDescriptor();
                // Instance objects are reported field by field through the analyzer callback, with
                // the callback's holderId passed on as the visitor's instanceId.
                snapshot.setObjectValue(objectId, new ReferenceCallback() {
                    @Override
                    public boolean visitField(int holderId, int fieldIndex, boolean instanceField) {
                        // An I/O failure inside the visitor is printed and the walk goes on, so it
                        // never reaches the caller of visitObject.
                        try {
                            v.visit(pending.set(ReferenceKind.INSTANCE_FIELD,
                                            cls.getId(), 0L, fullCheck ? fieldIndex : 0, item),
                                    (long) holderId);
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }
                        return true;
                    }
                });
                break;
            case OBJECT_ARRAY:
                // Array contents are reported once per array with a null instanceId, which the
                // collectors treat as matching any current target.
                v.visit(pending.set(ReferenceKind.CLASS_ARRAY_CONTENT, 0L, 0L, 0, item), null);
                break;
            case CONCRETE_CLASS:
                visitClass(v, (ClassObject) item);
                break;
        }
    }

    /**
     * 关闭查询结果集合
     */
    private void closeAll(Map<ReferenceKey, ReferenceGroup> resultMap) {
        // Runs in the finally blocks of both grouping queries after their result object has
        // already been built, so returned groups are closed too.
        Iterator iterator = resultMap.values().iterator();

        while(iterator.hasNext()) {
            ReferenceGroup group = (ReferenceGroup) iterator.next();
            group.close();
        }

    }

    /**
     * 访问类对象
     */
    private void visitClass(ObjectVisitor v, ClassObject c) throws IOException {
        // Static values are read by the same position as the field descriptors, so the values list
        // must be at least as long as the descriptor list.
        ClassDescriptor cls = c.getClassDescriptor();
        ArrayList<FieldDescriptor> fs = cls.getStaticFields();
        ArrayList<Long> ss = c.getStaticValues();
        int i;
        // Without descriptors, every static value is reported with index 0, since there is no way
        // to tell reference fields apart.
        if (fs == null) {
            for (i = 0; i < ss.size(); ++i) {
                v.visit(pending.set(ReferenceKind.STATIC_FIELD, cls.getId(), 0L, 0, c),
                        ss.get(i));
            }
        } else {
            // With descriptors, only reference-typed fields are reported, and each carries its
            // position in the descriptor list as its index.
            for (i = 0; i < fs.size(); ++i) {
                FieldInfo f = fs.get(i);
                if (f.isReference()) {
                    v.visit(pending.set(ReferenceKind.STATIC_FIELD, cls.getId(), 0L, i, c),
                            ss.get(i));
                }
            }

            Iterator iterator = c.getConstants().iterator();

            ConstantEntry cst;
            ObjectRef in;
            while (iterator.hasNext()) {
                cst = (ConstantEntry) iterator.next();
                v.visit(pending.set(ReferenceKind.CONSTANT, cls.getId(), 0L, 0, c), cst.getValue());
            }

            iterator = c.getInterfaces().iterator();

            while (iterator.hasNext()) {
                in = (ObjectRef) iterator.next();
                v.visit(pending.set(ReferenceKind.INTERFACES, cls.getId(), 0L, 0, c), in.getId());
            }

            // The class loader is reported unconditionally, so getClassLoader must not return null
            // here.
            v.visit(pending.set(ReferenceKind.CLASS_LOADER, cls.getId(), 0L, 0, c),
                    c.getClassLoader().getId());
            if (cls.getSuperclass() != null) {
                // The superclass is reported only when its class object exists among the extra
                // instances.
                ClassObject sc = snapshot.getExtraInstances().get(cls.getSuperclass());
                if (sc != null) {
                    v.visit(pending.set(ReferenceKind.SUPERCLASS, cls.getId(), 0L,0, c),
                            sc.getId());
                }
            }
        }

    }

    /**
     * 查询对象
     *
     * @param querySpecify 查询规范
     * @return 查询结果
     */
    public ObjectQueryResult queryObjects(ObjectQuery querySpecify)
            throws IOException {
        // Groups the holders of each reference key over every object of the data set and then over
        // the class objects of its classes. Progress runs over objects plus classes: with 3
        // objects and 1 class the total is 4, giving 25, 50, 75 and 100. Skipped classes do not
        // advance the count, so the last figure can stay below 100.
        DataSet in = snapshot.getDataSet(querySpecify.getDataSetId());
        Map<ReferenceKey, ReferenceGroup> resultMap = new HashMap<ReferenceKey, ReferenceGroup>();

        try {
            BlockFile bf = BlockFile.open();
            Throwable t = null;
            try {

                // Cross-checking of matches happens only when the query asks for it and the
                // snapshot is precomputed.
                ResultCollector v = new ResultCollector(
                        snapshot, resultMap,
                        querySpecify.isCheckAll() && snapshot.isPrecomputed(),
                        bf);
                Collection<ClassDescriptor> cs = in.getClasses();
                int total = in.size() + cs.size();
                long count = 0L;
                ReferenceIterator i = in.ids();

                while(i.hasNext()) {
                    int id = i.nextId();
                    snapshot.reportProgress(ProgressType.COLLECTING_DATA, 100L * ++count / (long)total);
                    this.visitObject(v, snapshot.getEntry(id));
                }

                Iterator classIterator = cs.iterator();

                // The nested loops skip null descriptors and descriptors without a name; the
                // method returns from inside once the class iterator is exhausted.
                while(true) {
                    ClassDescriptor cd;
                    do {
                        do {
                            if (!classIterator.hasNext()) {
                                return new ObjectQueryResult(new ArrayList<ReferenceGroup>(resultMap.values()));
                            }

                            cd = (ClassDescriptor) classIterator.next();
                        } while(cd == null);
                    } while(cd.getName() == null);

                    // java.lang.Class itself is not visited.
                    if (!cd.getName().equals("java.lang.Class")) {
                        ClassObject classItem = snapshot.getExtraInstances().get(cd);
                        if (classItem != null) {
                            snapshot.reportProgress(ProgressType.COLLECTING_DATA, 100L * ++count / (long)total);
                            this.visitClass(v, classItem);
                        }
                    }
                }
            } catch (Throwable ex) {
                t = ex;
                throw ex;
            } finally {
                if (bf != null) {
                    if (t != null) {
                        try {
                            bf.close();
                        } catch (Throwable closeError) {
                            t.addSuppressed(closeError);
                        }
                    } else {
                        bf.close();
                    }
                }

            }
        } finally {
            this.closeAll(resultMap);
        }
    }

    /**
     * 查询引用
     */
    public ReferenceQueryResult queryReferences(ReferenceQuery querySpecify)
            throws IOException {
        // Groups references into each target of the data set by key, then optionally narrows every
        // group through the query's refinements. visitedIds holds the targets whose reference
        // iterator yielded the -2 marker; only those take part in the extra-item pass below.
        IdSet visitedIds = new DefaultIdSet();
        Map<ReferenceKey, ReferenceGroup> resultMap = new HashMap<ReferenceKey, ReferenceGroup>();
        final DataSet dataSet = snapshot.getDataSet(querySpecify.getDataSetId());
        boolean noRefinement = querySpecify.isSetOnly();
        final List<Refinement> refinements = noRefinement ? Collections.emptyList() :
                querySpecify.getRefinements();
        // The collection phase gets one share of 100 and each refinement one more. With 2
        // refinements the share is 100 / 3 = 33, so collection reports up to 33 and the
        // refinements carry it to 33 + 66 = 99.
        int totalWork = 100 / (refinements.size() + 1);

        try {
            BlockFile bf = BlockFile.open();
            Throwable t = null;

            try {
                ReferenceCollector collector;
                // Set-only queries keep the referencing entries themselves. Otherwise the target
                // is counted per key, in LIST mode when refinements follow and COUNT mode when
                // none do.
                if (noRefinement) {
                    collector = new ReferenceCollector.SetReferenceCollector(snapshot,bf);
                } else {
                    collector = new ReferenceCollector.CountingCollector(snapshot,bf,
                            !refinements.isEmpty());
                }

                collector.init(resultMap,
                        querySpecify.isCheckAll() && snapshot.isPrecomputed());

                int total = dataSet.size();
                long count = 0L;
                ReferenceIterator objectIds = dataSet.ids();

                while(objectIds.hasNext()) {
                    int i = objectIds.nextId();
                    // Must precede the target's reports, because the collectors filter by the
                    // current object and the counting collector resets its per-target keys here.
                    collector.startObject(i);

                    snapshot.reportProgress(ProgressType.COLLECTING_DATA, totalWork * ++count / (long)total);

                    ReferenceIterator ie = snapshot.openReferenceIterator(i, true);

                    while(ie.hasNext()) {
                        int id = ie.nextId();
                        // The -2 marker is not an entry id, so it only records the target in
                        // visitedIds and is never visited.
                        if (id == -2) {
                            visitedIds.add(i);
                        } else {
                            visitObject(collector, snapshot.getEntry(id));
                        }
                    }
                }

                // One key object is reused for every extra item; entryFor copies it when a new
                // group is made.
                ReferenceKey criteria = new ReferenceKey();
                Iterator<ExtraReference> itemIterator = snapshot.getExtraItems().iterator();

                ExtraReference item;
                int id;
                while(itemIterator.hasNext()) {
                    item = itemIterator.next();
                    id = (int)item.getTargetId();
                    if (visitedIds.contains(id)) {
                        // In set-only mode a null entry is passed instead of the target's entry.
                        ObjectEntry w = noRefinement ? null : this.snapshot.getEntry(id);
                        entryFor(criteria.set(item.getReferenceKind(),0L, 0L, 0),
                                resultMap).addEntry(ReferenceGroup.Mode.SET, w, snapshot,bf);
                    }
                }

                if (refinements.size() > 0) {
                    final DataSet checkedDataSet = snapshot.getDataSet(querySpecify.getCheckedDataSetId());
                    // Refinements share checkWork = totalWork × count over counter = groups ×
                    // count steps. With totalWork 33, 2 refinements and 3 groups, each of the 6
                    // steps adds 66 / 6 = 11, running 44, 55 … 99.
                    final int checkWork = totalWork * refinements.size();
                    final int counter = resultMap.size() * refinements.size();
                    long counter1 = 0L;
                    Iterator groupIterator = resultMap.values().iterator();

                    while(groupIterator.hasNext()) {
                        final ReferenceGroup result = (ReferenceGroup) groupIterator.next();

                        for(int iid = 0; iid < refinements.size(); ++iid) {
                            snapshot.reportProgress(ProgressType.COLLECTING_DATA, (long)totalWork + checkWork * ++counter1 / (long)counter);

                            Refinement criteria1 = refinements.get(iid);
                            // The id source is taken again for every refinement and released in
                            // the finally below, even when the walk throws.
                            IdSource refs = result.getIdSource();
                            if (refs != null) {
                                try {
                                    ReferenceWalker.Visitor v;
                                    // Only the last refinement filters by the checked data set;
                                    // earlier ones add every id the walker reaches.
                                    if (iid == refinements.size() - 1) {
                                        v = new ReferenceWalker.Visitor() {
                                            @Override
                                            public void visit(int resultId) throws IOException {
                                                if (checkedDataSet.contains(resultId)) {
                                                    result.addId(ReferenceGroup.Mode.SET, resultId, snapshot, bf);
                                                }

                                            }
                                        };
                                    } else {
                                        v = new ReferenceWalker.Visitor() {
                                            @Override
                                            public void visit(int resultId) throws IOException {
                                                result.addId(ReferenceGroup.Mode.SET, resultId, snapshot, bf);
                                            }
                                        };
                                    }

                                    ReferenceIterator it2 = refs.ids();

                                    while(it2.hasNext()) {
                                        walker.walk(it2.nextId(), criteria1, v);
                                    }
                                } finally {
                                    try {
                                        ReferenceGroup.release(refs);
                                    } catch (Throwable releaseError) {
                                        // A release failure is printed and not rethrown, so it
                                        // cannot hide an error from the walk.
                                        releaseError.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                }

                return new ReferenceQueryResult(new ArrayList<ReferenceGroup>(resultMap.values()));
            } catch (Throwable ex) {
                t = ex;
                throw ex;
            } finally {
                if (bf != null) {
                    if (t != null) {
                        try {
                            bf.close();
                        } catch (Throwable closeError) {
                            t.addSuppressed(closeError);
                        }
                    } else {
                        bf.close();
                    }
                }

            }
        } finally {
            this.closeAll(resultMap);
        }
    }

    /**
     * 查询
     */
    public DataSet query(SelectionQuery querySpecify)
            throws IOException {
        // Any direction other than INCOMING is treated as outgoing.
        return querySpecify.getDirection() == ReferenceDirection.INCOMING ?
                this.queryIncoming(querySpecify) : this.queryOutgoing(querySpecify);
    }

    /**
     * 查询入向引用
     */
    private DataSet queryIncoming(SelectionQuery querySpecify) throws IOException {
        // Holder-mode selection ignores refinements.
        List<Refinement> refinements =
                querySpecify.getMode() == SelectionMode.HOLDERS ? Collections.emptyList() : querySpecify.getRefinements();
        final DataSet I = snapshot.getDataSet(querySpecify.getTargetDataSetId());
        // UNREFERENCED reserves the last 10 of 100 for mergeInto, which reports from 90 to 100.
        boolean checkUnreferenced = querySpecify.getMode() == SelectionMode.UNREFERENCED;
        int totalWork = checkUnreferenced ? 90 : 100;
        // With 90 and 2 refinements the step is 90 / 3 = 30: collectHolders gets 30, and the
        // refinements report 30 and then 45.
        int stepSize = totalWork / (refinements.size() + 1);
        DataSet I0 = collectHolders(querySpecify, stepSize);
        if (refinements.size() > 0) {
            // I0 is flushed before it is read as an id source and copied; the walks then add to
            // the copy.
            I0.flush();
            IdSource refs0 = I0.toIdSource();
            final DataSet copy = snapshot.copyDataSet(I0, true);
            I0 = copy;
            // A one-element array lets the anonymous visitors write to a buffer that is swapped on
            // every round.
            final IntBuffer[] refs1 = new IntBuffer[1];

            for(int iid = 0; iid < refinements.size(); ++iid) {
                snapshot.reportProgress(ProgressType.COLLECTING_DATA, (long)stepSize + (long)iid * (long)stepSize / (long)refinements.size());
                Refinement criteria = refinements.get(iid);

                ReferenceWalker.Visitor v;
                // The last refinement adds to the copy only the objects that are in the target
                // data set; earlier rounds gather every reached id into a fresh buffer that feeds
                // the next round.
                if (iid == refinements.size() - 1) {
                    v = new ReferenceWalker.Visitor() {
                        @Override
                        public void visit(int objectId) throws IOException {
                            if (I.contains(objectId)) {
                                copy.add(snapshot.getEntry(objectId), objectId);
                            }
                        }
                    };
                } else {
                    refs1[0] = new ArrayIntBuffer();
                    v = new ReferenceWalker.Visitor() {
                        @Override
                        public void visit(int objectId) throws IOException {
                            refs1[0].add(objectId);
                        }
                    };
                }

                ReferenceIterator it = refs0.ids();

                while(it.hasNext()) {
                    walker.walk(it.nextId(), criteria, v);
                }

                refs0 = refs1[0];
            }
            refs1[0] = null;
        }

        // For UNREFERENCED the result is the set of target objects that are not among the
        // collected holders.
        return checkUnreferenced ? this.mergeInto(I0, I) : I0;
    }

    /**
     * 返回 B 中不属于 A0 的对象
     */
    private DataSet mergeInto(DataSet A0, DataSet B) throws IOException {
        // A0 is flushed before its contains checks and the copy are made.
        A0.flush();
        int total = B.size();
        long count = 0L;
        // Each id of B is added unless A0 holds it. With B = {1, 2, 3} and A0 = {2}, ids 1 and 3
        // are added.
        DataSet result = snapshot.copyDataSet(A0, false);
        ReferenceIterator refs = B.ids();

        while(refs.hasNext()) {
            snapshot.reportProgress(ProgressType.CREATING_DATA_SET, 90L + 10L * ++count / (long)total);
            int id = refs.nextId();
            if (!A0.contains(id)) {
                result.add(snapshot.getEntry(id), id);
            }
        }

        A0.flush();
        return result;
    }

    /**
     * 查询出向引用
     */
    private DataSet queryOutgoing(SelectionQuery querySpecify) throws IOException {
        // Collects referrers for the query keys from every object of the data set and then from
        // the class objects of its classes. Progress runs over the combined count, e.g. 4 objects
        // and 2 classes give steps of 100 / 6.
        DataSet dataSet = snapshot.getDataSet(querySpecify.getDataSetId());
        int total = dataSet.size();
        long count = 0L;
        total += dataSet.getClasses().size();
        DataSet result = snapshot.createDataSet(true);
        ReferrerCollector collector = new ReferrerCollector(snapshot, result, querySpecify.getKeys());
        ReferenceIterator refs = dataSet.ids();

        int id;
        while(refs.hasNext()) {
            snapshot.reportProgress(ProgressType.CREATING_DATA_SET, 100L * ++count / (long)total);
            id = refs.nextId();
            this.visitObject(collector, snapshot.getEntry(id));
        }

        Iterator classIterator = dataSet.getClasses().iterator();

        while(classIterator.hasNext()) {
            ClassDescriptor cls = (ClassDescriptor) classIterator.next();
            snapshot.reportProgress(ProgressType.CREATING_DATA_SET, 100L * ++count / (long)total);
            // Classes without a class object among the extra instances are counted for progress
            // but not visited.
            ClassObject cObj = snapshot.getExtraInstances().get(cls);
            if (cObj != null) {
                this.visitObject(collector, snapshot.getEntry((int)cObj.getId()));
            }
        }

        return result;
    }

    /**
     * 收集持有者
     */
    private DataSet collectHolders(SelectionQuery querySpecify, int totalWork) throws IOException {
        // Visits every object that references each target of the data set and lets HolderCollector
        // record matches. In HOLDERS mode, an active INSTANCES key makes the method also gather
        // the classes of class-object targets so that their instances are filled in afterward. In
        // the other modes, the kinds of the active keys select which extra items can still add a
        // target that no visited reference matched.
        DataSet dataSet = snapshot.getDataSet(querySpecify.getDataSetId());
        Set<ReferenceKind> needed = null;
        IdSet foundByRef = null;
        List<ClassStats> holderInstances = null;
        Iterator i = querySpecify.getKeys().iterator();

        while(i.hasNext()) {
            ReferenceKey criteria = (ReferenceKey) i.next();
            if (criteria.isActive()) {
                // The first active INSTANCES key ends the scan and halves the progress budget,
                // e.g. 100 becomes 50; fillDataSet uses the second half.
                if (querySpecify.getMode() == SelectionMode.HOLDERS) {
                    if (criteria.getType() == ReferenceKind.INSTANCES) {
                        holderInstances = new ArrayList<ClassStats>();
                        totalWork /= 2;
                        break;
                    }
                } else {
                    if (needed == null) {
                        foundByRef = new DefaultIdSet();
                        needed = new HashSet<ReferenceKind>();
                    }

                    needed.add(criteria.getType());
                }
            }
        }

        DataSet result = snapshot.createDataSet(querySpecify.getMode() != SelectionMode.REFERENCED);
        HolderCollector collector = new HolderCollector(snapshot, querySpecify.getMode() == SelectionMode.HOLDERS, result, querySpecify.getKeys());
        int total = dataSet.size();
        long count = 0L;
        ReferenceIterator refs = dataSet.ids();

        while(refs.hasNext()) {
            snapshot.reportProgress(ProgressType.CREATING_DATA_SET, (long)totalWork * ++count / (long)total);
            int id = refs.nextId();
            // Resets the collector's found flag so isFound below refers only to this target.
            collector.startObject(id);
            boolean hasReferences = false;
            ReferenceIterator ie = snapshot.openReferenceIterator(id, true);

            while(ie.hasNext()) {
                int refId = ie.nextId();
                // The -2 marker from the reference iterator sets hasReferences instead of naming
                // an object to visit.
                if (refId == -2) {
                    hasReferences = true;
                } else {
                    this.visitObject(collector, snapshot.getEntry(refId));
                }
            }

            if (hasReferences) {
                if (holderInstances != null) {
                    ObjectEntry instance = snapshot.getEntry(id);
                    // Only class objects that have a descriptor contribute; their class id is
                    // queued as an instance class for fillDataSet.
                    if (instance.getKind() == ArrayType.CONCRETE_CLASS && instance.getClassDescriptor() != null) {
                        holderInstances.add(new ClassStats(ArrayType.INSTANCE_OF_CLASS,
                                instance.getClassDescriptor().getId()));
                    }
                } else if (foundByRef != null && !collector.isFound()) {
                    foundByRef.add(id);
                }
            }
        }

        if (foundByRef != null) {
            i = snapshot.getExtraItems().iterator();

            while(i.hasNext()) {
                ExtraReference item = (ExtraReference) i.next();
                int id = (int)item.getTargetId();
                if (needed.contains(item.getReferenceKind()) && foundByRef.contains(id)) {
                    // Removing the id means a target named by several matching extra items is
                    // added only once.
                    foundByRef.remove(id);
                    result.add(snapshot.getEntry(id), id);
                }
            }
        }

        if (holderInstances != null) {
            // The budget is passed as both offset and span, so filling reports from totalWork up
            // to about twice it.
            snapshot.fillDataSet(result, holderInstances, 0, true, totalWork, totalWork);
        }

        return result;
    }
}
