/*
 * Renders reference tree cells by the type of each node. Cut-off nodes and instance nodes go to
 * their own sub-renderers, while reference nodes fill a per-column text array that the
 * multi-column base renderer draws. Subclasses choose which column holds the text, the icon and
 * the detail, and whether names are compact. Each render records the component it returned, and
 * collectIcons later reads that component to report the icon shown to the legend.
 */
package com.zendeno.frontend.heapwalker.references.tree.outgoing;

import com.welneria.framework.gui.ColumnLabels;
import com.welneria.framework.gui.StyledLabelUtil;
import com.zendeno.core.model.HeapObject;
import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.ui.detail.legend.help.HelpBuilder;
import com.zendeno.frontend.ui.detail.legend.help.HelpEntry;
import com.zendeno.frontend.detail.base.tree.legend.LegendProvider;
import com.zendeno.frontend.heapwalker.HeapWalkerView;
import com.zendeno.frontend.views.heapwalker.panels.references.base.DefaultNodeRenderer;

import java.awt.Component;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

public abstract class AbstractReferenceRenderer extends ColumnLabels.TreeRenderer implements LegendProvider {
    protected static final Icon outgoingIcon = FrontendUi.loadImage("outgoing_single_16.png");
    protected static final Icon dominantIcon = FrontendUi.loadImage("outgoing_single_dominant_16.png");
    private static final Icon equivalentAncestorIcon = FrontendUi.loadImage("outgoing_single_equivalent_ancestor_16.png");
    private HeapWalkerView context;
    /**
     * Source of the show-object-ids switch read by updateDetail; it is also handed to the instance
     * node renderer.
     */
    private SelectionListener settings;
    /**
     * One slot per column, reused on every render, so it holds only the last reference node's
     * texts; the base renderer receives this array as the cell value.
     */
    private String columnTexts[];
    private DefaultNodeRenderer childRenderer;
    private InstanceNodeRenderer indexedRenderer;
    /**
     * Component returned by the latest render call; collectIcons reads this rather than the node
     * it is given.
     */
    private Component currentComponent;

    protected AbstractReferenceRenderer(HeapWalkerView context, SelectionListener settings, int columnCount) {
        super(columnCount);
        this.context = context;
        this.settings = settings;
        columnTexts = new String[columnCount];
        childRenderer = new DefaultNodeRenderer();
        indexedRenderer = new InstanceNodeRenderer(context, settings);
        // Blanks the icon column's text so that column shows only the icon that updateIcon sets.
        getLabels()[iconColumn()].setText("");
        // The tree's leaf, open and closed icons are cleared because the node icon is drawn in the
        // icon column instead.
        setLeafNodeIcon((Icon) null);
        setOpenNodeIcon((Icon) null);
        setClosedNodeIcon((Icon) null);
        addHierarchyListener(new HierarchyListener() {
            @Override
            public void hierarchyChanged(HierarchyEvent e) {
                // adds the child renderer to the new parent of this renderer
                if ((e.getChangeFlags() & HierarchyEvent.PARENT_CHANGED) != 0)
                    e.getChangedParent().add(childRenderer);
            }
        });
    }

    protected Component getCurrentComponent() {
        return currentComponent;
    }

    protected abstract int textColumn();

    protected abstract int iconColumn();

    protected abstract int detailColumn();

    protected abstract boolean isCompactNames();

    public HeapWalkerView getContext() {
        return context;
    }

    @Override
    public JLabel getDetailLabel() {
        return getLabels()[detailColumn()];
    }

    protected String[] getColumnTexts() {
        return columnTexts;
    }

    @Override
    public final Component getTreeCellRendererComponent(JTree tree,
        Object value, boolean isSelected, boolean expanded, boolean leaf,
        int row, boolean hasFocus) {
        // The assignment both returns the component and stores it for collectIcons.
        return currentComponent = renderCell(tree, value, isSelected,
                expanded, leaf, row, hasFocus);
    }

