package com.zendeno.core.heap.query;

import com.zendeno.core.analysis.AbstractHeapAnalyzer;
import com.zendeno.core.analysis.query.SetCalculator;
import com.zendeno.core.model.Refinement;
import com.zendeno.core.util.collections.IntIterator;
import com.zendeno.core.util.collections.lists.IntArrayList;

import java.io.IOException;

/**
 * Takes one refinement step of a reference query from an object: the step goes on to the objects
 * that the object references.
 */
class ReferenceWalker {
    private final AbstractHeapAnalyzer snapshot;

    ReferenceWalker(AbstractHeapAnalyzer snapshot) {
        this.snapshot = snapshot;
    }

    public void walk(int id, Refinement refinement, Visitor visitor) throws IOException {
        // Every referenced id is collected before any visit. The visitor runs only after
        // forEachReference has returned, in the order the ids were reported, duplicates included.
        IntArrayList reached = new IntArrayList();
        SetCalculator.forEachReference(snapshot, id, reached::add);
        for (IntIterator i = reached.iterator(); i.hasNext(); ) {
            visitor.visit(i.next());
        }
    }

    interface Visitor {
        void visit(int id) throws IOException;
    }
}
