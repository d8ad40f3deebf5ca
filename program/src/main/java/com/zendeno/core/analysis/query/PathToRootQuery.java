package com.zendeno.core.analysis.query;

import com.zendeno.core.analysis.AbstractHeapAnalyzer;
import com.zendeno.core.command.request.heap.PathToRootRequest;
import com.zendeno.core.model.HeapReference;
import com.zendeno.core.model.ReferenceGroup;
import com.zendeno.core.model.ReferenceKind;
import com.zendeno.core.snapshot.PathToRootResult;
import com.zendeno.core.util.collections.IntIterator;
import com.zendeno.core.util.collections.lists.IntArrayList;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Finds a shortest path of references from a GC root to an object, by a breadth-first search
 * along the incoming references; the path is the group of the objects on it, in order.
 */
public class PathToRootQuery {
    private PathToRootQuery() {
    }

    public static PathToRootResult execute(AbstractHeapAnalyzer analyzer, PathToRootRequest request) throws IOException {
        int target = (int) request.getId();
        // next[id] is the object one step nearer the target; the target points at itself, which
        // ends the walk in path.
        int[] next = new int[analyzer.getObjectCount()];
        Arrays.fill(next, AbstractHeapAnalyzer.INVALID_ID);
        IntArrayList queue = new IntArrayList();
        queue.add(target);
        next[target] = target;
        for (int head = 0; head < queue.size(); head++) {
            int id = queue.get(head);
            // The iterator gives the objects that reference id, and ROOT_MARKER where a GC root
            // holds it.
            for (IntIterator i = analyzer.openReferenceIterator(id, true); i.hasNext(); ) {
                int source = i.next();
                // The search goes level by level, so the first object found that a root holds is
                // the nearest one to the target.
                if (source == AbstractHeapAnalyzer.ROOT_MARKER) {
                    return new PathToRootResult(path(analyzer, id, target, next));
                }
                // Negative sources other than the marker are skipped.
                if (source >= 0 && next[source] == AbstractHeapAnalyzer.INVALID_ID) {
                    next[source] = id;
                    queue.add(source);
                }
            }
        }
        // No root reaches the target: an empty group of unknown kind.
        return new PathToRootResult(new ReferenceGroup(ReferenceKind.UNKNOWN, 0L, target, 0));
    }

    /**
     * The objects of the path in order, from the one that a GC root holds to the target; the
     * group's kind is that of the root's reference.
     */
    private static ReferenceGroup path(AbstractHeapAnalyzer analyzer, int first, int target, int[] next)
        throws IOException {
        List<HeapReference> roots = new ArrayList<HeapReference>();
        analyzer.collectReferencesTo(first, roots);
        // The group's kind is that of the first reference collectReferencesTo lists for the
        // object.
        ReferenceGroup path = new ReferenceGroup(roots.get(0).getKind(), 0L, target, 0);
        for (int id = first; ; id = next[id]) {
            path.addId(ReferenceGroup.Mode.LIST, id, analyzer, null);
            // Only the target points at itself.
            if (next[id] == id) {
                return path;
            }
        }
    }

    /**
     * The first reference from the source to the target, or a reference of unknown kind if the
     * source holds it where references are not listed, such as the superclass of a class.
     */
    static HeapReference reference(AbstractHeapAnalyzer analyzer, int source, int target) throws IOException {
        List<HeapReference> found = new ArrayList<HeapReference>();
        analyzer.collectReferences(found, source, target);
        // The fallback names the source as the holder, with index 0.
        return found.isEmpty() ? new HeapReference(ReferenceKind.UNKNOWN, (long) source, 0L, 0,
            analyzer.getItem(source, false)) : found.get(0);
    }
}
