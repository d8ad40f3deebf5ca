package com.incors.plaf.alloy;

import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.metal.DefaultMetalTheme;
import javax.swing.plaf.metal.MetalTheme;

/**
 * Stand-in for the Alloy look and feel's default theme (no registry serves it): a Metal theme
 * that takes its control colours from the given platform theme, or keeps Metal's where there is
 * none.
 */
public class DefaultAlloyTheme extends DefaultMetalTheme {
    private final MetalTheme colors;

    public DefaultAlloyTheme(MetalTheme colors) {
        this.colors = colors;
    }

    @Override
    public String getName() {
        return colors == null ? "Alloy" : "Alloy " + colors.getName();
    }

    @Override
    protected ColorUIResource getPrimary1() {
        return colors == null ? super.getPrimary1() : colors.getPrimaryControlDarkShadow();
    }

    @Override
    protected ColorUIResource getPrimary2() {
        return colors == null ? super.getPrimary2() : colors.getPrimaryControlShadow();
    }

    @Override
    protected ColorUIResource getPrimary3() {
        return colors == null ? super.getPrimary3() : colors.getPrimaryControl();
    }

    @Override
    protected ColorUIResource getSecondary1() {
        return colors == null ? super.getSecondary1() : colors.getControlDarkShadow();
    }

    @Override
    protected ColorUIResource getSecondary2() {
        return colors == null ? super.getSecondary2() : colors.getControlShadow();
    }

    @Override
    protected ColorUIResource getSecondary3() {
        return colors == null ? super.getSecondary3() : colors.getControl();
    }
}
