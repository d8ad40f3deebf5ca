package com.zendeno.core.analysis.cumulative;

import com.zendeno.core.analysis.AbstractHeapAnalyzer;
import com.zendeno.core.analysis.DataSet;
import com.zendeno.core.command.request.heap.CumulativeIncomingRequest;
import com.zendeno.core.command.request.heap.CumulativeOutgoingRequest;
import com.zendeno.core.command.request.heap.CumulativeSetRequest;
import com.zendeno.core.command.response.CumulativeIncomingResult;
import com.zendeno.core.command.response.CumulativeOutgoingResult;
import com.zendeno.core.heap.objects.ObjectEntry;
import com.zendeno.core.heap.objects.ReferenceCallback;
import com.zendeno.core.model.ClassDescriptor;
import com.zendeno.core.model.HeapReference;
import com.zendeno.core.model.ReferenceGroup;
import com.zendeno.core.model.ReferenceKey;
import com.zendeno.core.model.ReferenceKind;
import com.zendeno.core.util.collections.IntIterator;
import com.zendeno.core.util.ids.IdSource;
import com.zendeno.core.util.ids.ReferenceIterator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The references of all objects of a data set taken together, grouped by the kind of reference,
 * the class of the holding object and the index of the field: outgoing groups hold the referenced
 * objects, incoming groups the referring ones. References from outside the heap form one group
 * of each kind.
 */
public class CumulativeReferences {
    private final AbstractHeapAnalyzer analyzer;

    public CumulativeReferences(AbstractHeapAnalyzer analyzer) {
        this.analyzer = analyzer;
    }

    public CumulativeOutgoingResult getOutgoing(CumulativeOutgoingRequest request) throws IOException {
        return new CumulativeOutgoingResult(new ArrayList<ReferenceGroup>(outgoing(request.getDataSetIndex()).values()));
    }

    public CumulativeIncomingResult getIncoming(CumulativeIncomingRequest request) throws IOException {
        return new CumulativeIncomingResult(new ArrayList<ReferenceGroup>(incoming(request.getDataSetIndex()).values()));
    }

    /**
     * The objects of one group.
     */
    public DataSet createDataSet(CumulativeSetRequest request) throws IOException {
        // Groups are recomputed on each request, so the key must be built the same way as group
        // builds it.
        Map<ReferenceKey, ReferenceGroup> groups = request.isOutgoing() ? outgoing(request.getDataSetIndex())
            : incoming(request.getDataSetIndex());
        DataSet result = analyzer.createDataSet(true);
        ReferenceGroup group = groups.get(request.getKey());
        // A key that matches no group gives an empty data set.
        IdSource ids = group == null ? null : group.getIdSource();
        if (ids != null) {
            for (ReferenceIterator i = ids.ids(); i.hasNext(); ) {
                int id = i.nextId();
                result.add(analyzer.getEntry(id), id);
            }
        }
        return result;
    }

    private Map<ReferenceKey, ReferenceGroup> outgoing(int dataSetIndex) throws IOException {
        // Groups are listed in the order they were first met.
        final Map<ReferenceKey, ReferenceGroup> groups = new LinkedHashMap<ReferenceKey, ReferenceGroup>();
        for (IntIterator i = analyzer.getDataSet(dataSetIndex).ids(); i.hasNext(); ) {
            analyzer.setObjectValue(i.next(), new ReferenceCallback() {
                private ReferenceKind kind;
                private long classId;
                private boolean instance;

                @Override
                public boolean shouldVisit(ObjectEntry entry) {
                    // visitField relies on this call having set kind, classId and instance for the
                    // object whose references follow.
                    ClassDescriptor klass = entry.getClassDescriptor();
                    // Objects without a class descriptor are grouped under class id 0, as
                    // references from outside the heap are.
                    classId = klass == null ? 0L : klass.getId();
                    switch (entry.getItemType()) {
                        case INSTANCE_OF_CLASS:
                            kind = ReferenceKind.INSTANCE_FIELD;
                            break;
                        case CONCRETE_CLASS:
                            kind = ReferenceKind.STATIC_FIELD;
                            break;
                        // Every item type other than instances and classes counts as array
                        // content.
                        default:
                            kind = ReferenceKind.CLASS_ARRAY_CONTENT;
                    }
                    // Array elements all go to index 0, giving one group per array class rather
                    // than one per element.
                    instance = kind != ReferenceKind.CLASS_ARRAY_CONTENT;
                    return true;
                }

                @Override
                public boolean visitField(int target, int index, boolean flag) {
                    // A negative target is not an object of the analysis and is left out.
                    if (target >= 0) {
                        group(groups, kind, classId, instance ? index : 0, target);
                    }
                    return true;
                }
            });
        }
        return groups;
    }

    private Map<ReferenceKey, ReferenceGroup> incoming(int dataSetIndex) throws IOException {
        Map<ReferenceKey, ReferenceGroup> groups = new LinkedHashMap<ReferenceKey, ReferenceGroup>();
        List<HeapReference> found = new ArrayList<HeapReference>();
        for (IntIterator i = analyzer.getDataSet(dataSetIndex).ids(); i.hasNext(); ) {
            int id = i.next();
            for (IntIterator sources = analyzer.openReferenceIterator(id, true); sources.hasNext(); ) {
                int source = sources.next();
                // The list is reused; clearing it for each source keeps references of the last
                // source from being grouped again.
                found.clear();
                // The object is held from outside the heap: one group per kind of reference, with
                // class 0 and index 0.
                if (source == AbstractHeapAnalyzer.ROOT_MARKER) {
                    analyzer.collectReferencesTo(id, found);
                    for (HeapReference reference : found) {
                        group(groups, reference.getKind(), 0L, 0, id);
                    }
                } else if (source >= 0) {
                    analyzer.collectReferences(found, source, id);
                    for (HeapReference reference : found) {
                        ClassDescriptor holderClass = reference.getItem() == null ? null
                            : reference.getItem().getClassDescriptor();
                        // Incoming groups hold the referring object (source), not the referenced
                        // one.
                        group(groups, reference.getKind(), holderClass == null ? 0L : holderClass.getId(),
                            reference.getKind() == ReferenceKind.CLASS_ARRAY_CONTENT ? 0 : reference.getIndex(), source);
                    }
                }
            }
        }
        return groups;
    }

    private static void group(Map<ReferenceKey, ReferenceGroup> groups, ReferenceKind kind, long classId, int index,
        int id) {
        // The third value is 0 in every key and group built here.
        ReferenceKey key = new ReferenceKey().set(kind, classId, 0L, index);
        ReferenceGroup group = groups.get(key);
        if (group == null) {
            group = new ReferenceGroup(kind, classId, 0L, index);
            groups.put(key, group);
        }
        group.addId(ReferenceGroup.Mode.SET, id, null, null);
    }
}
