package com.zendeno.frontend.base.view.filter;

import com.welneria.framework.gui.menu.MenuBuilder;

import java.awt.FlowLayout;

import javax.swing.JPanel;

/**
 * The filter row above a view's tree: its items are what {@link #configure} adds, laid out once
 * by {@link #setupComponents()}.
 */
public abstract class FilterPanel extends JPanel {

    protected FilterPanel() {
        // Items sit next to each other from the leading edge, with no gaps.
        super(new FlowLayout(FlowLayout.LEADING, 0, 0));
        // Not opaque, so the background of the view shows through the row.
        setOpaque(false);
    }

    /** Adds the row's items. */
    protected abstract void configure(MenuBuilder filter);

    /** Lays out the items of {@link #configure} in the row. */
    protected void setupComponents() {
        // Called by subclasses rather than by this constructor, so their fields are set before
        // configure runs.
        MenuBuilder filter = new MenuBuilder();
        configure(filter);
        filter.buildToolBar(this);
    }
}
