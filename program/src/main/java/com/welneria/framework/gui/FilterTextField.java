package com.welneria.framework.gui;

import com.welneria.framework.filter.ViewFilter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * The text field of a view filter: a hint while it is empty, and a menu (the button at its left) with
 * the matching modes, the options, whether matches are shown or hidden, and the items that a view
 * adds. {@link #getFilter()} gives the filter the field's choices describe.
 */
@SuppressWarnings("serial")
public class FilterTextField extends JPanel {
    private final JTextField textField = new JTextField() {
        @Override
        protected void paintComponent(Graphics g) {
            super.paintComponent(g);
            // The hint shows only while the field is empty and unfocused, so it disappears once
            // the user clicks in.
            if (getText().length() == 0 && hintText != null && !hasFocus()) {
                g.setColor(Color.GRAY);
                // y is the baseline: half the height plus half the ascent roughly centres the
                // text, and the 2 pixels nudge it up.
                g.drawString(hintText, getInsets().left + 2, getHeight() / 2 + g.getFontMetrics().getAscent() / 2 - 2);
            }
        }
    };
    private final JButton menuButton = new JButton("\u25be");
    private final RadioSelector<ViewFilter.Mode> modeGroup = new RadioSelector<ViewFilter.Mode>(ViewFilter.Mode.values());
    private final EnumMap<ViewFilter.Option, JCheckBoxMenuItem> optionItems = new EnumMap<ViewFilter.Option, JCheckBoxMenuItem>(ViewFilter.Option.class);
    private final JPanel optionsComponent = new JPanel();
    private final List<JRadioButtonMenuItem> extraItems = new ArrayList<JRadioButtonMenuItem>();
    /**
     * Include and exclude are kept opposite. The setters let tool bar buttons share the models.
     */
    private JToggleButton.ToggleButtonModel includeModel = new JToggleButton.ToggleButtonModel();
    private JToggleButton.ToggleButtonModel excludeModel = new JToggleButton.ToggleButtonModel();
    private Map<ViewFilter.Mode, Action> modeActions = new EnumMap<ViewFilter.Mode, Action>(ViewFilter.Mode.class);
    private String hintText;

    public FilterTextField() {
        super(new BorderLayout());
        add(menuButton, BorderLayout.WEST);
        add(textField, BorderLayout.CENTER);
        // New fields start in CONTAINS mode, showing matches.
        modeGroup.setSelected(ViewFilter.Mode.CONTAINS);
        for (ViewFilter.Option option : ViewFilter.Option.values()) {
            JCheckBoxMenuItem item = new JCheckBoxMenuItem(option.getName());
            item.addActionListener(e -> onChange());
            optionItems.put(option, item);
        }
        includeModel.setSelected(true);
        // Not focusable, so pressing it leaves the focus in the text field.
        menuButton.setFocusable(false);
        menuButton.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                // Rebuilt on each press, so item visibility and the class-filter mode set are
                // current. The same items move into the new menu.
                JPopupMenu menu = new JPopupMenu();
                populatePopupMenu(menu);
                menu.show(menuButton, 0, menuButton.getHeight());
            }
        });
        modeGroup.addActionListener(e -> {
            // A view's mode action runs before onChange.
            Action action = modeActions.get(modeGroup.getSelected());
            if (action != null) {
                action.actionPerformed(new ActionEvent(FilterTextField.this, ActionEvent.ACTION_PERFORMED, "mode"));
            }
            onChange();
        });
        textField.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                onChange();
            }

            public void removeUpdate(DocumentEvent e) {
                onChange();
            }

            public void changedUpdate(DocumentEvent e) {
                onChange();
            }
        });
        textField.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                handleKeyEvent(e);
            }
        });
    }

    public JTextField getTextField() {
        return textField;
    }

    public String getText() {
        return textField.getText();
    }

    public void setText(String text) {
        textField.setText(text);
    }

    public void setHintText(String hintText) {
        this.hintText = hintText;
        textField.setToolTipText(hintText);
        repaint();
    }

    /** Adds an item of the view's own to the menu, above the modes. */
    public void addMenuItem(JRadioButtonMenuItem item) {
        // The item is shown only while it is visible when the menu opens.
        extraItems.add(item);
    }

    /** Whether the field filters class and package names, which offer fewer modes. */
    protected boolean isClassFilter() {
        return false;
    }

    /** Called when the text or a choice changes. */
    protected void onChange() {
    }

    protected void handleKeyEvent(KeyEvent e) {
    }

    protected ViewFilter createFilter() {
        return new ViewFilter();
    }

    /** The filter as the field's mode, options and include/exclude choice describe it. */
    public ViewFilter getFilter() {
        ViewFilter filter = createFilter();
        filter.setMode(modeGroup.getSelected());
        for (Map.Entry<ViewFilter.Option, JCheckBoxMenuItem> entry : optionItems.entrySet()) {
            filter.setOption(entry.getKey(), entry.getValue().isSelected());
        }
        // Only the exclude model decides; the include model is not read.
        filter.setExclude(excludeModel.isSelected());
        return filter;
    }

    /** Shows the choices of the filter in the field. */
    public void setFilter(ViewFilter filter) {
        // Null leaves every choice as it is.
        if (filter == null) {
            return;
        }
        setMode(filter.getMode());
        for (ViewFilter.Option option : ViewFilter.Option.values()) {
            setOption(option, filter.isOptionSet(option));
        }
        excludeModel.setSelected(filter.isExclude());
        // Both are set so they stay opposite even without a button group.
        includeModel.setSelected(!filter.isExclude());
    }

    public void setMode(ViewFilter.Mode mode) {
        modeGroup.setSelected(mode);
    }

    public void setOption(ViewFilter.Option option, boolean set) {
        // Every Option has an item, because the constructor fills the map from all values.
        optionItems.get(option).setSelected(set);
    }

    public RadioSelector<ViewFilter.Mode> getModeGroup() {
        return modeGroup;
    }

    /** The component of the options, hidden where they do not apply. */
    public JComponent getOptionsComponent() {
        return optionsComponent;
    }

    /**
     * The new model's state takes over; the old selection is not carried across.
     */
    public void setIncludeToggleModel(JToggleButton.ToggleButtonModel model) {
        includeModel = model;
    }

    public void setExcludeToggleModel(JToggleButton.ToggleButtonModel model) {
        excludeModel = model;
    }

    public void setModeActions(Map<ViewFilter.Mode, Action> actions) {
        modeActions = actions;
    }

    protected void populatePopupMenu(JPopupMenu menu) {
        for (JRadioButtonMenuItem item : extraItems) {
            if (item.isVisible()) {
                menu.add(item);
            }
        }
        // The separator follows whenever items were added, even if none of them is visible.
        if (!extraItems.isEmpty()) {
            menu.addSeparator();
        }
        // Class filters offer only CLASS_MODES.
        for (ViewFilter.Mode mode : isClassFilter() ? ViewFilter.Mode.CLASS_MODES : ViewFilter.Mode.values()) {
            JRadioButtonMenuItem item = modeGroup.getMenuItem(mode);
            if (item.isVisible()) {
                menu.add(item);
            }
        }
        // Hiding the options component also drops the options from this menu.
        if (optionsComponent.isVisible()) {
            menu.addSeparator();
            for (JCheckBoxMenuItem item : optionItems.values()) {
                menu.add(item);
            }
        }
        menu.addSeparator();
        // A new item each time, bound to excludeModel, so its state survives across menus.
        JCheckBoxMenuItem exclude = new JCheckBoxMenuItem(new AbstractAction("Hide matching elements") {
            public void actionPerformed(ActionEvent e) {
                // The item has already toggled excludeModel, so include is set to its opposite.
                includeModel.setSelected(!excludeModel.isSelected());
                onChange();
            }
        });
        exclude.setModel(excludeModel);
        menu.add(exclude);
    }
}
