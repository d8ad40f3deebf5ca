/*
 * Visits a ProfileTreeData tree and merges it into the Swing call-tree model, reusing existing
 * CallTreeNodes and telling the model about inserts, removals and structure changes. preVisit and
 * postVisit delegate to enterNode and exitNode, which keep a depth counter and a stack of the
 * CallTreeNodes being built; the first data visited maps to the root. A node is dropped when it
 * falls below the percentage threshold or matches a hidden key, and the values of hidden nodes add
 * up in hiddenTotal. An EMPTY_DATA child serves as a sentinel for a node whose children are not
 * loaded; detachSentinel removes it and records the parent in keptNodes, which suppresses per-node
 * model events below it until exitNode sends a single structure change.
 */
package com.zendeno.frontend.calltree2;

import com.welneria.framework.gui.tree.ChildNodeContainer;
import com.zendeno.agent.probe.ProbeDescriptor;
import com.zendeno.agent.probe.payload.BasePayloadInfo;
import com.zendeno.core.model.InvocationFilter;
import com.zendeno.core.model.InvocationFilter.ProfileTreeData;
import com.zendeno.core.model.NodeBase.PayloadNode;
import com.zendeno.core.model.TypedPayload;
import com.zendeno.core.util.TreeVisitor;
import com.zendeno.frontend.common.view.payload.PayloadGroupNode;
import com.zendeno.frontend.invocation.hidden.HiddenElementKey;
import com.zendeno.session.data.PrimaryData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

public class ThreadTreeRequest extends TreeVisitor {
    private AbstractCallTreeView view;
    private PrimaryData primaryData;
    private CallTreeModel model;
    private CallTreeNode root;

    /** Whether this is a flat tree. */
    private boolean flat;

    /** Whether to apply the threshold while building the tree. */
    private boolean applyThreshold;

    /** A threshold in percent of a given node above which children are added. */
    private float threshold;

    private List<HiddenElementKey> hiddenKeys;

    /** Stack of the call tree nodes that are currently being visited. */
    private LinkedList<CallTreeNode> stack = new LinkedList<CallTreeNode>();
    /**
     * Visit depth; 0 means the next enterNode receives the top-level data.
     */
    private int depth = 0;

    /** Nodes whose EMPTY_DATA sentinel was removed. Contains the nodes, not their corresponding data. */
    private Set<CallTreeNode> keptNodes = new HashSet<CallTreeNode>();

    /** Sum of the values of all hidden nodes. */
    private long hiddenTotal = 0;

    public ThreadTreeRequest(AbstractCallTreeView view, CallTreeModel model, CallTreeNode parent,
                           boolean flat, boolean applyThreshold, float threshold,
                           List<HiddenElementKey> hiddenKeys) {
        this.view = view;
        this.model = model;
        this.flat = flat;
        this.applyThreshold = applyThreshold;
        this.threshold = threshold;
        this.hiddenKeys = hiddenKeys;

        primaryData = view.getPrimaryData();

        // A null parent means the visit fills the whole model from its root; otherwise it fills
        // only the given sub-tree.
        if (parent == null) {
            root = (CallTreeNode)model.getRoot();
        } else {
            root = parent;
        }
    }

    public long getHiddenTotal() {
        return hiddenTotal;
    }

