/*
 * Concrete context menu builder that builds its menu in the constructor, after the view and
 * hideExtras are stored.
 */
package com.zendeno.frontend.table;

public final class DefaultContextMenuBuilder extends ContextMenuBuilder {

    public DefaultContextMenuBuilder(TableHost view) {
        this(view, false);
    }

    public DefaultContextMenuBuilder(TableHost view, boolean hideExtras) {
        super(view, hideExtras);
        buildMenu();
    }

}
