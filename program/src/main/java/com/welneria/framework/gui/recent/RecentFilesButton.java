package com.welneria.framework.gui.recent;

import com.welneria.framework.gui.store.EntryStore;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * A button that drops down the files a store keeps, the last one first: choosing a file restores
 * its entry, the last item clears the list. The button is enabled while the store keeps files
 * (refresh asks the store again).
 */
@SuppressWarnings("serial")
public class RecentFilesButton extends JButton {
    private final EntryStore store;
    private final JPopupMenu popup = new JPopupMenu();

    /**
     * The popup is not filled here; it is rebuilt from the store on each click, so it always shows
     * the store's current keys.
     */
    public RecentFilesButton(String title, EntryStore store) {
        super(title + " \u25be");
        this.store = store;
        addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                fill();
                // The popup opens below the button, at its left edge.
                popup.show(RecentFilesButton.this, 0, getHeight());
            }
        });
        // Sets the starting enabled state; callers must call refresh again after the store changes
        // elsewhere.
        refresh();
    }

    /** Enables the button when the store keeps files. */
    public void refresh() {
        setEnabled(!store.getKeys().isEmpty());
    }

    private void fill() {
        popup.removeAll();
        for (final String key : store.getKeys()) {
            // The item shows only the file name, and the tool tip shows the whole key.
            JMenuItem item = new JMenuItem(new File(key).getName());
            item.setToolTipText(key);
            item.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // The entry is read when the item is chosen, so it is null if the key has gone
                    // from the store since the popup was filled.
                    store.restore(key, store.getEntry(key));
                }
            });
            popup.add(item);
        }
        popup.addSeparator();
        JMenuItem clearItem = new JMenuItem("Clear List");
        clearItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                store.clear();
                // Disables the button now that the store is empty.
                refresh();
            }
        });
        popup.add(clearItem);
    }
}
