package com.zendeno.frontend.common.ui.panels;

import com.zendeno.frontend.base.DialogHost;
import com.zendeno.frontend.detail.base.cards.CardView;

import javax.swing.JPanel;

/** A panel shown as a card of a view, which it works for. */
public class ViewPanel<F extends DialogHost> extends JPanel {

    /**
     * Set once at construction and never changed.
     */
    private final CardView<F> view;

    public ViewPanel(CardView<F> view) {
        this.view = view;
    }

    public CardView<F> getView() {
        return view;
    }
}
