/*
 * Configures a reference controller for the outgoing tree: it reports the outgoing direction and
 * tree view kind, turns on GC path support, and counts child elements only for object arrays.
 */
package com.zendeno.frontend.heapwalker.references.tree.outgoing;

import com.zendeno.core.model.HeapObject;
import com.zendeno.core.model.ArrayObject;
import com.zendeno.core.model.ArrayType;
import com.zendeno.frontend.references.ReferenceViewKind;

public class OutgoingTreeContent extends ReferenceController {
    public OutgoingTreeContent(ReferenceTreeView view) {
        super(view);
    }

    /**
     * The cast relies on every object of kind OBJECT_ARRAY being an ArrayObject; an object array
     * of length 5 gives 5.
     */
    @Override
    public int countFor(HeapObject referer) {
        // Only object arrays report elements, as their length; everything else counts 0.
        if (referer.getKind() == ArrayType.OBJECT_ARRAY)
            return ((ArrayObject) referer).getLength();
        else
            return 0;
    }

    @Override
    protected boolean isOutgoing() {
        return true;
    }

    @Override
    protected boolean supportsGcPath() {
        return true;
    }

    /**
     * Returns the opposite of isOutgoing, so this controller reports exactly one direction.
     */
    @Override
    protected boolean isIncoming() {
        return false;
    }

    @Override
    public ReferenceViewKind getViewKind() {
        return ReferenceViewKind.TREE_OUTGOING;
    }
}
