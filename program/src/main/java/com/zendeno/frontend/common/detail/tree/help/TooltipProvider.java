package com.zendeno.frontend.common.detail.tree.help;

import com.zendeno.frontend.ui.detail.legend.help.HelpBuilder;

import java.util.Set;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A heap walker tree renderer that explains its nodes in the view's help: the introduction and the
 * entries of its node icons, extra entries, the entries of its summary nodes and of the reference
 * kinds. The help lists the icon entries that the shown nodes use ({@link #collectHelpIcons}).
 */
public interface TooltipProvider {

    /** The introduction of the view and the entries of its node icons. */
    void buildHelp(HelpBuilder builder);

    /**
     * Help entries that belong to none of the other sections (icons, summary nodes, reference
     * kinds).
     */
    void buildExtraHelp(HelpBuilder builder);

    /** The entries of the summary nodes (cutoff and "more" nodes). */
    void buildSummaryHelp(HelpBuilder builder);

    /** The entries of the kinds of references the nodes stand for. */
    void buildKindHelp(HelpBuilder builder);

    /** Adds the icons that the node is drawn with, so that the help shows their entries. */
    void collectHelpIcons(DefaultMutableTreeNode node, Set<Object> icons);
}
