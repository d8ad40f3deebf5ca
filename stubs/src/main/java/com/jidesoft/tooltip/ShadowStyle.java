package com.jidesoft.tooltip;

import java.awt.Color;

/**
 * Stand-in for the commercial JIDE balloon shadow style (jide-oss lacks it): a soft shadow below
 * and right of a {@link BalloonTip}; a balloon without one has no shadow.
 */
public class ShadowStyle {
    public int getSize() {
        return 3;
    }

    public Color getColor() {
        return new Color(0, 0, 0, 48);
    }
}
