package com.zendeno.frontend.common.detail.graph;

import com.welneria.framework.gui.menu.MenuBuilder;

import java.awt.FlowLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

/**
 * The bar above a graph: an "Options" button whose menu holds the items of
 * {@link #addMenuItems}. Subclasses call {@link #init} once their fields are set.
 */
@SuppressWarnings("serial")
public abstract class AbstractOptionsPanel extends JPanel {
    private final JButton optionsButton = new JButton("Options");
    private final JPopupMenu menu = new JPopupMenu();

    protected AbstractOptionsPanel() {
        super(new FlowLayout(FlowLayout.LEFT, 4, 2));
        // The menu opens on the mouse press, not on a button action, and appears just below the
        // button.
        optionsButton.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                menu.show(optionsButton, 0, optionsButton.getHeight());
            }
        });
    }

    /** Builds the menu and the bar. */
    protected void init() {
        // init may run again: the bar and the menu are emptied first, so items don't pile up.
        removeAll();
        menu.removeAll();
        MenuBuilder builder = new MenuBuilder();
        addMenuItems(builder);
        builder.buildMenu(menu);
        add(optionsButton);
        revalidate();
    }

    protected abstract void addMenuItems(MenuBuilder menu);

    public JPopupMenu getMenu() {
        return menu;
    }
}
