package com.welneria.framework.gui.items.editor;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

import com.welneria.framework.gui.menu.MenuBuilder;
import com.welneria.framework.persistence.AbstractPersistable;
import com.welneria.framework.util.ValidationError;

import net.miginfocom.swing.MigLayout;

/**
 * A list of items beside the editor of the selected one. The items are rows of a one-column table
 * drawn by createRenderer; selecting a row saves the item edited so far and shows the editor that
 * createEditor gives for the new one. Buttons add (onAdd), remove, move and sort the items as the
 * can... hooks allow. Changes of the list or of an item go to fireItemsChanged (settingsChanged)
 * and to the change listeners. The many names of the methods are those of the panels built on it.
 */
public abstract class ItemListEditor<T> extends JPanel {
    private final Object parentPage;
    private final List<T> items = new ArrayList<T>();
    private final ItemModel model = new ItemModel();
    private JTable table;
    private DetailArea detailArea;
    private ItemEditor<T> editor;
    private T edited;
    private boolean built;

    private class ItemModel extends AbstractTableModel {
        public int getRowCount() {
            return items.size();
        }

        public int getColumnCount() {
            return 1;
        }

        public Object getValueAt(int row, int column) {
            return items.get(row);
        }
    }

    protected ItemListEditor(Object parentPage) {
        super(new BorderLayout());
        this.parentPage = parentPage;
    }

    public Object getParentPage() {
        return parentPage;
    }

    public Component getOwnerComponent() {
        // The page when it is a component, otherwise this panel.
        return parentPage instanceof Component ? (Component) parentPage : this;
    }

    protected TableCellRenderer createRenderer() {
        return new DefaultTableCellRenderer();
    }

    protected TableCellRenderer createCellRenderer() {
        return createRenderer();
    }

    /** The editor for the item, or null if it can't be edited. */
    protected ItemEditor<T> createEditor(T item) {
        return getEditor(item);
    }

    protected ItemEditor<T> getEditor(T item) {
        return createDetailPanel(item);
    }

    protected ItemEditor<T> createDetailPanel(T item) {
        return getDetailPanel(item);
    }

    /**
     * The end of the createEditor chain. Returning null shows no editor for the item.
     */
    protected ItemEditor<T> getDetailPanel(Object item) {
        return null;
    }

    protected boolean canAdd() {
        return true;
    }

    protected boolean canRemove() {
        // A subclass that turns off isDeletable hides Remove, unless it overrides canRemove.
        return isDeletable();
    }

    protected boolean isDeletable() {
        return true;
    }

    protected boolean canCopy() {
        return false;
    }

    protected boolean canMove() {
        // Moving follows sorting: turning off sorting hides Up and Down as well, unless canMove is
        // overridden.
        return canSort();
    }

    protected boolean canSort() {
        return isSortable();
    }

    protected boolean isSortable() {
        return true;
    }

    /** Adds a new item (the buttons's action); by default addNewElement. */
    protected void onAdd() {
        addNewElement();
    }

    protected void addNewElement() {
        // A null from createEntry adds nothing and fires no change.
        T item = createEntry();
        if (item != null) {
            addItem(item);
            // Selecting the item saves the one edited so far and shows the new item's editor.
            selectItem(item);
            fireItemsChanged();
        }
    }

    /** A new item for the Add button, or null. */
    protected T createEntry() {
        return null;
    }

    public String getItemTypeName(boolean plural) {
        return getElementName(plural);
    }

    public String getElementName(boolean plural) {
        return getItemName(plural);
    }

    public String getItemName(boolean plural) {
        return plural ? "items" : "item";
    }

    /** Whether the items have a column for their model; the list here has one column only. */
    protected boolean hasModelColumn() {
        return false;
    }

    /** A component above the list that filters it, or null. */
    protected JComponent getFilterComponent() {
        return null;
    }

    /** A component below the list that sums it up, or null. */
    protected JComponent getSummaryComponent() {
        return null;
    }

    protected void createActions() {
    }

    protected void bindKeys() {
    }

