package com.zendeno.frontend.views.common.tree;

import com.jidesoft.tree.StyledTreeCellRenderer;
import com.zendeno.core.settings.profiling.ElementType;
import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.ui.detail.legend.help.HelpBuilder;
import com.zendeno.frontend.ui.detail.legend.help.HelpEntry;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.tree.TreeNode;

/**
 * Base of the call tree cell renderers: a styled label that draws payload nodes with the icon the
 * subclass gives ({@link #getNodeIcon}), and the legend entries the call trees share (marker
 * nodes, the tree's structure, payloads and nested payloads).
 */
public abstract class BaseTreeCellRenderer extends StyledTreeCellRenderer {
    /** The icon of a marker node (a point of interest recorded in the call tree). */
    public static final Icon MARKER_ICON = FrontendUi.loadImage("marker_16.png");

    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
                                                  boolean leaf, int row, boolean hasFocus) {
        super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
        if (value instanceof PayloadItem) {
            setIcon(getNodeIcon((PayloadItem)value));
        }
        return this;
    }

    /** The measurement the tree shows. */
    protected abstract ElementType getElementType();

    /** Whether the tree is drawn with less spacing. */
    protected boolean isCompactMode() {
        return false;
    }

    /** The icon of a payload node. */
    protected Icon getNodeIcon(PayloadItem node) {
        return getIcon();
    }

    /** Where the node's label starts in the rendered text, for the search highlight. */
    protected int getHighlightIndex(TreeNode node, String searchText) {
        return 0;
    }

    /** The legend entries of the tree: marker nodes, the tree's structure and payloads. */
    public void addHelpEntries(HelpBuilder b) {
        b.add(HelpEntry.forIcon(MARKER_ICON, "Marker", "A <b>marker node</b> shows a point of interest in the call tree."));
        addStructureHelpEntries(b);
        b.add(HelpEntry.forLabel("Payload", "Payload", getPayloadHelpText()));
        b.add(HelpEntry.forLabel("Nested payloads", "Nested payloads", getNestedPayloadHelpText()));
    }

    /** The legend entries of the tree's structure; none by default. */
    public void addStructureHelpEntries(HelpBuilder b) {
    }

    protected String getPayloadHelpText() {
        return "A probe payload represents <b>high-level data</b> captured by a probe, shown below the method that "
                + "caused the probe operation. Its size in the tree map is its time.";
    }

    protected String getNestedPayloadHelpText() {
        return "Operations of other recorded probes nested in a payload are shown as <b>children</b> of the payload.";
    }
}