    public boolean enterNode(ProfileTreeData data) {
        // The first call maps the top-level data onto root itself instead of creating a child
        // node.
        if (depth++ == 0) {
            stack.addLast(root);
            detachSentinel(root);

            // initialize payload
            if (data instanceof PayloadNode && !data.getParent().getId()) {
                addPayloads(root, (PayloadNode)data);
            }

            return true;
        }

        // The parent's sentinel is detached before the lookup, so findChildByData sees only real
        // children.
        CallTreeNode parentNode = stack.getLast();
        detachSentinel(parentNode);

        CallTreeNode existingNode = null;
        // Flat trees never reuse nodes; every visited data item becomes a new child.
        if (!flat) {
            existingNode = parentNode.findChildByData(data);
            if (keptNodes.contains(parentNode)) {
                // While the parent is in keptNodes, the id of the parent data's getParent object
                // is set from each child's getParent.
                parentNode.getData().getParent().setId(data.getParent());
            }
        }

        // Sentinel data never becomes a child here; depth is decremented to undo the increment at
        // entry, and false is returned.
        if (data == InvocationFilter.EMPTY_DATA) {
            // a parent with a non-zero id and no children gets the sentinel back
            if (parentNode.getData().getId() != 0 &&
                parentNode.getChildCount() == 0) {
                resetToSentinel(parentNode);
            }
            depth--;
            return false;
        }

        // don't add nodes below the threshold or one of the hidden nodes
        if (!passesThreshold(data, parentNode) || !passesHiddenFilter(data)) {
            if (existingNode != null) {
                removeNode(existingNode, parentNode);
            }
            depth--;
            return false;
        }

        // From here on the node stays on the stack until the matching exitNode pops it.
        existingNode = obtainNode(existingNode, data, parentNode);
        stack.addLast(existingNode);

        if (data instanceof PayloadNode && !data.getParent().getId()) {
            addPayloads(existingNode, (PayloadNode)data);
        }

        return true;
    }

    private boolean passesHiddenFilter(ProfileTreeData data) {
        for (HiddenElementKey hiddenKey : hiddenKeys) {
            if (hiddenKey.matches(data)) {
                hiddenTotal += data.getValue();
                return false;
            }
        }
        return true;
    }

    /**
     * Returns whether this node is above the required threshold for
     * display.
     */
    private boolean passesThreshold(ProfileTreeData data, CallTreeNode parentNode) {
        // Passes when thresholds are off, when there is no primary data, for an id of 0, or when
        // the parent's value is 0; otherwise the child's share of the parent's percent is
        // compared. E.g. a parent at 40% with value 1000 and a child of 250 gives 40*250/1000 =
        // 10, which is kept when the threshold is at most 10.
        return !applyThreshold || primaryData == null ||
               (data.getId() == 0) ||
               parentNode.getValue() == 0 ||
               ((parentNode.getPercent() * data.getValue()) /
                          parentNode.getValue()) >= threshold;
    }

    public void exitNode(ProfileTreeData data) {
        depth--;
        CallTreeNode parentNode = stack.removeLast();
        if (flat) {
            // Flat trees are sorted once, after all children have arrived, instead of inserting in
            // sorted order.
            sortChildren(parentNode);
        } else {
            // A node whose sentinel was detached gets one structure-change event that covers all
            // its new children, and its grandparent is reported as changed.
            if (keptNodes.remove(parentNode)) {
                model.nodeStructureChanged(parentNode);
                TreeNode grandParent = parentNode.getParent();
                if (grandParent != null) {
                    model.nodeChanged(grandParent);
                }
            }
        }
    }

    /**
     * Replaces all children with a fresh EMPTY_DATA node, which marks the parent as having
     * unloaded children again.
     */
    private void resetToSentinel(CallTreeNode parentNode) {
        parentNode.removeAllChildren();
        // add the sentinel
        parentNode.appendChild(view.createNode(InvocationFilter.EMPTY_DATA, model));
    }

    private CallTreeNode obtainNode(CallTreeNode existingNode, ProfileTreeData data,
                                    CallTreeNode parentNode) {
        if (existingNode == null) {
            existingNode = view.createNode(data, model);
            if (flat) {
                parentNode.appendChild(existingNode);
            } else {
                insertSorted(existingNode, parentNode);
            }
        } else {
            // For an existing node, the data is added only when it is not the same as the node's
            // data, and the node's mark is cleared either way.
            if (!data.isSameAs(existingNode.getData())) {
                existingNode.addData(data);
            }
            existingNode.setMarked(false);
        }
        return existingNode;
    }


