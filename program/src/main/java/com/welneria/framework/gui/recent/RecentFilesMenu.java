package com.welneria.framework.gui.recent;

import com.welneria.framework.gui.store.EntryStore;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * A sub menu of the files that a store keeps, the last one first; choosing a file restores its
 * entry, and the last item clears the list. The items are made afresh each time the menu opens.
 */
public class RecentFilesMenu {
    private final JMenu menu;
    private final EntryStore store;

    /**
     * Items are made only in fill, so the menu stays empty until it first opens.
     */
    public RecentFilesMenu(String title, EntryStore store) {
        this.store = store;
        menu = new JMenu(title);
        menu.addMenuListener(new MenuListener() {
            @Override
            public void menuSelected(MenuEvent e) {
                // Rebuilding on each opening keeps the menu in step with changes the store had
                // while the menu was closed.
                fill();
            }

            @Override
            public void menuDeselected(MenuEvent e) {
            }

            @Override
            public void menuCanceled(MenuEvent e) {
            }
        });
    }

    public void addTo(JMenu parent) {
        parent.add(menu);
    }

    private void fill() {
        menu.removeAll();
        for (final String key : store.getKeys()) {
            JMenuItem item = new JMenuItem(new File(key).getName());
            item.setToolTipText(key);
            item.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // The entry is read at click time and is null if the key has since gone from
                    // the store.
                    store.restore(key, store.getEntry(key));
                }
            });
            menu.add(item);
        }
        // This counts only the file items, since the separator and the clear item are not added
        // yet; an empty store gets no separator.
        if (menu.getItemCount() > 0) {
            menu.addSeparator();
        }
        JMenuItem clearItem = new JMenuItem("Clear List");
        // The clear item is disabled when there are no files to clear.
        clearItem.setEnabled(menu.getItemCount() > 0);
        clearItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                store.clear();
            }
        });
        menu.add(clearItem);
    }
}
