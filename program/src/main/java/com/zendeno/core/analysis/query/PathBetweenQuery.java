package com.zendeno.core.analysis.query;

import com.zendeno.core.analysis.AbstractHeapAnalyzer;
import com.zendeno.core.command.request.heap.PathBetweenRequest;
import com.zendeno.core.heap.PathReference;
import com.zendeno.core.model.HeapReference;
import com.zendeno.core.snapshot.PathBetweenResult;
import com.zendeno.core.util.collections.lists.IntArrayList;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Finds a shortest path of followed references from one object to another, by a breadth-first
 * search along the outgoing references.
 */
public class PathBetweenQuery {
    private PathBetweenQuery() {
    }

    public static PathBetweenResult execute(final AbstractHeapAnalyzer analyzer, PathBetweenRequest request)
        throws IOException {
        final int source = (int) request.getId();
        final int target = (int) request.getTargetId();
        // previous[id] is the object the search reached id from; INVALID_ID marks unreached, and
        // the source points at itself.
        final int[] previous = new int[analyzer.getObjectCount()];
        Arrays.fill(previous, AbstractHeapAnalyzer.INVALID_ID);
        final IntArrayList queue = new IntArrayList();
        queue.add(source);
        previous[source] = source;
        // The search stops as soon as the target is reached; level by level, this gives a path
        // with the fewest references.
        for (int head = 0; head < queue.size() && previous[target] == AbstractHeapAnalyzer.INVALID_ID; head++) {
            final int id = queue.get(head);
            SetCalculator.forEachReference(analyzer, id, referenced -> {
                // Ids outside the table are not followed.
                if (referenced < previous.length && previous[referenced] == AbstractHeapAnalyzer.INVALID_ID) {
                    previous[referenced] = id;
                    queue.add(referenced);
                }
            });
        }
        if (previous[target] == AbstractHeapAnalyzer.INVALID_ID) {
            return new PathBetweenResult((List<PathReference>) null);
        }
        List<PathReference> path = new ArrayList<PathReference>();
        // Walks back from the target and inserts each step at the front, so the path reads from
        // source to target; a source equal to the target gives an empty path.
        for (int id = target; id != source; id = previous[id]) {
            HeapReference reference = PathToRootQuery.reference(analyzer, previous[id], id);
            path.add(0, new PathReference(reference.getItem(), reference.getKind(), reference.getIndex(),
                analyzer.getItem(id, false)));
        }
        return new PathBetweenResult(path);
    }
}