    /**
     * Inserts a child node into the given parent before the first call tree
     * node that sorts after it and notifies the model unless the tree is flat
     * or an ancestor is pending a structure change.
     * @param child child to insert
     * @param parentNode parent to insert the child into
     */
    private void insertSorted(CallTreeNode child, CallTreeNode parentNode) {
        int insertAt = -1;
        int size = parentNode.getChildCount();

        // Finds the first call node that sorts after child, passing over other children; e.g. call
        // children B and D with a new child C give index 1, and no later node means the child is
        // appended.
        for (int i = 0; i < size; i++) {
            TreeNode n = parentNode.getChildAt(i);

            if (n instanceof CallTreeNode &&
                ((CallTreeNode)n).compareTo(child) > 0) {
                insertAt = i;
                break;
            }
        }

        if (insertAt == -1) {
            parentNode.appendChild(child);
            insertAt = size;
        } else {
            parentNode.insert(child, insertAt);
        }

        // No event is sent for flat trees or below a kept node; the kept node's exitNode sends a
        // structure change instead.
        if (!flat && !hasHiddenAncestor(parentNode)) {
            model.nodesWereInserted(parentNode, new int[] {insertAt});
        }
    }

    private void removeNode(CallTreeNode node, CallTreeNode parent) {
        // The index is taken before removal because nodesWereRemoved needs the former position.
        int index = parent.getIndex(node);
        node.removeFromParent();
        if (!flat && !hasHiddenAncestor(parent)) {
            model.nodesWereRemoved(parent, new int[]{ index }, new Object[]{ node });
        }
    }

    private void sortChildren(CallTreeNode parentNode) {
        int size = parentNode.getChildCount();
        // With fewer than two children there is nothing to reorder.
        if (size < 2) {
            return;
        }

        // Remove all the nodes from the parent, and reinsert them in
        // the correct sorted order.
        ArrayList<Comparable> callNodes = new ArrayList<Comparable>(size);
        ArrayList<PayloadGroupNode> aggregationNodes = new ArrayList<PayloadGroupNode>(1);

        for (int i = 0; i < size; i++) {
            TreeNode n = parentNode.getChildAt(i);
            if (n instanceof CallTreeNode || n instanceof PayloadTreeNode) {
                callNodes.add((Comparable)n);
            } else if (n instanceof PayloadGroupNode) {
                aggregationNodes.add((PayloadGroupNode)n);
            } else {
                throw new AssertionError("unknown node type " + n.getClass().getName());
            }
        }

        Collections.sort(callNodes);
        parentNode.removeAllChildren();

        // Payload groups are added back first, in their original order, followed by the call and
        // payload nodes in sorted order.
        for (PayloadGroupNode aggregationNode : aggregationNodes) {
            parentNode.add(aggregationNode);
        }

        for (Comparable child : callNodes) {
            parentNode.add((DefaultMutableTreeNode)child);
        }
    }

    private void detachSentinel(CallTreeNode parentNode) {
        // Only the last child is checked, so a sentinel is recognized only at the end of the child
        // list.
        int lastIdx = parentNode.getChildCount() - 1;

        if (lastIdx >= 0) {
            TreeNode lastChild = parentNode.getChildAt(lastIdx);
            if (lastChild instanceof CallTreeNode) {
                CallTreeNode child = (CallTreeNode)lastChild;
                if (child.getData() == InvocationFilter.EMPTY_DATA) {
                    parentNode.remove(lastIdx);

                    ProfileTreeData parentData = parentNode.getData();
                    // Resets the parent data's getParent object; while the node is in keptNodes,
                    // enterNode then sets its id from each child.
                    parentData.getParent().reset();

                    if (!flat) {
                        keptNodes.add(parentNode);
                    }

                    // Payloads are rebuilt when the sentinel is removed, because the node is about
                    // to receive real children.
                    if (parentData instanceof PayloadNode) {
                        addPayloads(parentNode, (PayloadNode)parentData);
                    }
                }
            }
        }
    }

    private void addPayloads(CallTreeNode parent, PayloadNode data) {
        List payloads = data.getPayloads();
        // A null or empty payload list leaves the node's children unchanged.
        if (payloads == null || payloads.size() == 0) {
            // Nothing to do if there is no payload
            return;
        }

        addTypedGroups(parent, payloads, view.applyTypedGroups());
    }

