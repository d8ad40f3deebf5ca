package com.zendeno.frontend.detail.base.tree.legend;

import com.zendeno.frontend.ui.detail.legend.help.HelpBuilder;

import java.util.Set;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A tree renderer that explains what it draws in the tree's legend: its entries, the entries of
 * the legend's top, middle and bottom sections, and the icons it drew for a node (the legend keeps
 * the entries whose keys are among them).
 */
public interface LegendProvider {

    /** Adds the entries that explain this renderer's icons and texts. */
    void appendDescription(HelpBuilder builder);

    /**
     * Entries of the legend's top section. The middle and bottom sections follow.
     */
    void addTopSection(HelpBuilder builder);

    void addMiddleSection(HelpBuilder builder);

    void addBottomSection(HelpBuilder builder);

    /** Adds the icons this renderer drew for the node. */
    void collectIcons(DefaultMutableTreeNode node, Set<Object> icons);
}
