package com.welneria.framework.gui;

import javax.swing.JMenu;
import javax.swing.JToggleButton;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/** An action whose tool bar toggle opens the menu below itself and stays pressed while the menu is open. */
public class PopupMenuAction extends MenuAction {
    public PopupMenuAction(JMenu menu, int position) {
        setMenu(menu, position);
    }

    public JToggleButton createToggleButton(boolean withText) {
        final JToggleButton button = new JToggleButton(this);
        configureButton(withText, button);
        // Each button made adds its own listener to the shared popup, so every such button follows
        // the menu.
        getMenu().getPopupMenu().addPopupMenuListener(new PopupMenuListener() {
            public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
                button.setSelected(true);
            }

            public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
                button.setSelected(false);
            }

            // Cancelling hides the menu too, and hiding already releases the button.
            public void popupMenuCanceled(PopupMenuEvent e) {
            }
        });
        return button;
    }
}
