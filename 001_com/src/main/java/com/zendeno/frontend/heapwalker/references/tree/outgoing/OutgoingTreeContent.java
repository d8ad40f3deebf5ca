package com.zendeno.frontend.heapwalker.references.tree.outgoing;

import com.zendeno.core.model.HeapObject;
import com.zendeno.core.model.ArrayObject;
import com.zendeno.core.model.ArrayType;
import com.zendeno.frontend.references.ReferenceViewKind;

public class OutgoingTreeContent extends ReferenceTreeContent {
    public OutgoingTreeContent(ReferenceTreeView view) {
        super(view);
    }

    @Override
    public int countElements(HeapObject referer) {
        // Only object arrays report elements, as their length; everything else counts 0.
        if (referer.getKind() == ArrayType.OBJECT_ARRAY)
            return ((ArrayObject) referer).getLength();
        else
            return 0;
    }

    @Override
    protected boolean isRootExpandable() {
        return true;
    }

    @Override
    protected boolean hasChildren() {
        return true;
    }

    @Override
    protected boolean isSortedByName() {
        return false;
    }

    @Override
    public ReferenceViewKind getTreeKind() {
        return ReferenceViewKind.TREE_OUTGOING;
    }
}
