package com.zendeno.frontend.shared.detail.tree;

import com.welneria.framework.gui.icons.OverlayIconProvider;
import com.welneria.framework.gui.treemap.DepthCounter;
import com.zendeno.core.model.ClassDescriptor;
import com.zendeno.core.model.InvocationFilter.ProfileTreeData;
import com.zendeno.core.model.MethodInfo;
import com.zendeno.core.protocol.snapshot.SnapshotContext;
import com.zendeno.core.settings.profiling.ElementType;
import com.zendeno.session.SessionConfig;

import java.util.Map;

import javax.swing.Icon;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;

/**
 * Base of the call tree's nodes. It serves both generations of the tree nodes: the call tree nodes
 * (method, class and line of the node's data, icon, export) and the payload nodes (time, count and
 * description, a label built from them, the pending load). The tree map size and depth of a node
 * are kept in its {@link TreeMapInfo} (for the payload nodes {@link #getState()}).
 */
public abstract class BaseTreeNode extends DefaultMutableTreeNode {

    /** The size of a node in a tree map and its depth below the root. */
    public static class TreeMapInfo {
        public long value;
        public DepthCounter level;
    }

    /** A load of the node's children that has not finished; null when none is pending. */
    protected Object pendingLoad;

    private TreeMapInfo treeMapInfo;
    private Icon icon;
    private boolean restored;
    private boolean synthetic;

    /** Prepares the node once its fields are set: the tree map info of a tree map node. */
    protected void initNode() {
        // Only nodes that need depth info get it here; getTreeMapInfo creates it on demand for the
        // others.
        if (needsDepthInfo()) {
            treeMapInfo = new TreeMapInfo();
        }
    }

    /** The payload nodes' name of {@link #initNode()}. */
    protected void initializeNode() {
        initNode();
    }

    public TreeMapInfo getTreeMapInfo() {
        // Created on first use, so this never returns null.
        if (treeMapInfo == null) {
            treeMapInfo = new TreeMapInfo();
        }
        return treeMapInfo;
    }

    /** The payload nodes' name of {@link #getTreeMapInfo()}. */
    public TreeMapInfo getState() {
        return getTreeMapInfo();
    }

    /** Whether the node is shown in a tree map (call tree nodes). */
    protected boolean isTreeMapMode() {
        // Defaults to false, so base nodes get no tree map info at init.
        return false;
    }

    /** Whether the node keeps its tree map size and depth (payload nodes' name). */
    protected boolean needsDepthInfo() {
        return isTreeMapMode();
    }

    // --- call tree nodes

    /** The profiling data of the node; null for the root. */
    public ProfileTreeData getData() {
        return null;
    }

    public ProfileTreeData getTreeData() {
        return getData();
    }

    public MethodInfo getMethod() {
        return null;
    }

    public MethodInfo getMethodInfo() {
        return getMethod();
    }

    public ClassDescriptor getDeclaringClass() {
        return null;
    }

    public ClassDescriptor getClassDescriptor() {
        return getDeclaringClass();
    }

    public short getLineNumber() {
        return 0;
    }

    /** Negative line numbers from -4 to -505 stand for exceptional runs. */
    public boolean isExceptionalRun() {
        short line = getLineNumber();
        return line <= -4 && line >= -505;
    }

    public short getNodeType() {
        ProfileTreeData data = getData();
        // Nodes without data, such as the root, report type 0.
        return data == null ? 0 : data.getNodeType();
    }

    /** The kind of the node's method run, which its line number tells (see {@link #isExceptionalRun()}). */
    public short getMethodKind() {
        // The same value as getLineNumber.
        return getLineNumber();
    }

    public boolean hasMethod() {
        return getMethod() != null;
    }

    /** Whether the node is the tree's root (it has no parent). */
    public boolean isRootNode() {
        return isRoot();
    }

    public SessionConfig getSessionConfig() {
        return null;
    }