    protected Component renderCell(JTree tree, Object value,
        boolean isSelected, boolean expanded, boolean leaf, int row,
        boolean hasFocus) {
        // Cut-off nodes are tested before instance nodes, and both bypass the column array.
        if (value instanceof CutoffNodeBase)
            return childRenderer.getTreeCellRendererComponent(tree, value,
                    isSelected, expanded, leaf, row, hasFocus);
        else if (value instanceof InstanceNode)
            return indexedRenderer.getTreeCellRendererComponent(tree, value,
                    isSelected, expanded, leaf, row, hasFocus);
        // A value that is none of the handled types skips updateFromNode and is drawn with
        // whatever texts the array already holds.
        if (value instanceof ReferenceNode)
            updateFromNode((ReferenceNode) value);
        return super.getTreeCellRendererComponent(tree, columnTexts,
                isSelected, expanded, leaf, row, hasFocus);
    }

    protected void updateFromNode(ReferenceNode node) {
        updateText(node);
        updateIcon(node);
        updateDetail(node);
    }

    /**
     * Casts to OutgoingReferenceNode, so any other ReferenceNode reaching this point throws
     * ClassCastException; a space is appended after the label text.
     */
    private void updateText(ReferenceNode node) {
        columnTexts[textColumn()] = ((OutgoingReferenceNode) node).labelFor(isCompactNames(),
                isShowingSizes()).getText() + " ";
    }

    private void updateIcon(ReferenceNode node) {
        Icon icon;
        // The dominating check comes first: a dominating node whose object also appears in an
        // ancestor still gets the dominant icon.
        if (node.isDominating())
            icon = dominantIcon;
        else if (node.hasAncestorFor(node.getObject()))
            icon = equivalentAncestorIcon;
        else
            icon = outgoingIcon;
        getLabels()[iconColumn()].setIcon(icon);
    }

    /**
     * Example: an object shown as "Foo", with ids shown and the name "bar", gives "  Foo
     * {id:f:(128,128,128)} [bar]", where the braces carry a gray style; a null object gives "
     * null".
     */
    private void updateDetail(ReferenceNode node) {
        HeapObject object = node.getObject();
        StringBuilder buffer = new StringBuilder();
        buffer.append("  ");
        if (object == null)
            buffer.append("null");
        else {
            buffer.append(object.getDisplayName(isCompactNames()));
            if (settings.isShowObjectIds()) {
                buffer.append(" {");
                buffer.append(context.formatObjectId(object, false));
                buffer.append(":f:(128,128,128)}");
            }
            String label = context.getObjectName(object);
            if (label != null) {
                buffer.append(" [");
                // The name is escaped so its characters are not read as style markup.
                buffer.append(StyledLabelUtil.escape(label));
                buffer.append("]");
            }
        }
        columnTexts[detailColumn()] = buffer.toString();
    }

    /**
     * Read anew on each render through the session settings, so a change shows up at the next
     * repaint.
     */
    private boolean isShowingSizes() {
        return context.getSession().getSettings().getReferenceDisplay().isSizeShown();
    }

    @Override
    public void appendDescription(HelpBuilder builder) {
        builder.addEntry(HelpEntry.create(equivalentAncestorIcon,
                "Reference cycle",
                "An ancestor node further up in the tree is the <b>same object as this one</b>. This creates a reference cycle. By following the same path further down, you will reach an equivalent node again.<p>Reference cycles are better observed in the \"Graph\" view of the heap walker."));
    }

    @Override
    public void collectIcons(DefaultMutableTreeNode node, Set<Object> icons) {
        // The node argument is ignored. When this renderer drew the last cell, the icon label's
        // icon is added only if it is non-null; a JLabel from a sub-renderer has its icon added
        // even when that icon is null.
        if (currentComponent == this) {
            Icon icon = getLabels()[iconColumn()]
                    .getIcon();
            if (icon != null)
                icons.add(icon);
        } else if (currentComponent instanceof JLabel)
            icons.add(((JLabel) currentComponent).getIcon());
    }
}
