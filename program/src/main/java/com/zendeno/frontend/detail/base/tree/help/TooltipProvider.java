package com.zendeno.frontend.detail.base.tree.help;

import com.zendeno.frontend.ui.detail.legend.help.HelpBuilder;

import java.util.Set;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A tree renderer that explains its nodes in the view's help: entries before and after the
 * others, for the styles and for the icons of its nodes. The help lists only the entries whose
 * keys the shown nodes use ({@link #collectUsedKeys}).
 */
public interface TooltipProvider {
    /**
     * Entries listed before all the others. addFooterEntries adds the ones after them.
     */
    void addHeaderEntries(HelpBuilder helpBuilder);

    void addStyleEntries(HelpBuilder helpBuilder);

    void addIconEntries(HelpBuilder helpBuilder);

    void addFooterEntries(HelpBuilder helpBuilder);

    /** Adds the help keys (icons, style names) that the node uses. */
    void collectUsedKeys(DefaultMutableTreeNode node, Set<Object> keys);
}
