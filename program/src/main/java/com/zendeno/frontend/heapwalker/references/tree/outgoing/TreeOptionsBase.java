package com.zendeno.frontend.heapwalker.references.tree.outgoing;

import com.welneria.framework.gui.menu.MenuBuilder;
import com.zendeno.frontend.detail.base.tree.ViewLayout;

import javax.swing.JComponent;

/**
 * The items of a reference tree's options, which the subclass adds ({@link #configure}); they are
 * the view's layout items.
 */
public class TreeOptionsBase extends ViewLayout {

    public TreeOptionsBase(JComponent view) {
        super(view);
    }

    /** Adds the view's option items. */
    public void configure(MenuBuilder sb) {
    }

    @Override
    public void configureColumns(MenuBuilder columns) {
        // The layout's column items are the subclass's option items. By default there are none.
        configure(columns);
    }
}
