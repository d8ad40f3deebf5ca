package com.welneria.framework.gui.editor;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;

import net.miginfocom.swing.MigLayout;

import com.welneria.framework.gui.menu.MenuBuilder;

/**
 * A list view with Add, Edit, Remove, Move Up and Move Down buttons beside it. The constructor
 * builds the panel (init): createComponents, createActions, createView (the subclass's view in a
 * scroll pane, the buttons beside it), bindKeys (Delete removes), bindListeners (the buttons),
 * addListeners, reload and updateButtons. The subclass does the work in onAdd, onEdit, onRemove,
 * onMoveUp and onMoveDown and reports changes with fireChanged.
 */
public abstract class ListEditorPanel extends JPanel {
    private final Component parentComponent;
    private JButton addButton;
    private JButton editButton;
    private JButton removeButton;
    private JButton moveUpButton;
    private JButton moveDownButton;
    private JPanel sideButtons;

    /**
     * init runs here, before a subclass constructor body, so hooks it calls see the subclass's
     * fields unset; setupPanel lays the panel out again afterwards.
     */
    protected ListEditorPanel(Component parentComponent) {
        this.parentComponent = parentComponent;
        init();
    }

    /**
     * createComponents comes first because createView, bindKeys and bindListeners use the buttons.
     * reload comes before updateButtons so the buttons match the loaded items.
     */
    protected void init() {
        createComponents();
        createActions();
        createView();
        bindKeys();
        bindListeners();
        addListeners();
        reload();
        updateButtons();
    }

    protected void createComponents() {
        addButton = new JButton("Add");
        editButton = new JButton("Edit");
        removeButton = new JButton("Remove");
        moveUpButton = new JButton("Move Up");
        moveDownButton = new JButton("Move Down");
    }

    protected void createActions() {
    }

    /** The component that shows the items; subclasses override this or getMainComponent. */
    public JComponent getViewComponent() {
        return getMainComponent();
    }

    public JComponent getMainComponent() {
        return getViewComponent();
    }

    /**
     * Lays out the view (created by the subclass before it calls this), the buttons beside it and
     * the row of buttons below it, if any.
     */
    protected void createView() {
        // Two columns (the view grows, then the buttons) and two rows (the view grows, then the
        // bottom row). With hidemode 3, hidden buttons take no space, so unsupported ones leave no
        // gap.
        setLayout(new MigLayout("insets 0, hidemode 3", "[grow, fill][]", "[grow, fill][]"));
        add(new JScrollPane(getViewComponent()));
        sideButtons = new JPanel(new MigLayout("insets 0, wrap 1, hidemode 3", "[fill]"));
        // Visibility is set before placing, so a button that is not supported is laid out hidden
        // from the start.
        addButton.setVisible(isAddSupported());
        editButton.setVisible(isEditSupported());
        removeButton.setVisible(isRemoveSupported());
        moveUpButton.setVisible(isMoveSupported());
        moveDownButton.setVisible(isMoveSupported());
        MenuBuilder placer = new MenuBuilder();
        layoutSideButtons(placer);
        placer.buildToolBar(sideButtons);
        add(sideButtons, "aligny top");
        JPanel bottomButtons = new JPanel(new MigLayout("insets 0, hidemode 3"));
        MenuBuilder rowPlacer = new MenuBuilder();
        layoutBottomButtons(rowPlacer);
        rowPlacer.buildToolBar(bottomButtons);
        // The bottom row is added only when it holds a button; otherwise the view keeps the full
        // height.
        if (bottomButtons.getComponentCount() > 0) {
            add(bottomButtons, "newline, span");
        }
    }

    /**
     * Lays the panel out again, for a subclass whose layout hooks read what its own constructor
     * sets (the constructor of this class has laid it out once already).
     */
    protected void setupPanel() {
        // Removing everything first keeps a second createView from stacking a second scroll pane
        // and button column.
        removeAll();
        createView();
        revalidate();
    }

    /** Places the buttons beside the view; by default all of them (layoutButtons). */
    protected void layoutSideButtons(MenuBuilder placer) {
        layoutButtons(placer);
    }

    /** Places the buttons of the row below the view: the remove button where the side column leaves it out. */
    protected void layoutBottomButtons(MenuBuilder placer) {
        // If the side column already holds the remove button, it is not placed in the bottom row
        // as well.
        if (removeButton.getParent() != sideButtons) {
            placer.add(removeButton, MenuBuilder.LEFT);
        }
    }

    /** Places the buttons beside the view, one below the other in group order; subclasses add theirs. */
    protected void layoutButtons(MenuBuilder placer) {
        placer.addButton(addButton, MenuBuilder.START);
        placer.addButton(editButton, MenuBuilder.START);
        placer.addButton(removeButton, MenuBuilder.START);
        placer.addButton(moveUpButton, MenuBuilder.MIDDLE);
        placer.addButton(moveDownButton, MenuBuilder.MIDDLE);
    }

