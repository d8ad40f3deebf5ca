package com.welneria.framework.gui;

import javax.swing.JComponent;

/** A card of a CardPanel that names the component to focus when the card is shown. */
public interface DefaultFocusProvider {
    /**
     * The component in this card that should take the focus when the card shows.
     */
    JComponent getDefaultFocusComponent();
}
