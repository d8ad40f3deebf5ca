package com.welneria.framework.selection;

import com.welneria.framework.Framework;
import com.welneria.framework.chooser.ChooserMode;
import com.welneria.framework.chooser.ChooserResult;
import com.welneria.framework.chooser.ListChooser;
import com.welneria.framework.chooser.Named;
import com.welneria.framework.gui.CustomDialog;
import com.welneria.framework.gui.HintLabel;
import com.welneria.framework.gui.InputDialogs;
import com.welneria.framework.gui.list.BaseListCellRenderer;
import com.welneria.framework.gui.list.SwingItemList;
import com.welneria.framework.itemlist.ItemAction;
import com.welneria.framework.model.ItemHolder;
import com.welneria.framework.model.ItemModel;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionListener;

import net.miginfocom.swing.MigLayout;

/**
 * A list of named items that the user can rename, remove and reorder. Placed in a form, it edits
 * the items of a model: reset shows the model's items, checkInput checks that every name is given
 * once, apply hands the items, renamed as the user left them, to the holder. As a ListChooser it
 * shows the given items in a modal dialog to open one of them or to save under a name (a new one,
 * or one of the items' names, whose item is then the chosen one); renames and removals are kept
 * whether the dialog is confirmed or cancelled, and isModified tells whether there were any.
 */
public class ItemChooser<T extends Named> extends SwingItemList<T> implements ListChooser<T> {
    private CustomDialog owner;
    private ItemModel<T> model;
    private ItemHolder<T> holder;
    private Icon icon;
    private String helpId;
    /**
     * Pending renames, keyed by identity so that two equal items keep separate entries. They reach
     * the items only through apply or choose.
     */
    private final Map<T, String> newNames = new IdentityHashMap<T, String>();
    /**
     * Set by every change the list reports, renames included; it is cleared only when choose
     * starts.
     */
    private boolean modified;
    private JDialog dialog;
    private boolean confirmed;

    /**
     * @param owner  the dialog the chooser is shown in, or over
     * @param model  where reset takes the items from (null: none)
     * @param holder where apply puts them (null: none)
     * @param icon   the icon of each item (null: none)
     * @param hint   a hint shown below the list (null: none)
     * @param helpId the help topic of the list (null: none)
     */
    public ItemChooser(CustomDialog owner, ItemModel<T> model, ItemHolder<T> holder, Icon icon, String hint, String helpId) {
        super(owner);
        this.owner = owner;
        this.model = model;
        this.holder = holder;
        this.icon = icon;
        this.helpId = helpId;
        if (hint != null) {
            add(new HintLabel(hint), "newline, spanx, growx");
        }
        if (getHelpId() != null && Framework.getHelpers() != null) {
            Framework.getHelpers().enableComponentHelp(this, getHelpId());
        }
        // Runs after the fields are set, because reset reads model.
        reset();
    }

    protected Icon getIcon() {
        return icon;
    }

    protected String getHelpId() {
        return helpId;
    }

    /** The label of the button that does the action. */
    protected String getActionLabel(ItemAction action) {
        return action.getLabel();
    }

    @Override
    protected void createComponents() {
        super.createComponents();
        getEditButton().setText("Rename");
    }

    @Override
    protected boolean isAddSupported() {
        return false;
    }