    /** Adds further buttons to the row below the list. */
    protected void addButtons(MenuBuilder row) {
    }

    /** Adds entries to the footer below the buttons. */
    protected void addFooter(MenuBuilder footer) {
    }

    /** Fills the popup menu of the list; an empty menu is not shown. */
    protected void populateContextMenu(JPopupMenu menu) {
    }

    /** Builds the panel, once; the panels built on this call it when their fields are set. */
    public void initPanel() {
        // Called from addNotify, setItems, addItem and the getters, so the panel may be built
        // before a subclass's own fields are set. built is set first, so a hook that calls back
        // here does not build twice.
        if (built) {
            return;
        }
        built = true;
        createComponents();
        table = new JTable(model);
        // One column and no header: the list shows only the items as createRenderer draws them.
        table.setTableHeader(null);
        table.setShowGrid(false);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.setDefaultRenderer(Object.class, createCellRenderer());
        table.getSelectionModel().addListSelectionListener(e -> {
            // Only a settled selection shows an editor, not each step of a mouse drag.
            if (!e.getValueIsAdjusting()) {
                showSelected();
            }
        });
        // Five button cells, then push, which keeps the buttons to the left. Hidden buttons take
        // no space (hidemode 3).
        JPanel buttons = new JPanel(new MigLayout("insets 0, hidemode 3", "[][][][][]push"));
        addButton(buttons, "Add", canAdd(), this::onAdd);
        addButton(buttons, "Remove", canRemove(), this::removeSelected);
        // Buttons that the can... hooks refuse are still created, only hidden, so every action is
        // still bound.
        addButton(buttons, "Up", canMove(), () -> moveSelected(-1));
        addButton(buttons, "Down", canMove(), () -> moveSelected(1));
        addButton(buttons, "Sort", canSort(), this::sortItems);
        MenuBuilder extra = new MenuBuilder();
        addButtons(extra);
        extra.buildToolBar(buttons);
        createActions();
        bindKeys();
        // wrap 1 puts each component on its own row.
        JPanel listPanel = new JPanel(new MigLayout("insets 0, wrap 1, hidemode 3", "[grow, fill]", "[][grow, fill][][][]"));
        JComponent filter = getFilterComponent();
        if (filter != null) {
            listPanel.add(filter);
        }
        listPanel.add(new JScrollPane(table));
        JComponent summary = getSummaryComponent();
        if (summary != null) {
            listPanel.add(summary);
        }
        listPanel.add(buttons);
        JPanel footer = new JPanel(new MigLayout("insets 0"));
        MenuBuilder footerEntries = new MenuBuilder();
        addFooter(footerEntries);
        footerEntries.buildToolBar(footer);
        listPanel.add(footer);
        table.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                // isPopupTrigger alone misses platforms that report the trigger on release, so any
                // right press also opens the menu.
                if (e.isPopupTrigger() || SwingUtilities.isRightMouseButton(e)) {
                    int row = table.rowAtPoint(e.getPoint());
                    if (row >= 0) {
                        // Selects the row under the pointer first, so the menu acts on it. This
                        // also shows that row's editor.
                        table.getSelectionModel().setSelectionInterval(row, row);
                    }
                    JPopupMenu menu = new JPopupMenu();
                    populateContextMenu(menu);
                    if (menu.getComponentCount() > 0) {
                        menu.show(table, e.getX(), e.getY());
                    }
                }
            }
        });
        detailArea = new DetailArea();
        add(new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, listPanel, detailArea), BorderLayout.CENTER);
        // The table is laid out again whenever its rows change.
        table.getModel().addTableModelListener(e -> table.revalidate());
    }

    protected void createComponents() {
    }

    private void addButton(JPanel panel, String text, boolean visible, Runnable action) {
        JButton button = new JButton(text);
        button.setVisible(visible);
        button.addActionListener(e -> action.run());
        panel.add(button);
    }

    @Override
    public void addNotify() {
        // Builds the parts before the panel's peer is made, so they exist when the panel first
        // shows.
        initPanel();
        super.addNotify();
    }

    public void setItems(List<? extends T> newItems) {
        initPanel();
        // Cleared first, so the old editor's unsaved fields are not written anywhere, and
        // showSelected does not take the new first item for the one already shown.
        edited = null;
        items.clear();
        items.addAll(newItems);
        model.fireTableDataChanged();
        if (!items.isEmpty()) {
            // The selection makes the listener show the first item. With no items nothing fires,
            // so showSelected is called directly to clear the editor.
            table.getSelectionModel().setSelectionInterval(0, 0);
        } else {
            showSelected();
        }
    }

    public void setElements(List<? extends T> newItems) {
        setItems(newItems);
    }

    /** The items, with the edits of the shown one saved. */
    public List<T> getItems() {
        // Saves the shown editor's fields first, so the copy holds the latest edits.
        commitEdit();
        return new ArrayList<T>(items);
    }

    public List<T> getElements() {
        return getItems();
    }

    public List<T> getEditedItems() {
        return getItems();
    }

    public int getItemCount() {
        return items.size();
    }

    public void addItem(T item) {
        initPanel();
        items.add(item);
        // Adds without selecting the item or firing a change; addNewElement does both.
        model.fireTableRowsInserted(items.size() - 1, items.size() - 1);
    }

    public void setEntries(List<? extends T> newItems) {
        setItems(newItems);
    }

    public List<T> getEntries() {
        return getItems();
    }

    public int getEntryCount() {
        return getItemCount();
    }

    public Object getHost() {
        return parentPage;
    }

    public JTable getTableComponent() {
        initPanel();
        return table;
    }

    public DetailArea getDetailArea() {
        initPanel();
        return detailArea;
    }

    /** The area beside the list that shows the editor of the selected item. */
    public class DetailArea extends JPanel {
        DetailArea() {
            super(new BorderLayout());
        }

        /** The editor shown, null while no item is selected. */
        public ItemEditor<T> getCurrentPanel() {
            return editor;
        }
    }

    public int[] getSelectedRows() {
        // Empty until the panel is built.
        return table == null ? new int[0] : table.getSelectedRows();
    }

    /** Draws the items again. */
    public void refresh() {
        if (table != null) {
            // Redraws every row; the selection and the shown editor stay as they are.
            model.fireTableRowsUpdated(0, Math.max(0, items.size() - 1));
        }
    }

    public void addElement(T item) {
        addItem(item);
    }

    public T getSelectedItem() {
        // Null until the panel is built or while no row is selected.
        int row = table == null ? -1 : table.getSelectedRow();
        return row < 0 ? null : items.get(row);
    }

    /** Selects the item, which shows its editor. */
    public void selectItem(T item) {
        int row = items.indexOf(item);
        if (row >= 0) {
            // Found with equals, taking the first equal item. An unknown item or null selects
            // nothing. The panel must be built before this is called.
            table.getSelectionModel().setSelectionInterval(row, row);
            table.scrollRectToVisible(table.getCellRect(row, 0, true));
        }
    }

    public void select(T item) {
        selectItem(item);
    }

    public void editElement(T item) {
        selectItem(item);
    }

    /** Saves the edits of the shown item. */
    public void commitEdit() {
        // edited is null while no item is shown, or right after the list was replaced; then
        // nothing is saved.
        if (editor != null && edited != null) {
            editor.saveValues();
        }
    }

    public void stopEditing() {
        commitEdit();
    }

    @Override
    public void scrollRectToVisible(Rectangle rect) {
        if (table != null) {
            table.scrollRectToVisible(rect);
        }
    }

    /** The shown item was edited: its row is drawn again and the listeners are told. */
    public void itemChanged() {
        // -1 if the edited item is no longer in the list; then only the listeners are told.
        int row = items.indexOf(edited);
        if (row >= 0) {
            model.fireTableRowsUpdated(row, row);
        }
        fireItemsChanged();
    }

    public void fireItemUpdated() {
        itemChanged();
    }

    public void fireChanged() {
        fireItemsChanged();
    }

    /** The items changed; by default settingsChanged. */
    public void fireItemsChanged() {
        settingsChanged();
    }

    public void settingsChanged() {
        ChangeEvent event = new ChangeEvent(this);
        // getListeners returns a copy, so a listener added or removed meanwhile does not change
        // this round.
        for (ChangeListener listener : listenerList.getListeners(ChangeListener.class)) {
            listener.stateChanged(event);
        }
    }

    public void addChangeListener(ChangeListener listener) {
        listenerList.add(ChangeListener.class, listener);
    }

    /**
     * Checks every item that can check itself; the first one in error is shown with its message and
     * the field at fault. True if all are valid.
     */
    public boolean validateElements() {
        // Saves the shown editor first, so the check sees its edits.
        commitEdit();
        for (T item : items) {
            if (item instanceof AbstractPersistable) {
                ValidationError error = ((AbstractPersistable) item).validate();
                // A null error, or one marked as success, counts as valid.
                if (error != null && !error.isSuccess()) {
                    // The order matters: page in front, then the item selected (which shows its
                    // editor), then the message, then the focus on the field.
                    ensureShowing();
                    selectItem(item);
                    JOptionPane.showMessageDialog(this, error.getMessage(), "Invalid " + getElementName(false),
                            JOptionPane.ERROR_MESSAGE);
                    if (editor != null) {
                        // editor now belongs to the selected item, or is null if that item has
                        // none.
                        editor.focusField(error.getProblemKey());
                    }
                    return false;
                }
            }
        }
        return true;
    }

    /** Makes the list visible (its page in front) before an item in error is shown. */
    protected void ensureShowing() {
    }

    private void showSelected() {
        T item = getSelectedItem();
        // The same item again, such as a repeated selection event, keeps its editor and its
        // unsaved fields.
        if (item == edited && item != null) {
            return;
        }
        // Saves the old item before its editor goes; edited still points to it here.
        commitEdit();
        ItemEditor<T> next = item == null ? null : createEditor(item);
        // createEditor may return the same editor for a new item. That editor is kept, and only a
        // replaced one is disposed.
        if (editor != null && editor != next) {
            editor.dispose();
        }
        editor = next;
        edited = item;
        detailArea.removeAll();
        if (editor != null) {
            // edit builds the component, so it runs before the component is added.
            editor.edit(item);
            detailArea.add(editor.getEditorComponent(), BorderLayout.CENTER);
        }
        detailArea.revalidate();
        detailArea.repaint();
    }

    private void removeSelected() {
        int row = table.getSelectedRow();
        if (row < 0) {
            return;
        }
        // The removed item's unsaved edits are dropped: with edited null, commitEdit does not
        // write into it.
        edited = null;
        items.remove(row);
        model.fireTableRowsDeleted(row, row);
        if (!items.isEmpty()) {
            // The next item takes the removed one's row, or the last row if the last item went.
            // Removing row 2 of 3 items selects row 1.
            int next = Math.min(row, items.size() - 1);
            table.getSelectionModel().setSelectionInterval(next, next);
        } else {
            showSelected();
        }
        fireItemsChanged();
    }

    private void moveSelected(int step) {
        int row = table.getSelectedRow();
        int target = row + step;
        // Checked again here, as the buttons are not disabled at the ends of the list.
        if (row < 0 || target < 0 || target >= items.size()) {
            return;
        }
        // Saved first: the data change clears the selection, which drops the editor. Reselecting
        // then builds a new editor for the moved item.
        commitEdit();
        items.add(target, items.remove(row));
        model.fireTableDataChanged();
        table.getSelectionModel().setSelectionInterval(target, target);
        fireItemsChanged();
    }

    private void sortItems() {
        commitEdit();
        T selected = getSelectedItem();
        // Sorted by toString, ignoring case. List.sort is stable, so items with equal names keep
        // their order.
        items.sort(Comparator.comparing(String::valueOf, String.CASE_INSENSITIVE_ORDER));
        model.fireTableDataChanged();
        // selected may be null; then nothing is selected and no editor shows.
        selectItem(selected);
        fireItemsChanged();
    }
}