    /**
     * Replaces the leading payload group nodes. With containers, one group per type is inserted at
     * index 0, so each later type lands before the earlier ones. Without containers, earlier payload
     * nodes of the parent are cleared once and every type is added directly to the parent.
     */
    private void addTypedGroups(DefaultMutableTreeNode parent, Collection<? extends BasePayloadInfo> payloads, boolean addContainers) {
        // Leading payload groups are removed first, so repeated calls do not pile up groups.
        removePayloadNodes(parent);
        if (!addContainers) {
            removeDirectPayloads(parent);
        }
        for (Map.Entry entry : TypedPayload.groupByType(payloads).entrySet()) {
            DefaultMutableTreeNode container;
            if (addContainers) {
                container = new PayloadGroupNode((Integer)entry.getKey(), view.getFrontendContext().getConfig(), model);
            } else {
                container = parent;
            }
            addPayloadNodes(container, (Collection)entry.getValue());
            if (addContainers) {
                parent.insert(container, 0);
                if (!flat && !hasHiddenAncestor(parent)) {
                    model.nodesWereInserted(parent, new int[]{0});
                }
            } else {
                // Without containers, the whole parent is reported as structurally changed once
                // per payload type.
                model.nodeStructureChanged(parent);
            }
        }
    }

    private void removeDirectPayloads(DefaultMutableTreeNode node) {
        // Iterates backwards so that removals do not shift the indices still to be visited.
        for (int i = node.getChildCount() - 1; i >= 0; i--) {
            if (node.getChildAt(i) instanceof PayloadTreeNode) {
                node.remove(i);
            }
        }
    }

    private void removePayloadNodes(DefaultMutableTreeNode node) {
        List removed = new ArrayList();
        // Stops at the first child that is not a group, so only the leading run of groups is
        // collected.
        for (int i = 0; i < node.getChildCount(); i++) {
            TreeNode child = node.getChildAt(i);
            if (!(child instanceof PayloadGroupNode)) {
                break;
            }
            removed.add(child);
        }
        int count = removed.size();
        if (count > 0) {
            int[] indices = new int[count];
            for (int i = 0; i < indices.length; i++) {
                indices[i] = i;
                // Index 0 is removed each time because every removal moves the next group to the
                // front; the indices record the former positions 0 to count-1.
                node.remove(0);
            }
            if (!flat && !hasHiddenAncestor(node)) {
                Object[] children = removed.toArray();
                model.nodesWereRemoved(node, indices, children);
            }
        }
    }

    private void addPayloadNodes(DefaultMutableTreeNode parent, Collection<BasePayloadInfo> payloads) {
        List tmp = new ArrayList();
        for (BasePayloadInfo data : payloads) {
            // FLAG payloads never create a node.
            if (data.getDescriptor() == ProbeDescriptor.FLAG) {
                // only flags the enclosing group node
                if (parent instanceof PayloadGroupNode) {
                    ((PayloadGroupNode)parent).setFlagged(true);
                }
                continue;
            }

            PayloadTreeNode payloadNode = new PayloadTreeNode(model, data);
            tmp.add(payloadNode);
            Collection secondaryPayloads = data.getSecondaryPayloads();
            if (secondaryPayloads != null) {
                // Secondary payloads become grouped children of their payload node, always with
                // containers, by recursing through addTypedGroups.
                addTypedGroups(payloadNode, secondaryPayloads, true);
            }
        }
        // Nodes are sorted before they are added, and a ChildNodeContainer parent receives them
        // through addChildNode.
        Collections.sort(tmp);
        for (Object child : tmp) {
            PayloadTreeNode node = (PayloadTreeNode)child;
            if (parent instanceof ChildNodeContainer) {
                ((ChildNodeContainer) parent).addChildNode(node);
            } else {
                parent.add(node);
            }
        }
    }

    private boolean hasHiddenAncestor(TreeNode node) {
        // Checks the node and each ancestor up to the root and returns true as soon as one is in
        // keptNodes; a node that is not a call node gives false.
        if (node instanceof CallTreeNode) {
            while (true) {
                CallTreeNode ctn = (CallTreeNode)node;
                if (keptNodes.contains(ctn)) {
                    return true;
                }
                node = node.getParent();
                if (node == null) {
                    break;
                }
            }
        }
        return false;
    }

    @Override
    public void postVisit(Object o) {
        exitNode((ProfileTreeData) o);
    }

    @Override
    public boolean preVisit(Object o) {
        return enterNode((ProfileTreeData) o);
    }
}
