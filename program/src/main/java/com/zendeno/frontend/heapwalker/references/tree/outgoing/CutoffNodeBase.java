package com.zendeno.frontend.heapwalker.references.tree.outgoing;

import com.welneria.framework.gui.BaseAction;
import com.welneria.framework.gui.tree.BaseTreeNode;
import com.welneria.framework.gui.treemap.DepthCounter;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * A leaf of a heap walker tree that stands for what is not shown one by one: elements cut off, more
 * instances or references to load. Its user object is the styled text shown for it, whose links
 * are {@link #getLabelStyles}.
 */
public class CutoffNodeBase extends BaseTreeNode {
    /**
     * What a tree map shows of the node: its depth.
     */
    public static class Details {
        public DepthCounter counter;
    }

    /**
     * Each node gets its own Details, and its counter stays null until it is set.
     */
    private final Details details = new Details();

    public CutoffNodeBase() {
    }

    public CutoffNodeBase(String label) {
        setUserObject(label);
    }

    public Details getDetails() {
        return details;
    }

    public String getLabel() {
        // String.valueOf turns a missing user object (from the no-argument constructor) into the
        // text "null" instead of throwing.
        return String.valueOf(getUserObject());
    }

    public String getDescription() {
        return getLabel();
    }

    /**
     * The kind of the node in an export.
     */
    public String getKind() {
        // Subclasses override this kind; getDetailKey follows it unless it is overridden too.
        return "more";
    }

    /** A node's element in an export is named by its kind. */
    public String getDetailKey() {
        return getKind();
    }

    public boolean isExpandable() {
        // This node is always a leaf.
        return false;
    }

    /**
     * Adds what an export shows of the node.
     */
    public void fillDetails(Map<String, String> details) {
    }

    /**
     * The actions of the links in the node's text.
     */
    public List<BaseAction> getLabelStyles() {
        // By default there are no links. The returned list is immutable, so callers must not add
        // to it.
        return Collections.emptyList();
    }

    /**
     * Builds the text again after what it shows changed.
     */
    public void refresh() {
    }
}