    protected SnapshotContext getSnapshotContext() {
        return null;
    }

    protected ElementType getNodeMeasurement() {
        return null;
    }

    /** Adds data of the same call stack to the node's data. */
    public void addData(ProfileTreeData data) {
        // Only for nodes with data; getData is null on the root here.
        getData().accumulate(data);
        // The cached icon is dropped, since the added data may change it.
        resetCache();
    }

    public void appendChild(MutableTreeNode child) {
        add(child);
    }

    protected Icon createIcon() {
        return null;
    }

    /** The node's icon without overlays, created once. */
    public Icon getDefaultIcon() {
        // Created lazily and cached until resetCache. A null from createIcon is retried on every
        // call.
        if (icon == null) {
            icon = createIcon();
        }
        return icon;
    }

    public Icon getIcon() {
        return getDefaultIcon();
    }

    /** Whether an overlay icon is drawn beside the node's icon. */
    public boolean hasExtraIcon() {
        // Only overlay providers can answer true; a null overlay counts as none.
        return this instanceof OverlayIconProvider && ((OverlayIconProvider)this).getOverlayIcon() != null;
    }

    /** Drops what the node computed from its data, so it is computed again. */
    public void resetCache() {
        // The icon is the only value this class caches.
        icon = null;
    }

    public void refresh() {
        resetCache();
    }

    /** Refreshes the node and every node below it, as after new settings of the view. */
    public void reload() {
        // Children are refreshed before the node itself. Children that are not a BaseTreeNode are
        // skipped, together with everything below them.
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof BaseTreeNode) {
                ((BaseTreeNode)getChildAt(i)).reload();
            }
        }
        refresh();
    }

    public String getLabelText() {
        // getRenderedText, getLabelText and toString all end in getLabel.
        return getLabel();
    }

    public String getRenderedText() {
        return getLabelText();
    }

    public boolean isDisabled() {
        return false;
    }

    protected String getValueKey() {
        return "value";
    }

    /** The element name of the node in an export. */
    public String getExportElementName() {
        return "node";
    }

    /** The node's attributes in an export. */
    public void exportProperties(Map<String, String> map) {
        // Both export names end in putProperties, which writes the description attribute.
        putProperties(map);
    }

    public boolean isRestored() {
        return restored;
    }

    /** Set on a node whose expansion was restored from a saved state. */
    public void setRestored(boolean restored) {
        this.restored = restored;
    }

    public boolean isSynthetic() {
        return synthetic;
    }

    /** Set on a node that has no own entry in the profiling data (the self time node of a split). */
    public void setSynthetic(boolean synthetic) {
        this.synthetic = synthetic;
    }

    // --- payload nodes

    public long getTime() {
        return 0;
    }

    public String getDescription() {
        // A null user object gives the text "null".
        return String.valueOf(getUserObject());
    }

    /** Ends a pending load of the node's children. */
    public void clearPending() {
        // A null pendingLoad means no load is pending.
        pendingLoad = null;
    }

    /** Gives the view a chance to decorate the node's text. */
    protected String decorate(String s) {
        return s;
    }

    protected void appendTimeInfo(StringBuilder sb) {
    }

    protected void appendCallInfo(StringBuilder sb) {
    }

    /** The node's text: time and call figures, then the description, decorated by the view. */
    public String getLabel() {
        StringBuilder sb = new StringBuilder();
        // The order is fixed: time figures, call figures, then the description, and decorate sees
        // the whole text.
        appendTimeInfo(sb);
        appendCallInfo(sb);
        sb.append(getDescription());
        return decorate(sb.toString());
    }

    public String getToolTipText() {
        return null;
    }

    /** The node's attributes in an export (payload nodes' name of {@link #exportProperties}). */
    public void putProperties(Map<String, String> map) {
        map.put("description", getDescription());
    }

    @Override
    public String toString() {
        // The tree's default rendering uses the same text as the label.
        return getLabel();
    }
}
