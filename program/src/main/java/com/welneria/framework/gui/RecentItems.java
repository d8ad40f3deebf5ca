package com.welneria.framework.gui;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;

/** The texts entered last in a field (file names, say), the latest first, kept in the user's preferences. */
public class RecentItems {
    private static final int MAX_ITEMS = 10;
    private static final PreferencesNode NODE = PreferencesNode.forName("recent");

    private final String key;

    private RecentItems(String key) {
        this.key = key;
    }

    public static RecentItems forKey(String key) {
        return new RecentItems(key);
    }

    /**
     * The texts are kept as one preference value joined by newlines. Empty pieces are skipped, so
     * a key never set yields an empty list.
     */
    public List<String> getItems() {
        String stored = NODE.get(key, "");
        List<String> items = new ArrayList<String>();
        for (String item : stored.split("\n")) {
            if (!item.isEmpty()) {
                items.add(item);
            }
        }
        return items;
    }

    /** Puts the text first; an older entry of the same text goes, and so do the entries past the tenth. */
    public void addItem(String text) {
        List<String> items = getItems();
        // Removes the first equal entry, so a text entered again moves to the front instead of
        // showing twice.
        items.remove(text);
        items.add(0, text);
        // Eleven entries after the insert keep only the first ten.
        NODE.put(key, String.join("\n", items.subList(0, Math.min(MAX_ITEMS, items.size()))));
    }

    /** An editable combo box that offers the recent texts and shows the latest. */
    public JComboBox<String> createComboBox() {
        JComboBox<String> comboBox = new JComboBox<String>(getItems().toArray(new String[0]));
        comboBox.setEditable(true);
        return SwingStyles.styled(comboBox);
    }
}
