package com.zendeno.frontend.detail.base.cards;

import javax.swing.JComponent;

/** Makes the component that the window shows for a view. */
public interface ViewPanelFactory {

    /**
     * Makes a component for the window to show. PanelFactory builds a new one around the same view
     * on each call.
     */
    JComponent createPanel();
}
