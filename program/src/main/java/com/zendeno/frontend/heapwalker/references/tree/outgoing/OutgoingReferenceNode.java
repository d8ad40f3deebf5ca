package com.zendeno.frontend.heapwalker.references.tree.outgoing;

import com.zendeno.core.model.ClassDescriptor;
import com.zendeno.core.model.DisplayInfo;
import com.zendeno.core.model.HeapObject;
import com.zendeno.core.model.ObjectRef;
import com.zendeno.core.model.ObjectReference;
import com.zendeno.core.model.ReferenceInfo;
import com.zendeno.core.model.ReferenceKind;
import com.zendeno.core.heap.StyledText;
import com.zendeno.core.objects.ObjectInfo;
import com.zendeno.frontend.MainPanel;
import com.zendeno.frontend.heapwalker.views.HeapWalkerTreeContext;
import com.zendeno.frontend.objectset.ObjectSetPanel;

/**
 * Tree node for one outgoing reference. Dominating nodes sort first, by retained size.
 */
public class OutgoingReferenceNode extends ReferenceNode {
    public static final StyledText transitiveLabel = new StyledText("[transitive reference]");

    private final ObjectReference objectReference;

    public OutgoingReferenceNode(HeapObject child, ObjectReference reference,
            ObjectSetPanel objectSetPanel) {
        super(child, toInfo(reference), objectSetPanel);
        this.objectReference = reference;
    }

    /**
     * The node of an object known by its id (a biggest object's retained object): the object from
     * the heap walker's object store, reached by a reference read by its address alone. The info's
     * class and size are the object's own.
     */
    public OutgoingReferenceNode(ObjectRef objectRef, ObjectInfo info, ObjectSetPanel objectSetPanel) {
        this(objectSetPanel.getWalkerView().getObjectStore().findObject(objectRef.getId()),
                new ObjectReference(objectRef.getId()), objectSetPanel);
        getObjectReference().setTarget(getObject());
    }

    /** The reference as the base keeps it: the slot of its holder (none for a detached one). */
    private static ReferenceInfo toInfo(ObjectReference reference) {
        HeapObject holder = reference.getOwner();
        return holder != null ? new ReferenceInfo(holder, reference.getKind(), reference.getIndex())
                : new ReferenceInfo(reference.getKind(), 0L, 0L, reference.getIndex(), null);
    }

    /** The references panel of the node's tree: the tree of the node's object set panel. */
    public ReferenceController getTreeContent() {
        return ((ReferenceTreePanel) ((HeapWalkerTreeContext) getContext()).getTreeView()).getController();
    }

    /** The outgoing reference the node shows. */
    public ObjectReference getObjectReference() {
        return objectReference;
    }

    @Override
    public StyledText getLabel() {
        // The second argument to labelFor is the size-shown setting, so here it controls sizes in
        // the label.
        return labelFor(false, showsTransitive());
    }

    /** The node's info is its label: its text names the node, by which equal kinds sort. */
    @Override
    protected DisplayInfo buildInfo() {
        return new DisplayInfo(getLabel().getText(), null);
    }

    public StyledText labelFor(boolean compact, boolean isShowingSizes) {
        ObjectReference reference = getObjectReference();
        HeapObject child = reference.getTarget();
        MainPanel mainPanel = getTreeContent().getReferenceView().getHeapWalkerView().getSession().getAnalysis();
        // A null target with UNKNOWN kind gets the transitive placeholder. Any other null target
        // falls through to the descriptor label below.
        if (child == null && reference.getKind() == ReferenceKind.UNKNOWN)
            return transitiveLabel;
        // Detached or targetless references are labelled from the descriptor with the main panel's
        // style options; others are labelled by the target object.
        if (reference.isDetached() || child == null)
            return reference.getDescriptor().toStyledText(mainPanel.getLabelStyle(), mainPanel.isLabelAbbreviated(),
                    mainPanel.isLabelDecorated());
        else
            return child.getReferenceLabel(reference.getDescriptor(), compact, isShowingSizes);
    }

    @Override
    public ClassDescriptor getTarget() {
        ObjectReference reference = getObjectReference();
        // Calls getTarget() without a null check, so a reference whose target is null throws here.
        return reference.getTarget().getClassDescriptor(reference.getDescriptor());
    }

    @Override
    public int compareWith(ReferenceNode other) {
        // Dominating nodes come before non-dominating ones. Between two dominating nodes, larger
        // retained size comes first: sizes 500 and 200 give -1 for the 500 node. Ties and
        // non-dominating pairs use the base ordering.
        if (isDominating() || other.isDominating()) {
            if (!other.isDominating())
                return -1;
            if (!isDominating())
                return 1;
            // Kept as a long and reduced to its sign, so large size differences cannot overflow an
            // int.
            long result = other.getObject().getRetainedSize() - getObject().getRetainedSize();
            if (result != 0)
                return result > 0 ? 1 : -1;
        }
        return super.compareWith(other);
    }

    @Override
    protected boolean needsPlaceholder(HeapObject child) {
        // Expandable objects, primitive arrays when transitive references are allowed, and objects
        // with at least one reference get children.
        return child.isExpandable() || allowsTransitive() && child.getKind().isLeaf() || child.getReferenceCount() > 0;
    }

    protected boolean allowsTransitive() {
        return true;
    }

    @Override
    public String getDetailKey() {
        return "outgoing";
    }

    private boolean showsTransitive() {
        return getTreeContent().getReferenceView().getHeapWalkerView().getSession().getSettings().getReferenceDisplay().isSizeShown();
    }

    @Override
    public int compareTo(Object other) {
        // Throws ClassCastException if the other object is not a ReferenceNode.
        return compareWith((ReferenceNode) other);
    }
}
