package com.welneria.framework.gui;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JMenu;

/**
 * A tool bar action whose button drops down a menu. The menu is the one given to setMenu, else one
 * titled getMenuTitle with getMenuIcon that fillMenu fills (after initActions) when it is first
 * needed.
 */
public abstract class DropDownAction extends MenuAction {

    public DropDownAction() {
    }

    public DropDownAction(boolean enabled) {
        setEnabled(enabled);
    }

    protected void initActions() {
    }

    public String getMenuTitle() {
        return (String) getValue(NAME);
    }

    protected Icon getMenuIcon() {
        return (Icon) getValue(SMALL_ICON);
    }

    protected void fillMenu(JMenu menu) {
    }

    @Override
    public JMenu getMenu() {
        // The menu is built once, on first use; fillMenu does not run again.
        if (super.getMenu() == null) {
            JMenu menu = new ActionMenu(getMenuTitle());
            menu.setIcon(getMenuIcon());
            fillMenu(menu);
            setMenu(menu, 0);
        }
        return super.getMenu();
    }

    /** The button, with its text or only its icon, and an arrow that tells of the menu. */
    @Override
    public JButton createButton(boolean withText) {
        JButton button = super.createButton(withText);
        // Without text the button shows only its icon. The trailing triangle marks that a menu
        // drops down.
        button.setText(withText ? getValue(NAME) + " \u25be" : null);
        return button;
    }

    /** The menu of a drop-down action. */
    public static class ActionMenu extends SubMenu {
        public ActionMenu(String title) {
            super(title);
        }
    }
}
