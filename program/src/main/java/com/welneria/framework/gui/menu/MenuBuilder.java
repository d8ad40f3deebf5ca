package com.welneria.framework.gui.menu;

import java.awt.Color;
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
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;

import com.welneria.framework.gui.BaseAction;
import com.welneria.framework.gui.MenuAction;
import com.welneria.framework.gui.toolbar.ToolBarSection;

/**
 * Collects what a view contributes to a menu, a tool bar or a row of controls: actions, components,
 * separators and gaps, each in a group. Building puts the groups in the order of their numbers
 * (start, middle, end; a number between two groups lies between them) and the entries of a group in
 * the order they were added; separators at the start or end, or next to another, are dropped.
 * The many names of the groups are those the views use; the other builders of menus, tool bars,
 * rows, ribbon groups and dialog actions that the views name are this one.
 */
public class MenuBuilder {
    public static final int START = 0;
    public static final int LEADING = START;
    public static final int TOP = START;
    public static final int PRIMARY = START;
    public static final int RECORDING = START;
    public static final int SECTION_GENERAL = START;
    public static final int POSITION_START = START;
    public static final int LEFT = START;
    public static final int MIDDLE = 100;
    public static final int POSITION_MIDDLE = MIDDLE;
    public static final int SECTION_MIDDLE = MIDDLE;
    /** Boxed: the call tree menu counts the group after it from {@code DEFAULT_GROUP.intValue()}. */
    public static final Integer DEFAULT_GROUP = MIDDLE;
    public static final int DEFAULT_SECTION = MIDDLE;
    public static final int COMMON_GROUP = MIDDLE;
    public static final int GROUP = MIDDLE;
    public static final int TREE_SECTION = MIDDLE;
    public static final int GAP = MIDDLE;
    public static final int FILL = MIDDLE;
    public static final int DEFAULT = MIDDLE;
    public static final int MAIN_GROUP = MIDDLE;
    public static final int CONTEXT_GROUP = MIDDLE;
    public static final int ACTION_POSITION = MIDDLE;
    public static final int SECTION_RECORDING = MIDDLE;
    public static final int GROUP_RECORDING = MIDDLE;
    public static final int VIEW_GROUP = 200;
    public static final int VIEW_SECTION = VIEW_GROUP;
    public static final int SECONDARY_GROUP = VIEW_GROUP;
    public static final int TOOLBAR = VIEW_GROUP;
    public static final int SECTION_VIEW = VIEW_GROUP;
    public static final int GROUP_VIEW = VIEW_GROUP;
    public static final int END = 300;
    public static final int TRAILING = END;
    public static final int POSITION_END = END;
    public static final int SECTION_END = END;
    public static final int EXTRA = END;
    public static final int BOTTOM = END;
    public static final int LAST_SECTION = END;
    public static final int SECONDARY = END;
    /** A row below the others (rows of controls); NEXT_ROW + 1 follows it. */
    public static final int NEXT_ROW = 400;
    /** The gap, in pixels, between the controls of a row. */
    public static final Integer DEFAULT_GAP = 5;

    /**
     * Marker objects compared by identity; they are never added to a component.
     */
    private static final Object SEPARATOR = new Object();
    private static final Object GLUE = new Object();

    private final List<Entry> entries = new ArrayList<Entry>();

