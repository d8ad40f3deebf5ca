package com.welneria.framework.gui.menu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JToggleButton;

import org.junit.jupiter.api.Test;

import com.welneria.framework.gui.BaseAction;
import com.welneria.framework.gui.DropDownAction;

/** The menus that views contribute their actions to, in groups. */
class MenuBuilderTest {

    /**
     * A named action that does nothing; the tests need only its identity and enabled state.
     */
    static BaseAction action(String name) {
        return new BaseAction(name) {
            public void actionPerformed(ActionEvent e) {
            }
        };
    }

    @Test
    void menuHoldsTheActionsInGroupOrderEnabledAsTheirStateSays() {
        BaseAction open = action("Open");
        BaseAction save = action("Save");
        BaseAction refresh = action("Refresh");
        BaseAction filter = action("Filter");
        DropDownAction reset = new DropDownAction() {
            @Override
            public String getMenuTitle() {
                return "Reset";
            }

            @Override
            protected void fillMenu(JMenu menu) {
                menu.add(new JMenuItem(action("Reset CPU data")));
            }
        };
        // Disabled before the menu is built, to check that the item starts disabled and later
        // follows the action.
        save.setEnabled(false);

        // Entries are added out of group order. The menu must list them as START, DEFAULT_GROUP,
        // VIEW_GROUP all the same.
        MenuBuilder builder = new MenuBuilder();
        builder.addAction(refresh, MenuBuilder.VIEW_GROUP);
        JToggleButton filterButton = builder.addToggleButton(filter, MenuBuilder.VIEW_GROUP);
        builder.addSeparator(MenuBuilder.VIEW_GROUP);
        builder.addSeparator(MenuBuilder.START);
        builder.addAction(open, MenuBuilder.START);
        builder.addSeparator(MenuBuilder.START);
        builder.addSeparator(MenuBuilder.DEFAULT_GROUP);
        builder.addAction(save, MenuBuilder.DEFAULT_GROUP);
        // insertAction puts reset at the front of VIEW_GROUP, ahead of refresh, which was added
        // earlier.
        builder.insertAction(reset, MenuBuilder.VIEW_GROUP);
        JPopupMenu menu = new JPopupMenu();
        builder.buildMenu(menu);

        Component[] items = menu.getComponents();
        // 5 actions and 4 separators go in. The leading START separator and the trailing
        // VIEW_GROUP one are dropped, and the START and DEFAULT_GROUP pair becomes one: 5 + 1 = 6.
        assertEquals(6, items.length, "separators at the ends or next to another are dropped");
        assertSame(open, ((JMenuItem) items[0]).getAction());
        assertTrue(items[1] instanceof JPopupMenu.Separator);
        // No separator comes between save and reset, so a change of group alone adds none.
        assertSame(save, ((JMenuItem) items[2]).getAction());
        assertEquals("Reset", ((JMenu) items[3]).getText(), "a drop-down action is its menu");
        assertSame(refresh, ((JMenuItem) items[4]).getAction());
        JCheckBoxMenuItem filterItem = (JCheckBoxMenuItem) items[5];
        assertSame(filter, filterItem.getAction());

        assertTrue(items[0].isEnabled());
        assertFalse(items[2].isEnabled());
        // Items stay bound to their actions after the build, so enabling or disabling an action
        // updates its item.
        save.setEnabled(true);
        open.setEnabled(false);
        assertTrue(items[2].isEnabled());
        assertFalse(items[0].isEnabled());
        filterButton.setSelected(true);
        assertTrue(filterItem.isSelected(), "the toggle's menu item shares the tool bar button's state");
    }

    @Test
    void aMenuNotForPopupsIsLeftOutOfAPopupOnly() {
        // isVisibleInPopup false keeps the action out of popup menus only; a menu bar menu still
        // shows it.
        DropDownAction analyze = new DropDownAction() {
            @Override
            public String getMenuTitle() {
                return "Analyze";
            }

            @Override
            public boolean isVisibleInPopup() {
                return false;
            }
        };
        MenuBuilder builder = new MenuBuilder();
        builder.addAction(action("Refresh"), MenuBuilder.VIEW_GROUP);
        builder.addAction(analyze, MenuBuilder.VIEW_GROUP);

        JPopupMenu popup = new JPopupMenu();
        builder.buildMenu(popup);
        assertEquals(1, popup.getComponentCount());
        JMenu menu = new JMenu("View");
        builder.buildMenu(menu);
        // A JMenu holds its items in its own popup, so they are counted with
        // getMenuComponentCount, not getComponentCount.
        assertEquals(2, menu.getMenuComponentCount());
        assertEquals("Analyze", ((JMenu) menu.getMenuComponent(1)).getText());
    }
}
