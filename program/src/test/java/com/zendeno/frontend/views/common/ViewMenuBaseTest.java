package com.zendeno.frontend.views.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welneria.framework.gui.menu.MenuBuilder;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JMenuItem;

import org.junit.jupiter.api.Test;

class ViewMenuBaseTest {

    private static Action namedAction(String name) {
        return new AbstractAction(name) {
            @Override
            public void actionPerformed(ActionEvent e) {
            }
        };
    }

    @Test
    void initMenuBuildsTheItemsOfFillMenuOnceEachTime() {
        ViewMenuBase menu = new ViewMenuBase() {
            @Override
            protected void fillMenu(MenuBuilder builder) {
                builder.add(namedAction("Expand"), MenuBuilder.GROUP);
                builder.addSeparator(MenuBuilder.GROUP);
                builder.add(namedAction("Zoom"), MenuBuilder.GROUP);
            }
        };
        // A second initMenu must rebuild the menu rather than append to it, which gives three
        // components, not six.
        menu.initMenu();
        menu.initMenu();

        // The text "View" comes from ViewMenuBase itself, not from fillMenu.
        assertEquals("View", menu.getText());
        assertEquals(3, menu.getItemCount());
        assertEquals("Expand", menu.getItem(0).getText());
        // A separator is no JMenuItem, so JMenu.getItem would return null for it; getMenuComponent
        // is used to check it.
        assertTrue(menu.getMenuComponent(1) instanceof javax.swing.JPopupMenu.Separator);
        assertTrue(menu.getItem(2) instanceof JMenuItem);
        assertEquals("Zoom", menu.getItem(2).getText());
    }
}