    @Override
    protected BaseListCellRenderer createCellRenderer() {
        return new BaseListCellRenderer() {
            @Override
            @SuppressWarnings("unchecked")
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                // Shows the pending name rather than getName, so a rename is visible before it is
                // applied.
                super.getListCellRendererComponent(list, getDisplayName((T) value), index, isSelected, cellHasFocus);
                setIcon(getIcon());
                return this;
            }
        };
    }

    /** The item's name as the user left it. */
    public String getDisplayName(T item) {
        String name = newNames.get(item);
        return name != null ? name : item.getName();
    }

    /** Shows the model's items again, dropping the user's changes. */
    public void reset() {
        // Renames are dropped even when model is null, and the current items are then kept.
        newNames.clear();
        if (model != null) {
            setItems(model.getItems());
        }
    }

    /** Whether every item has a name and no two the same; if not, says so and selects the item. */
    public boolean checkInput() {
        List<T> items = getItems();
        for (int i = 0; i < items.size(); i++) {
            String name = getDisplayName(items.get(i));
            // The empty-name check trims, so an all-space name counts as missing; duplicates
            // compare the untrimmed text.
            String problem = name == null || name.trim().isEmpty() ? "Please enter a name for each " + getItemName(false) + "."
                    : isNameTaken(name, items.get(i)) ? "The name \"" + name + "\" is used twice." : null;
            if (problem != null) {
                // Only the first problem is reported, and its item is selected.
                selectIndex(i, true);
                JOptionPane.showMessageDialog(this, problem, "Invalid Input", JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }
        return true;
    }

    /** Gives the items their new names and hands them to the holder. */
    public void apply() {
        applyNames();
        if (holder != null) {
            holder.setItems(getItemsCopy());
        }
    }

    private void applyNames() {
        // setName is called only here. Until then each item keeps its old name, and getName
        // differs from what the list shows.
        for (Map.Entry<T, String> entry : newNames.entrySet()) {
            entry.getKey().setName(entry.getValue());
        }
        newNames.clear();
    }

    private boolean isNameTaken(String name, T except) {
        for (T item : getItems()) {
            // Compares display names. A name freed by a pending rename can be reused, and a clash
            // with a pending name is caught.
            if (item != except && name.equals(getDisplayName(item))) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onEdit() {
        T item = getSingleSelectedItem();
        if (item == null) {
            return;
        }
        String name = InputDialogs.showInputDialog(this, "Name:", "Rename " + getItemName(false), getDisplayName(item), text -> {
            // The text is checked as InputDialogs passes it; unlike checkInput, this check does
            // not trim.
            String problem = text.isEmpty() ? "Please enter a name." : isNameTaken(text, item) ? "The name \"" + text + "\" is already used." : null;
            if (problem != null) {
                JOptionPane.showMessageDialog(this, problem, "Invalid Input", JOptionPane.ERROR_MESSAGE);
            }
            return problem == null;
        });
        // Cancel (null) or an unchanged name records nothing and does not mark the list modified.
        if (name != null && !name.equals(getDisplayName(item))) {
            newNames.put(item, name);
            refreshItem(item);
            fireChanged();
        }
    }

    @Override
    protected void fireChanged() {
        modified = true;
        super.fireChanged();
    }

    @Override
    protected int getSelectionMode() {
        return ListSelectionModel.SINGLE_SELECTION;
    }

    @Override
    public boolean isModified() {
        return modified;
    }

    @Override
    public ChooserResult<T> choose(ChooserMode mode, List<T> items) {
        // ChooserMode and ItemAction need constants of the same names, or valueOf throws.
        ItemAction action = ItemAction.valueOf(mode.name());
        // State left from an earlier call is dropped; each call starts unmodified and unconfirmed.
        newNames.clear();
        modified = false;
        confirmed = false;
        setItems(items);

        JTextField nameField = new JTextField(25);
        JButton actionButton = new JButton(getActionLabel(action));
        JButton cancelButton = new JButton("Cancel");
        // Opening needs a selected item. Saving needs only a non-blank name, whether or not it
        // matches an item.
        Runnable updateAction = () -> actionButton.setEnabled(action == ItemAction.OPEN ? getSelectedItem() != null
                : !nameField.getText().trim().isEmpty());
        ListSelectionListener selectionListener = e -> {
            // When saving, selecting an item copies its pending name into the field, so the save
            // goes over that item.
            if (action == ItemAction.SAVE && getSelectedItem() != null) {
                nameField.setText(getDisplayName(getSelectedItem()));
            }
            updateAction.run();
        };
        addSelectionListener(selectionListener);
        nameField.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                updateAction.run();
            }

            public void removeUpdate(DocumentEvent e) {
                updateAction.run();
            }

            public void changedUpdate(DocumentEvent e) {
                updateAction.run();
            }
        });
        // Sets the first enabled state before any event arrives.
        updateAction.run();

        // Modal, so setVisible below blocks until the dialog is hidden: by a button, by Escape, or
        // by the close box, which hides a JDialog by default.
        dialog = new JDialog(owner, getActionLabel(action) + " " + capitalize(getItemName(false)), true);
        JPanel content = new JPanel(new MigLayout("wrap 2", "[][grow, fill]", "[grow, fill][][]"));
        content.add(this, "spanx, w 350, h 250");
        if (action == ItemAction.SAVE) {
            content.add(new JLabel("Name:"));
            content.add(nameField);
        }
        content.add(actionButton, "spanx, split 2, tag ok, sg buttons, growx 0");
        content.add(cancelButton, "tag cancel, sg buttons, growx 0");
        actionButton.addActionListener(e -> {
            // Only the action button confirms; Cancel, Escape and the close box leave confirmed
            // false.
            confirmed = true;
            dialog.setVisible(false);
        });
        cancelButton.addActionListener(e -> dialog.setVisible(false));
        content.registerKeyboardAction(e -> dialog.setVisible(false), KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
                JComponent.WHEN_IN_FOCUSED_WINDOW);
        dialog.setContentPane(content);
        dialog.getRootPane().setDefaultButton(actionButton);
        dialog.pack();
        dialog.setLocationRelativeTo(owner);
        dialog.setVisible(true);

        String name = nameField.getText().trim();
        T selected = getSelectedItem();
        // When saving, the item is found by its name, and the last item with that name wins. A new
        // name gives no item.
        if (action == ItemAction.SAVE) {
            selected = null;
            for (T item : getItems()) {
                if (name.equals(getDisplayName(item))) {
                    selected = item;
                }
            }
        } else if (selected != null) {
            // Opening returns the pending name, which is applied just below.
            name = getDisplayName(selected);
        }
        ((JList<?>) getMainComponent()).removeListSelectionListener(selectionListener);
        // Applied before the copy is taken, so the returned items carry their new names.
        applyNames();
        List<T> result = getItemsCopy();
        // The chooser is detached here so that it is not left inside the disposed dialog.
        content.remove(this);
        dialog.dispose();
        dialog = null;
        // A cancelled dialog gives no item and no name, with the last flag true; the items are
        // returned either way.
        return new ChooserResult<T>(result, confirmed ? selected : null, confirmed ? name : null, !confirmed);
    }

    private static String capitalize(String text) {
        // An empty item name stays empty instead of failing on charAt(0).
        return text.isEmpty() ? text : Character.toUpperCase(text.charAt(0)) + text.substring(1);
    }
}
