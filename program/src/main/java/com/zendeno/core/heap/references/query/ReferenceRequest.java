package com.zendeno.core.heap.references.query;

import com.zendeno.core.api.query.spec.SelectionMode;
import com.zendeno.core.model.HeapObject;
import com.zendeno.core.model.ObjectRef;
import com.zendeno.frontend.references.ReferenceDirection;

import java.util.ArrayList;
import java.util.List;

/**
 * What the reference views of the heap walker ask the analysis for: the references in a direction
 * of the root objects, in the object set of a version, as seen from the current version, below
 * the path of objects from the expanded row up to the root (nearest first), selected in a mode.
 */
public class ReferenceRequest {
    private final int version;
    private final ReferenceDirection direction;
    private final List<HeapObject> roots;
    /**
     * version picks the object set, and currentVersion is the version the references are seen
     * from; the two can differ.
     */
    private final int currentVersion;
    /**
     * Nearest first: index 0 is the object of the expanded row, and the last element is the root.
     */
    private final List<ObjectRef> parentPath;
    private final SelectionMode mode;

    public ReferenceRequest(int version, ReferenceDirection direction, List<HeapObject> roots, int currentVersion,
                            List<ObjectRef> parentPath, SelectionMode mode) {
        this.version = version;
        this.direction = direction;
        // Both lists are copied, so later changes to the caller's lists leave the request as it
        // is. The getters return these copies themselves.
        this.roots = new ArrayList<>(roots);
        this.currentVersion = currentVersion;
        this.parentPath = new ArrayList<>(parentPath);
        this.mode = mode;
    }

    public int getVersion() {
        return version;
    }

    public ReferenceDirection getDirection() {
        return direction;
    }

    public List<HeapObject> getRoots() {
        return roots;
    }

    public int getCurrentVersion() {
        return currentVersion;
    }

    public List<ObjectRef> getParentPath() {
        return parentPath;
    }

    public SelectionMode getMode() {
        return mode;
    }
}
