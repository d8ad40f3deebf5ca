package com.zendeno.frontend.views.heapwalker.references.tree.base;

import com.zendeno.frontend.ui.detail.legend.help.HelpBuilder;
import com.zendeno.frontend.ui.detail.legend.help.HelpEntry;

/**
 * Entries that the help of every heap walker tree has.
 */
public final class ViewHelp {

    /** The key of a tree's introduction in its help. */
    public static final String INTRO_KEY = "intro";

    private ViewHelp() {
    }

    /**
     * Adds the tree's introduction (HTML, without a title): the first entry of its help, before
     * the entries that explain what the tree shows.
     */
    public static void addIntro(HelpBuilder builder, String text) {
        // Integer.MAX_VALUE is the highest order an entry can have, so no other entry can be given
        // a higher order than the introduction.
        builder.add(HelpEntry.create(INTRO_KEY, null, text).setOrder(Integer.MAX_VALUE));
    }
}