    /** What the list holds, for titles and messages: "item", "items". */
    protected String getItemName(boolean plural) {
        return plural ? "items" : "item";
    }

    protected void bindKeys() {
        // WHEN_FOCUSED: Delete acts only while the view has the focus. The enabled check keeps
        // Delete from removing anything while the button is disabled.
        getViewComponent().registerKeyboardAction(e -> {
            if (isRemoveSupported() && removeButton.isEnabled()) {
                onRemove();
            }
        }, KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), JComponent.WHEN_FOCUSED);
    }

    protected void bindListeners() {
        addButton.addActionListener(e -> onAdd());
        editButton.addActionListener(e -> onEdit());
        removeButton.addActionListener(e -> onRemove());
        moveUpButton.addActionListener(e -> onMoveUp());
        moveDownButton.addActionListener(e -> onMoveDown());
        // a right click selects the row under the pointer first
        getViewComponent().addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                if (SwingUtilities.isRightMouseButton(e)) {
                    // The row is selected before the menu is built, so addMenuActions sees the row
                    // under the pointer.
                    selectAt(e.getPoint());
                    MenuBuilder builder = new MenuBuilder();
                    addMenuActions(builder);
                    JPopupMenu menu = new JPopupMenu();
                    builder.buildMenu(menu);
                    // When addMenuActions adds nothing, no empty menu pops up.
                    if (menu.getComponentCount() > 0) {
                        menu.show(e.getComponent(), e.getX(), e.getY());
                    }
                }
            }
        });
    }

    protected void addListeners() {
    }

    /** Adds the actions of the view's context menu (a right click); none by default. */
    protected void addMenuActions(MenuBuilder builder) {
    }

    /** Loads the items again. */
    protected void reload() {
    }

    /** Enables the buttons as the selection allows. */
    protected abstract void updateButtons();

    /** The selection of the view changed: the buttons follow it. */
    public void valueChanged(ListSelectionEvent event) {
        notifySelectionChanged();
    }

    /** Tells that the selection changed: the buttons follow it. */
    protected void notifySelectionChanged() {
        updateButtons();
    }

    /** Selects (or deselects) the row at the point; false if there is none. */
    protected abstract boolean selectAt(Point point);

    protected void onAdd() {
    }

    protected void onEdit() {
    }

    protected abstract void onRemove();

    protected abstract void onMoveUp();

    protected abstract void onMoveDown();

    /** Asks whether the selected item (or items) should really be removed. */
    protected boolean confirmRemove(boolean several) {
        // several picks the plural: "the selected items" rather than "the selected item".
        String what = "the selected " + getItemName(several);
        return JOptionPane.showConfirmDialog(this, "Do you really want to remove " + what + "?", "Confirm Remove",
                JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION;
    }

    /** True if the indices follow one another without a gap; false if there are none. */
    protected boolean isContiguous(int[] indices) {
        // The indices are read in the given order: {2,3,4} gives true, while {2,4} and {3,2} give
        // false.
        if (indices.length == 0) {
            return false;
        }
        for (int i = 1; i < indices.length; i++) {
            if (indices[i] != indices[i - 1] + 1) {
                return false;
            }
        }
        return true;
    }

    public void addChangeListener(ChangeListener listener) {
        // listenerList is the component's shared EventListenerList; change listeners are kept
        // apart from other types by their class.
        listenerList.add(ChangeListener.class, listener);
    }

    public void removeChangeListener(ChangeListener listener) {
        listenerList.remove(ChangeListener.class, listener);
    }

    /** Tells the change listeners that the items changed. */
    protected void fireChanged() {
        ChangeEvent event = new ChangeEvent(this);
        // getListeners hands back an array, so a listener may remove itself while being notified.
        for (ChangeListener listener : listenerList.getListeners(ChangeListener.class)) {
            listener.stateChanged(event);
        }
    }

    protected boolean isAddSupported() {
        return true;
    }

    protected boolean isEditSupported() {
        return true;
    }

    protected boolean isRemoveSupported() {
        return true;
    }

    /** Whether the list keeps its items sorted; then they are not moved by hand. */
    protected boolean isSortable() {
        return false;
    }

    protected boolean isMoveSupported() {
        // A sorted list hides Move Up and Move Down; override isSortable, or this method, to
        // change that.
        return !isSortable();
    }

    public Component getParentComponent() {
        return parentComponent;
    }

    public JButton getAddButton() {
        return addButton;
    }

    public JButton getEditButton() {
        return editButton;
    }

    public JButton getRemoveButton() {
        return removeButton;
    }

    public JButton getMoveUpButton() {
        return moveUpButton;
    }

    public JButton getMoveDownButton() {
        return moveDownButton;
    }
}
