package com.zendeno.frontend.ui.heapwalker.views.references.common;

import com.zendeno.frontend.ui.detail.legend.help.HelpBuilder;
import com.zendeno.frontend.ui.detail.legend.help.HelpEntry;

import javax.swing.UIManager;

/**
 * Legend entries shared by the reference trees of the heap walker.
 */
public final class ReferenceLegends {

    private ReferenceLegends() {
    }

    /**
     * Adds the entry of the tree's expand handle, with what expanding a node of this tree shows.
     */
    public static void addExpandHint(HelpBuilder builder, String description) {
        // Uses the look and feel's collapsed-tree icon, so the legend shows the same handle as the
        // tree. UIManager gives null if the look and feel has no such icon.
        builder.addEntry(HelpEntry.create(UIManager.getIcon("Tree.collapsedIcon"), "Expand node", description));
    }
}
