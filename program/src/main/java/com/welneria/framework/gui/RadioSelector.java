package com.welneria.framework.gui;

import java.awt.Container;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JRadioButtonMenuItem;

/**
 * A choice of one of several values, shown as radio buttons labelled with the values, and, where a
 * popup menu asks for it, as radio menu items that stay in step with the buttons. Selecting a value
 * from code fires no action event.
 */
public class RadioSelector<E> {
    /**
     * Linked maps keep the values' order, which is the order of the buttons in a panel and of the
     * menu items.
     */
    private final Map<E, JRadioButton> buttons = new LinkedHashMap<E, JRadioButton>();
    private final Map<E, JRadioButtonMenuItem> menuItems = new LinkedHashMap<E, JRadioButtonMenuItem>();
    /**
     * Kept so that menu items built later get the listeners added before.
     */
    private final List<ActionListener> listeners = new ArrayList<ActionListener>();

    @SafeVarargs
    public RadioSelector(E... values) {
        // With no values nothing is selected and getSelected returns null.
        ButtonGroup group = new ButtonGroup();
        for (E value : values) {
            JRadioButton button = new JRadioButton(String.valueOf(value));
            // the first value is selected until another is chosen
            button.setSelected(buttons.isEmpty());
            group.add(button);
            buttons.put(value, button);
        }
    }

    public void addActionListener(ActionListener listener) {
        listeners.add(listener);
        // Adding to the existing buttons and items covers listeners added after the menu items are
        // built.
        for (AbstractButton button : buttons.values()) {
            button.addActionListener(listener);
        }
        for (AbstractButton item : menuItems.values()) {
            item.addActionListener(listener);
        }
    }

    public void addChangeListener(ActionListener listener) {
        addActionListener(listener);
    }

    public void addTo(Container panel) {
        // A component has one parent, so adding the buttons to a second container takes them out
        // of the first.
        for (JRadioButton button : buttons.values()) {
            panel.add(button);
        }
    }

    public void addTo(Container panel, String constraints) {
        for (JRadioButton button : buttons.values()) {
            panel.add(button, constraints);
        }
    }

    public void addToPanel(Container panel) {
        addTo(panel);
    }

    public JRadioButton getButton(E value) {
        return buttons.get(value);
    }

    public JRadioButton buttonFor(E value) {
        return getButton(value);
    }

    public JRadioButton getRadioButton(E value) {
        return getButton(value);
    }

    public JRadioButton getToggle(E value) {
        return getButton(value);
    }

    public Collection<JRadioButton> getButtons() {
        return buttons.values();
    }

    public JRadioButton getSelectedButton() {
        for (JRadioButton button : buttons.values()) {
            if (button.isSelected()) {
                return button;
            }
        }
        return null;
    }

    /** The selected value, or null. */
    public E getSelected() {
        return getValue(getSelectedButton());
    }

    public E getSelectedItem() {
        return getSelected();
    }

    public E getSelectedValue() {
        return getSelected();
    }

    public void setSelected(E value) {
        // An unknown value changes nothing. Selecting from code fires item events, which update
        // the menu items, but no action event.
        JRadioButton button = buttons.get(value);
        if (button != null) {
            button.setSelected(true);
        }
    }

    public void setSelectedItem(E value) {
        setSelected(value);
    }

    public void setSelectedValue(E value) {
        setSelected(value);
    }

    public void select(E value) {
        setSelected(value);
    }

    public boolean isSelected(E value) {
        JRadioButton button = buttons.get(value);
        return button != null && button.isSelected();
    }

    /** True if the source of an event is one of the buttons or menu items. */
    public boolean contains(Object source) {
        // A null value would make its own button look foreign here.
        return getValue(source) != null;
    }

    public boolean containsSource(Object source) {
        return contains(source);
    }

    /** The value of a button or menu item, or null. */
    public E getValue(Object source) {
        // Compared by identity; a click on a menu item maps to the same value as its button.
        for (Map.Entry<E, JRadioButton> entry : buttons.entrySet()) {
            if (entry.getValue() == source || menuItems.get(entry.getKey()) == source) {
                return entry.getKey();
            }
        }
        return null;
    }

    public E valueOf(AbstractButton button) {
        return getValue(button);
    }

    public void setEnabled(E value, boolean enabled) {
        // The value must be one of the values given.
        buttons.get(value).setEnabled(enabled);
        if (menuItems.containsKey(value)) {
            menuItems.get(value).setEnabled(enabled);
        }
    }

    public void setChoicesEnabled(boolean enabled) {
        for (E value : buttons.keySet()) {
            setEnabled(value, enabled);
        }
    }

    public JRadioButtonMenuItem getMenuItem(E value) {
        // Asking for one item builds all of them.
        return createMenuItems().get(value);
    }

    public List<JRadioButtonMenuItem> getMenuItems() {
        return new ArrayList<JRadioButtonMenuItem>(createMenuItems().values());
    }

    public void addToMenu(JPopupMenu menu) {
        // A menu item has one parent, so adding the items to a second menu moves them there.
        for (JRadioButtonMenuItem item : createMenuItems().values()) {
            menu.add(item);
        }
    }

    private Map<E, JRadioButtonMenuItem> createMenuItems() {
        // Built once, on first use, from the buttons' text, selection and enabled state; the same
        // items are returned after that.
        if (menuItems.isEmpty()) {
            ButtonGroup group = new ButtonGroup();
            for (Map.Entry<E, JRadioButton> entry : buttons.entrySet()) {
                final JRadioButton button = entry.getValue();
                final JRadioButtonMenuItem item = new JRadioButtonMenuItem(button.getText(), button.isSelected());
                item.setEnabled(button.isEnabled());
                group.add(item);
                // Item listeners, unlike action listeners, also see selection from code, so the
                // pair stays in step both ways. The echo stops because selecting an already
                // selected item fires nothing.
                item.addItemListener(e -> {
                    if (e.getStateChange() == ItemEvent.SELECTED) {
                        button.setSelected(true);
                    }
                });
                button.addItemListener(e -> {
                    if (e.getStateChange() == ItemEvent.SELECTED) {
                        item.setSelected(true);
                    }
                });
                for (ActionListener listener : listeners) {
                    item.addActionListener(listener);
                }
                menuItems.put(entry.getKey(), item);
            }
        }
        return menuItems;
    }
}
