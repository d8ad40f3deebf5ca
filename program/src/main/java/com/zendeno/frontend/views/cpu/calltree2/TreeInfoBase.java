package com.zendeno.frontend.views.cpu.calltree2;

import com.zendeno.frontend.calltree2.AbstractCallTreeView;
import com.zendeno.frontend.calltree2.CallTreeBarModel;
import com.zendeno.frontend.calltree2.ThreadTreeCellRenderer;
import com.zendeno.frontend.ui.detail.legend.Measurement;
import com.zendeno.frontend.ui.detail.legend.help.HelpBuilder;

import java.util.Set;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * The renderer of a call tree view together with its legend. It is the thread tree renderer under
 * the names the call tree and hot spot views use: the waiting and missing texts are
 * {@link #getLoadingText()} and {@link #getUnavailableText()}, the size bar of the nodes is
 * {@link #createNodeModel}, and the legend is built from the root, node, self time and extra
 * entries and the description of the columns. {@link #collectItems} gathers the legend keys a tree
 * shows, so only the entries in use are listed.
 */
public abstract class TreeInfoBase extends ThreadTreeCellRenderer {
    /** Appended to the total time's legend entry. */
    protected String totalTimeNote = "Only the time in the <b>selected thread status</b> is measured; percentages refer "
            + "to the total time of the root unless the view is set to show them relative to the parent node.";

    protected TreeInfoBase(AbstractCallTreeView view) {
        super(view);
    }

    public AbstractCallTreeView getView() {
        return getSession();
    }

    public AbstractCallTreeView getPanel() {
        return getSession();
    }

    @Override
    protected CallTreeBarModel createValueRenderer(AbstractCallTreeView view) {
        return createNodeModel(view);
    }

    /** The size bar drawn as a node's icon. */
    protected CallTreeBarModel createNodeModel(AbstractCallTreeView view) {
        // Calls super's hook, not this class's createValueRenderer, which calls back here and
        // would recurse without end.
        return super.createValueRenderer(view);
    }

    @Override
    protected String getWaitingText() {
        // Waiting text: getWaitingText, getLoadingText, getEmptyMessage; a subclass may override
        // at either of the last two levels.
        return getLoadingText();
    }

    @Override
    protected String getMissingText() {
        // Missing text: getMissingText, getUnavailableText, getUnavailableMessage, overridable in
        // the same way.
        return getUnavailableText();
    }

    /** The text of a node whose children are requested from the agent. */
    protected String getLoadingText() {
        return getEmptyMessage();
    }

    /** The text of a node whose children can no longer be requested. */
    protected String getUnavailableText() {
        return getUnavailableMessage();
    }

    protected String getEmptyMessage() {
        return "Expecting data";
    }

    protected String getUnavailableMessage() {
        return "Further information is unavailable because the profiled JVM has terminated";
    }

    /** Whether the view shows a call tree with total and self times (its root entries in the legend). */
    protected boolean isCallTreeAvailable() {
        // False here, so the root entries appear only in views that return true.
        return false;
    }

    /** Whether the tree's nodes can be expanded into backtraces. */
    protected boolean isBacktraceSupported() {
        return true;
    }

    @Override
    public void addHelpEntries(HelpBuilder b) {
        // The order of these calls is the order of the legend: the inherited entries, the root
        // entries (only for call trees), node types, self time, extra entries, then the columns.
        super.addHelpEntries(b);
        if (isCallTreeAvailable()) {
            addRootHelpItems(b);
        }
        describeNodes(b);
        describeSelfTime(b);
        addExtraHelpItems(b);
        fillDescription(b);
    }

    /** The entries of the root's measurements. */
    public void addRootHelpItems(HelpBuilder b) {
    }

    /** The entries of the node types. */
    public void describeNodes(HelpBuilder b) {
    }

    /** The entries of the self time bar. */
    public void describeSelfTime(HelpBuilder b) {
    }

    /** Further entries of the view. */
    public void addExtraHelpItems(HelpBuilder b) {
    }

    /** The entries of the columns and labels of the nodes. */
    public void fillDescription(HelpBuilder b) {
    }

    /** Adds the legend keys the tree below the node shows: the total and self time bars. */
    public void collectItems(DefaultMutableTreeNode node, Set<Object> set) {
        // Both bars are added for any node; the node itself is not looked at here.
        set.add(Measurement.TOTAL);
        set.add(Measurement.SELF);
    }

    /** Adds a text the nodes show as a legend key. */
    protected void addText(String text, Set<Object> set) {
        // A null text adds no key, so nodes without a text leave the set as it is.
        if (text != null) {
            set.add(text);
        }
    }

    /** Adds the key of the entries shown with the given prefix for inherited values. */
    protected void addInheritedItems(String prefix, Set<Object> set) {
        set.add(prefix);
    }
}
