package com.welneria.framework.gui;

import java.awt.LayoutManager;

import net.miginfocom.swing.MigLayout;

/** How the components of an option panel are laid out: side by side, or one below the other. */
public enum Orientation {
    /**
     * hidemode 3 lets hidden components take no space; wrap 1 puts one component per row.
     */
    HORIZONTAL("insets 5, hidemode 3, gapx unrel"), VERTICAL("insets 5, hidemode 3, wrap 1");

    private final String constraints;

    Orientation(String constraints) {
        this.constraints = constraints;
    }

    public LayoutManager createLayout() {
        return new MigLayout(constraints);
    }
}
