package com.zendeno.frontend.views.common.tree;

import com.jidesoft.swing.StyleRange;
import com.jidesoft.tree.StyledTreeCellRenderer;
import com.zendeno.core.settings.profiling.ElementType;
import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.ui.detail.legend.help.HelpBuilder;
import com.zendeno.frontend.ui.detail.legend.help.HelpEntry;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Base of the call tree cell renderers: a styled label that draws payload nodes with the icon the
 * subclass gives ({@link #getNodeIcon}), and the legend entries the call trees share (marker
 * nodes, the tree's structure, payloads and nested payloads). The node a quick search found
 * ({@link #setHighlight}) shows the searched text in bold on a highlight color.
 */
public abstract class BaseTreeCellRenderer extends StyledTreeCellRenderer {
    /** The icon of a marker node (a point of interest recorded in the call tree). */
    public static final Icon MARKER_ICON = FrontendUi.loadImage("marker_16.png");
    private static final Color HIGHLIGHT_COLOR = new Color(0xFF, 0xE0, 0x80);

    private String highlightText;
    private TreePath highlightPath;

    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
                                                  boolean leaf, int row, boolean hasFocus) {
        // The superclass sets the text and default icon first; the payload icon and the highlight
        // below then replace or add to them.
        super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
        // Payload nodes take the subclass's icon; by default getNodeIcon returns the icon the
        // superclass just set.
        if (value instanceof PayloadItem) {
            setIcon(getNodeIcon((PayloadItem)value));
        }
        // Only the node object at the end of the highlight path is marked; it is compared by
        // identity, so an equal but distinct node stays plain.
        if (highlightText != null && highlightPath != null && value == highlightPath.getLastPathComponent()
                && value instanceof TreeNode) {
            String text = getText();
            if (text != null) {
                // The search ignores case and starts where the subclass says the label begins, so
                // a match in text before the label is skipped. For example, in "12 ms foo.Bar"
                // with index 6, "bar" is found at 10.
                int start = text.toLowerCase().indexOf(highlightText.toLowerCase(), getHighlightIndex((TreeNode)value, text));
                // No match leaves the cell without a style range.
                if (start >= 0) {
                    // The range is as long as the search text; a null foreground keeps the label's
                    // color, and the background is HIGHLIGHT_COLOR.
                    addStyleRange(new StyleRange(start, highlightText.length(), Font.BOLD, null, HIGHLIGHT_COLOR, 0));
                }
            }
        }
        return this;
    }

    /** Highlights the searched text in the node at the end of the path; the tree repaints the node. */
    public void setHighlight(String text, TreePath path) {
        // An empty text becomes null so that nothing is highlighted; otherwise it would match at
        // the start index as a zero-length range.
        highlightText = text == null || text.isEmpty() ? null : text;
        highlightPath = path;
    }

    public void clearHighlight() {
        highlightText = null;
        highlightPath = null;
    }

    /** The measurement the tree shows. */
    protected abstract ElementType getElementType();

    /** Whether the tree is drawn with less spacing. */
    protected boolean isCompactMode() {
        return false;
    }

    /** The icon of a payload node. */
    protected Icon getNodeIcon(PayloadItem node) {
        // By default the icon the superclass set stays.
        return getIcon();
    }

    /** Where the node's label starts in the rendered text, for the search highlight. */
    protected int getHighlightIndex(TreeNode node, String searchText) {
        // 0 searches the whole rendered text.
        return 0;
    }

    /** The legend entries of the tree: marker nodes, the tree's structure and payloads. */
    public void addHelpEntries(HelpBuilder b) {
        b.add(HelpEntry.forIcon(MARKER_ICON, "Marker", "A <b>marker node</b> shows a point of interest in the call tree."));
        // The legend lists entries in this order: marker, structure, payload, nested payloads.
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
