package com.zendeno.core.analysis.query;

import com.zendeno.core.analysis.AbstractHeapAnalyzer;
import com.zendeno.core.analysis.DataSet;
import com.zendeno.core.command.request.heap.SortedSetRequest;
import com.zendeno.core.heap.collections.CollectionReferenceResolver;
import com.zendeno.core.heap.filter.SnapshotFilter;
import com.zendeno.core.heap.objects.ReferenceCallback;
import com.zendeno.core.model.HeapReference;
import com.zendeno.core.model.ReferenceInfo;
import com.zendeno.core.util.collections.IntIterator;
import com.zendeno.core.util.store.BoundedSet;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The references of the analysis as the queries see them: a reference that the internals of a
 * collection hold stands for a reference from the collection.
 */
public class SortedReferences implements SnapshotFilter {
    private final AbstractHeapAnalyzer analyzer;
    /**
     * Created on first use by resolver() and then reused for every later call.
     */
    private CollectionReferenceResolver resolver;

    public SortedReferences(AbstractHeapAnalyzer analyzer) {
        this.analyzer = analyzer;
    }

    /**
     * Built on first use, so constructing this filter does not build a resolver.
     */
    private CollectionReferenceResolver resolver() {
        if (resolver == null) {
            resolver = new CollectionReferenceResolver(analyzer);
        }
        return resolver;
    }

    @Override
    public ReferenceInfo resolve(ReferenceInfo reference, boolean implicitKeys) throws IOException {
        return resolver().resolveParentReference(reference, implicitKeys);
    }

    /**
     * The source side leads to the objects that the holder references by the reference's field
     * index; the target side to the contents of the collection that the reference resolves to.
     */
    @Override
    public void visitMatches(final ReferenceInfo reference, final MatchListener listener, boolean implicitKeys)
        throws IOException {
        // Resolved before the null check because the listener decides on the pair of original and
        // resolved keys.
        ReferenceInfo resolved = resolve(reference, implicitKeys);
        // Without a holder object there are no fields to visit, and the listener can reject the
        // key pair before any visiting.
        if (reference.getObject() == null || !listener.accept(reference.getKey(), resolved.getKey())) {
            return;
        }
        analyzer.setObjectValue((int) reference.getObject().getId(), new ReferenceCallback() {
            @Override
            public boolean visitField(int referencedId, int fieldIndex, boolean flag) throws IOException {
                // Only the field at the reference's own index counts. Returning true keeps the
                // visit going over all fields.
                if (fieldIndex == reference.getIndex()) {
                    listener.matched(referencedId, true);
                }
                return true;
            }
        });
        // Contents are reported only when resolving gave another reference that has an object: the
        // collection whose internals hold the reference.
        if (resolved != reference && resolved.getObject() != null) {
            resolver().visitContents((int) resolved.getObject().getId(), implicitKeys,
                (id, explicitKey) -> {
                    // -1 marks a content entry with no object id, so it is skipped.
                    if (id != -1) {
                        listener.matched(id, false);
                    }
                });
        }
    }

    /**
     * Sorts references by their kind, strong ones first, and then by the object that holds them.
     */
    public void sort(BoundedSet<HeapReference> references) {
        // The kind's natural order decides first. A null source id becomes Long.MIN_VALUE, so such
        // references come before any holder within their kind.
        references.sort(Comparator.comparing(HeapReference::getKind)
            .thenComparing(r -> r.getSourceId() == null ? Long.MIN_VALUE : r.getSourceId()));
    }

    /**
     * The objects of a data set that hold a reference to the object whose resolved key is the
     * requested one: the collections for references that their internals hold.
     */
    public DataSet createDataSet(SortedSetRequest request) throws IOException {
        DataSet result = analyzer.createDataSet(true);
        DataSet within = analyzer.getDataSet(request.getDataSetIndex());
        int target = (int) request.getObjectId();
        for (IntIterator i = analyzer.openReferenceIterator(target, true); i.hasNext(); ) {
            int source = i.next();
            // Negative ids from the reference iterator are no objects and are skipped.
            if (source < 0) {
                continue;
            }
            // A fresh list for each source, so references of one holder are not checked again for
            // the next.
            List<HeapReference> found = new ArrayList<HeapReference>();
            analyzer.collectReferences(found, source, target);
            for (HeapReference reference : found) {
                ReferenceInfo resolved = resolve(new ReferenceInfo(reference.getItem(), reference.getKind(),
                    reference.getIndex()), true);
                // The key is matched on the resolved reference, so the holder added is the
                // collection, not the internal object that holds the raw reference.
                if (resolved.getKey().equals(request.getKey()) && resolved.getObject() != null) {
                    int holder = (int) resolved.getObject().getId();
                    // Only holders that belong to the requested data set are kept.
                    if (within.contains(holder)) {
                        result.add(analyzer.getEntry(holder), holder);
                    }
                }
            }
        }
        return result;
    }
}
