package com.zendeno.frontend.heapwalker.references.tree.outgoing;

import com.zendeno.core.model.ClassDescriptor;
import com.zendeno.core.model.HeapObject;
import com.zendeno.frontend.objectset.ObjectSetPanel;

/**
 * A top level node of a reference tree: one instance of the object set, below the tree's root,
 * whose references are loaded when it is expanded.
 */
public class InstanceNode extends ObjectNode {

    /**
     * This is the model of the tree the node was made for. getContext reaches the node's panel
     * through it.
     */
    private final ReferenceRootNode treeModel;

    public InstanceNode(HeapObject object, ReferenceRootNode treeModel) {
        super(object);
        this.treeModel = treeModel;
    }

    /** The model of the tree the node is in; the nodes made from this one go into it. */
    public ReferenceRootNode getTreeModel() {
        return treeModel;
    }

    @Override
    public ClassDescriptor getTarget() {
        HeapObject object = getObject();
        // A node without an object has a null target instead of throwing.
        return object != null ? object.getClassDescriptor() : null;
    }

    @Override
    protected ObjectSetPanel getContext() {
        // The model's source must be a ReferenceTreePanel, or this cast throws.
        return ((ReferenceTreePanel) treeModel.getSource()).getObjectSetPanel();
    }

    @Override
    public String getDetailKey() {
        // Instance nodes use the fixed key "instance" in place of the key of their kind.
        return "instance";
    }
}
