package com.welneria.framework.gui.menu;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;

import com.welneria.framework.gui.BaseAction;

/**
 * Collects what a view contributes to a menu, a tool bar or a row of controls: actions, components,
 * separators and gaps, each in a group. Building puts the groups in the order of their numbers
 * (start, middle, end; a number between two groups lies between them) and the entries of a group in
 * the order they were added; separators at the start or end, or next to another, are dropped.
 * The many names of the groups are those the views use.
 */
public class MenuBuilder {
    public static final int START = 0;
    public static final int LEADING = START;
    public static final int POSITION_START = START;
    public static final int LEFT = START;
    public static final int MIDDLE = 100;
    public static final int POSITION_MIDDLE = MIDDLE;
    public static final int SECTION_MIDDLE = MIDDLE;
    public static final int DEFAULT_GROUP = MIDDLE;
    public static final int DEFAULT_SECTION = MIDDLE;
    public static final int COMMON_GROUP = MIDDLE;
    public static final int GROUP = MIDDLE;
    public static final int TREE_SECTION = MIDDLE;
    public static final int GAP = MIDDLE;
    public static final int FILL = MIDDLE;
    public static final int VIEW_GROUP = 200;
    public static final int VIEW_SECTION = VIEW_GROUP;
    public static final int SECONDARY_GROUP = VIEW_GROUP;
    public static final int TOOLBAR = VIEW_GROUP;
    public static final int END = 300;
    public static final int TRAILING = END;
    public static final int POSITION_END = END;
    public static final int SECTION_END = END;
    public static final int EXTRA = END;
    /** The gap, in pixels, between the controls of a row. */
    public static final Integer DEFAULT_GAP = 5;

    private static final Object SEPARATOR = new Object();

    private final List<Entry> entries = new ArrayList<Entry>();

    private static class Entry {
        final Object item;
        final int group;
        final int gap;
        final boolean toggle;

        Entry(Object item, int group, int gap, boolean toggle) {
            this.item = item;
            this.group = group;
            this.gap = gap;
            this.toggle = toggle;
        }
    }

    /** Adds an action or a component to the group. */
    public void add(Object item, int group) {
        entries.add(new Entry(item, group, 0, false));
    }

    public void addAction(Object item, int group) {
        add(item, group);
    }

    public void addButton(Object item, int group) {
        add(item, group);
    }

    /** Adds an action shown as a toggle: a check box item in menus, a toggle button in tool bars. */
    public void addToggleButton(Action action, int group) {
        entries.add(new Entry(action, group, 0, true));
    }

    public void addSeparator(int group) {
        entries.add(new Entry(SEPARATOR, group, 0, false));
    }

    /** Adds a gap of the given pixels (rows and tool bars only) in the middle group. */
    public void addSpacing(int pixels) {
        entries.add(new Entry(null, MIDDLE, pixels, false));
    }

    /** Adds a gap of the default width in the group. */
    public void addGap(int group) {
        entries.add(new Entry(null, group, DEFAULT_GAP, false));
    }

    private List<Entry> ordered() {
        List<Entry> sorted = new ArrayList<Entry>(entries);
        sorted.sort(Comparator.comparingInt(e -> e.group));
        List<Entry> result = new ArrayList<Entry>();
        for (Entry entry : sorted) {
            boolean separator = entry.item == SEPARATOR;
            if (separator && (result.isEmpty() || result.get(result.size() - 1).item == SEPARATOR)) {
                continue;
            }
            result.add(entry);
        }
        if (!result.isEmpty() && result.get(result.size() - 1).item == SEPARATOR) {
            result.remove(result.size() - 1);
        }
        return result;
    }

    /** Adds the entries to a menu or popup menu: actions become menu items bound to them. */
    public void buildMenu(JComponent menu) {
        for (Entry entry : ordered()) {
            if (entry.item == SEPARATOR) {
                menu.add(new JPopupMenu.Separator());
            } else if (entry.item instanceof Action) {
                Action action = (Action) entry.item;
                JMenuItem item = entry.toggle || action.getValue(Action.SELECTED_KEY) != null ? new JCheckBoxMenuItem(action)
                        : new JMenuItem(action);
                menu.add(item);
            } else if (entry.item instanceof Component) {
                menu.add((Component) entry.item);
            }
        }
    }

    /** Adds the entries to a tool bar or a row panel: actions become buttons bound to them. */
    public void buildToolBar(JComponent bar) {
        for (Entry entry : ordered()) {
            if (entry.item == SEPARATOR) {
                bar.add(new JSeparator(SwingConstants.VERTICAL));
            } else if (entry.item == null) {
                bar.add(Box.createHorizontalStrut(entry.gap));
            } else if (entry.item instanceof Action) {
                Action action = (Action) entry.item;
                AbstractButton button;
                if (entry.toggle) {
                    button = new JToggleButton(action);
                    BaseAction.configureButton(false, button);
                } else if (action instanceof BaseAction) {
                    button = ((BaseAction) action).createButton(false);
                } else {
                    button = new JButton(action);
                    BaseAction.configureButton(false, button);
                }
                bar.add(button);
            } else if (entry.item instanceof Component) {
                bar.add((Component) entry.item);
            }
        }
    }
}
