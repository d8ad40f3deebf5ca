package com.welneria.framework.gui;

import java.awt.SystemColor;

import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.metal.DefaultMetalTheme;

/** A color theme after the colors of the Windows desktop, for look and feels that take a Metal theme. */
public class WindowsTheme extends DefaultMetalTheme {
    @Override
    public String getName() {
        return "Windows";
    }

    /**
     * The colors are read from SystemColor on each call, so they follow the desktop's settings.
     * Metal colors not overridden keep their defaults.
     */
    @Override
    protected ColorUIResource getSecondary3() {
        return new ColorUIResource(SystemColor.control);
    }

    @Override
    protected ColorUIResource getPrimary1() {
        return new ColorUIResource(SystemColor.activeCaption);
    }

    @Override
    protected ColorUIResource getPrimary2() {
        return new ColorUIResource(SystemColor.textHighlight);
    }
}
