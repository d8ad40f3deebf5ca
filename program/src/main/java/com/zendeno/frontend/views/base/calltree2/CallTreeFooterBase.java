package com.zendeno.frontend.views.base.calltree2;

import com.welneria.framework.gui.menu.MenuBuilder;
import com.zendeno.frontend.calltree2.AbstractCallTreeView;
import com.zendeno.frontend.ui.detail.column.ColumnBuilder;

/**
 * The entries of the bar below a CPU tree view's tree (options, totals, legend). Subclasses add
 * their entries after the ones of this base, which has none of its own.
 */
public class CallTreeFooterBase extends ColumnBuilder {
    private final AbstractCallTreeView owner;

    public CallTreeFooterBase(AbstractCallTreeView owner) {
        this.owner = owner;
    }

    public AbstractCallTreeView getOwner() {
        return owner;
    }

    /**
     * Adds nothing here; subclasses override it to put the bar's entries into the builder.
     */
    protected void configure(MenuBuilder builder) {
    }
}
