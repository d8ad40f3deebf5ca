package com.zendeno.frontend.ui.detail.legend.help;

import javax.swing.Icon;

/**
 * One entry of a view's help and legend: what it explains (its key: an icon, an icon source, a
 * measurement or a label text), a title and a description in HTML. Entries with a lower order
 * come later; the default order is 0.
 */
public class HelpEntry {
    private final Object key;
    private final String title;
    private final String description;
    /**
     * Order and level both start at 0.
     */
    private int order;
    private int level;

    private HelpEntry(Object key, String title, String description) {
        this.key = key;
        this.title = title;
        this.description = description;
    }

    /**
     * Any key type; forIcon and forLabel are typed shortcuts to the same constructor.
     */
    public static HelpEntry create(Object key, String title, String description) {
        return new HelpEntry(key, title, description);
    }

    /** An entry that explains an icon. */
    public static HelpEntry forIcon(Icon icon, String title, String description) {
        return new HelpEntry(icon, title, description);
    }

    /** An entry that explains a label text of the nodes. */
    public static HelpEntry forLabel(String label, String title, String description) {
        return new HelpEntry(label, title, description);
    }

    public Object getKey() {
        return key;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public int getOrder() {
        return order;
    }

    /**
     * Returns this so that calls can be chained.
     */
    public HelpEntry setOrder(int order) {
        this.order = order;
        return this;
    }

    /** The hot spot legend sets the order under this name. */
    public HelpEntry setPriority(int priority) {
        return setOrder(priority);
    }

    /** The allocation hot spot legend sets the order under this name. */
    public HelpEntry withPriority(int priority) {
        return setOrder(priority);
    }

    /** The level of the tree structure the entry explains (1: the top level, 2: nested below it; 0: none). */
    public int getLevel() {
        return level;
    }

    /**
     * Returns this so that calls can be chained.
     */
    public HelpEntry withLevel(int level) {
        this.level = level;
        return this;
    }
}
