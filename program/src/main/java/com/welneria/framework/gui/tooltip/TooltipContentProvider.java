package com.welneria.framework.gui.tooltip;

import javax.swing.JComponent;

/** Makes the contents of a component's tooltip balloon each time it shows; null shows none. */
public interface TooltipContentProvider {
    /**
     * This is called each time the balloon shows; a null return means no balloon.
     */
    JComponent createContent();
}
