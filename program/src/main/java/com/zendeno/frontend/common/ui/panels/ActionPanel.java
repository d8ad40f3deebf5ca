package com.zendeno.frontend.common.ui.panels;

import com.welneria.framework.gui.BaseAction;
import com.zendeno.frontend.base.DialogHost;
import com.zendeno.frontend.detail.base.cards.CardView;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * A card of a view that offers some of the view's actions as buttons among its text (for
 * example the heap walker's hint to take a snapshot). The view enables and disables the buttons
 * together, as its actions can or cannot run.
 */
public abstract class ActionPanel<F extends DialogHost> extends JPanel {

    private final CardView<F> view;

    protected ActionPanel(CardView<F> view) {
        this.view = view;
    }

    public CardView<F> getView() {
        return view;
    }

    /** The view's actions became available or unavailable. */
    public abstract void setButtonsEnabled(boolean enabled);

    /**
     * A button that runs the action, with the action's icon; with {@code showText} also with its
     * name, otherwise the name is left to the text around the button.
     */
    protected JButton createButton(BaseAction action, boolean showText) {
        JButton button = new JButton(action);
        // The constructor takes the name from the action, so hiding it has to come after the
        // constructor.
        if (!showText)
            button.setText(null);
        // Not opaque, so the panel's background shows around the button.
        button.setOpaque(false);
        return button;
    }
}
