package com.welneria.framework.gui.list;

import javax.swing.JLabel;

/** A label of a cell renderer panel: transparent, so the panel's background shows through. */
public class RendererLabel extends JLabel {
    public RendererLabel() {
        // Kept non-opaque so the panel's selection background shows behind the text.
        setOpaque(false);
    }
}