    /**
     * The item is an action, a component, a section, a marker, or null for a fixed gap. The gap is
     * read only when the item is null. The toggle flag marks buttons made by addToggleButton.
     */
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
        // Entries of one group keep the order they were added in, because the later sort is
        // stable.
        entries.add(new Entry(item, group, 0, false));
    }

    public void addAction(Object item, int group) {
        add(item, group);
    }

    public void addButton(Object item, int group) {
        add(item, group);
    }

    public void addItem(Object item, int group) {
        add(item, group);
    }

    public void addComponent(Object item, int group) {
        add(item, group);
    }

    /** Adds an action whose button drops down its menu (a {@link MenuAction}); in menus it is the menu. */
    public void addDropDown(Action action, int group) {
        add(action, group);
    }

    /** Adds a space in the group that takes up the room left in a row or tool bar. */
    public void add(int group) {
        // Menus skip this space; only tool bars and rows add glue.
        add(GLUE, group);
    }

    /** Adds an action or a component before the entries of the group added so far. */
    public void insert(Object item, int group) {
        int index = 0;
        // Stops at the first entry of the group.
        while (index < entries.size() && entries.get(index).group != group) {
            index++;
        }
        // When the group has no entries yet, this appends at the end, and sorting puts it in its
        // place.
        entries.add(index, new Entry(item, group, 0, false));
    }

    public void insertAction(Object item, int group) {
        insert(item, group);
    }

    /** Starts a titled section of a tool bar; in menus a section is a separator. */
    public void addSection(ToolBarSection section, int group) {
        add(section, group);
    }

    /**
     * Adds an action shown as a toggle: the toggle button of tool bars, returned so that its model can
     * be set, and in menus a check box item that shares the button's model.
     */
    public JToggleButton addToggleButton(Action action, int group) {
        JToggleButton button = new JToggleButton(action);
        BaseAction.configureButton(false, button);
        // The toggle flag makes menus build a check box item that shares this button's model, not
        // a second button.
        entries.add(new Entry(button, group, 0, true));
        return button;
    }

    public void addSeparator(int group) {
        entries.add(new Entry(SEPARATOR, group, 0, false));
    }

    /** Adds a gap of the given pixels (rows and tool bars only) in the middle group. */
    public void addSpacing(int pixels) {
        // Always goes in the middle group, whatever the caller's position.
        entries.add(new Entry(null, MIDDLE, pixels, false));
    }

    /** Adds a gap of the default width in the group. */
    public void addGap(int group) {
        entries.add(new Entry(null, group, DEFAULT_GAP, false));
    }

    private List<Entry> ordered() {
        List<Entry> sorted = new ArrayList<Entry>(entries);
        // List.sort is stable, so groups come in ascending order (0, 100, 200, 300, 400) and
        // entries within a group keep their adding order.
        sorted.sort(Comparator.comparingInt(e -> e.group));
        List<Entry> result = new ArrayList<Entry>();
        for (Entry entry : sorted) {
            boolean separator = entry.item == SEPARATOR;
            // Drops separators at the start and right after another separator. For example, [sep,
            // A, sep, sep, B, sep] becomes [A, sep, B] after the trailing step. Gaps, glue and
            // sections are not separators here, so they keep separators on both sides.
            if (separator && (result.isEmpty() || result.get(result.size() - 1).item == SEPARATOR)) {
                continue;
            }
            result.add(entry);
        }
        // Only one separator can be last, since runs were already collapsed.
        if (!result.isEmpty() && result.get(result.size() - 1).item == SEPARATOR) {
            result.remove(result.size() - 1);
        }
        return result;
    }

    /** Adds the entries to a menu or popup menu: actions become menu items bound to them. */
    public void buildMenu(JComponent menu) {
        for (Entry entry : ordered()) {
            // Sections become separators in menus even where ordered() would drop a separator
            // marker.
            if (entry.item == SEPARATOR || entry.item instanceof ToolBarSection) {
                menu.add(new JPopupMenu.Separator());
            } else if (entry.toggle) {
                AbstractButton button = (AbstractButton) entry.item;
                JCheckBoxMenuItem item = new JCheckBoxMenuItem(button.getAction());
                // A shared model keeps the menu's check mark and the tool bar toggle in step.
                item.setModel(button.getModel());
                menu.add(item);
            } else if (entry.item instanceof MenuAction && ((MenuAction) entry.item).getMenu() != null) {
                // In popup menus, a MenuAction's menu appears only when it is visible in popups;
                // menu bars always get it. A MenuAction without a menu is handled as a plain
                // action.
                if (!(menu instanceof JPopupMenu) || ((MenuAction) entry.item).isVisibleInPopup()) {
                    menu.add(((MenuAction) entry.item).getMenu());
                }
            } else if (entry.item instanceof Action) {
                Action action = (Action) entry.item;
                // An action with a SELECTED_KEY value becomes a check box item.
                JMenuItem item = action.getValue(Action.SELECTED_KEY) != null ? new JCheckBoxMenuItem(action) : new JMenuItem(action);
                menu.add(item);
            } else if (entry.item instanceof Component) {
                // Gaps (null items) and glue match no branch, so menus drop them.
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
                // A null item is a fixed gap of entry.gap pixels.
                bar.add(Box.createHorizontalStrut(entry.gap));
            } else if (entry.item == GLUE) {
                bar.add(Box.createHorizontalGlue());
            } else if (entry.item instanceof ToolBarSection) {
                ToolBarSection section = (ToolBarSection) entry.item;
                JLabel label = new JLabel(section.getName());
                label.setForeground(Color.GRAY);
                label.setToolTipText(section.getDescription());
                bar.add(label);
            } else if (entry.item instanceof Action) {
                Action action = (Action) entry.item;
                AbstractButton button;
                // A BaseAction makes its own button; other actions get a JButton configured the
                // same way.
                if (action instanceof BaseAction) {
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
