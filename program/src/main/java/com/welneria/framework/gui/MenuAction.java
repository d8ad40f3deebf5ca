package com.welneria.framework.gui;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.JMenu;
import javax.swing.JPopupMenu;

/**
 * An action that stands for a menu of further actions: in a tool bar its button opens the menu,
 * in a menu it is the menu itself.
 */
public abstract class MenuAction extends BaseAction {
    private JMenu menu;
    private int position;

    public MenuAction() {
    }

    public MenuAction(String name) {
        super(name);
    }

    /** The action the menu entry stands for: this one. */
    public MenuAction getAction() {
        return this;
    }

    /** Sets the menu and where it goes among the entries of a parent menu; it shows the action's name and state. */
    public void setMenu(JMenu menu, int position) {
        this.menu = menu;
        this.position = position;
        // The menu takes the action's current state at once; later changes arrive through the
        // listener below.
        menu.setEnabled(isEnabled());
        addPropertyChangeListener(e -> {
            // Each call adds a listener and none is removed; the check against the current menu
            // keeps listeners of an earlier menu from still changing it.
            if (menu == this.menu && NAME.equals(e.getPropertyName())) {
                menu.setText((String) e.getNewValue());
            } else if (menu == this.menu && "enabled".equals(e.getPropertyName())) {
                menu.setEnabled((Boolean) e.getNewValue());
            }
        });
    }

    public JMenu getMenu() {
        return menu;
    }

    public int getPosition() {
        return position;
    }

    /** Whether a view filter applies to the menu's entries; the menus of filter actions say no. */
    protected boolean isFilterable() {
        return true;
    }

    /** Whether the menu is offered while a view filter is set; the menus of filter actions say no. */
    public boolean isFilterAllowed() {
        return true;
    }

    /** Whether the menu is offered in context (popup) menus too; a menu of the tool bar only says no. */
    public boolean isVisibleInPopup() {
        return true;
    }

    /** Opens the menu below the component the event came from. */
    @Override
    public void actionPerformed(ActionEvent e) {
        JMenu menu = getMenu();
        // Without a menu, or from a source that is not a component, nothing opens.
        if (menu != null && e.getSource() instanceof Component) {
            Component source = (Component) e.getSource();
            JPopupMenu popup = menu.getPopupMenu();
            // At the source's left edge, just below its bottom.
            popup.show(source, 0, source.getHeight());
        }
    }

    /** A submenu that follows the enabled state of its action. */
    public static class SubMenu extends JMenu {
        public SubMenu(String title) {
            super(title);
        }
    }
}
