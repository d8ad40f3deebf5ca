package com.welneria.framework.gui.tree;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Point;
import java.util.EventObject;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.tree.TreeCellEditor;
import javax.swing.tree.TreeCellRenderer;

/**
 * Draws a row of a check box tree: a check box and the item's text and icon. As the tree's editor
 * it is the component under the mouse, so a click on its check box checks or unchecks the item
 * (with what lies below it if the tree is recursive).
 */
public class ItemRenderer extends JPanel implements TreeCellRenderer, TreeCellEditor {
    protected final CheckBoxTree tree;
    protected final JCheckBox checkBox = new JCheckBox();
    protected final JLabel label = new JLabel();
    private boolean checkEnabled = true;
    /**
     * This is the value last rendered; the check box action and getCellEditorValue act on it, so
     * it must be the row being edited.
     */
    private Object value;

    public ItemRenderer(CheckBoxTree tree) {
        super(new BorderLayout(2, 0));
        this.tree = tree;
        setOpaque(false);
        checkBox.setOpaque(false);
        add(checkBox, BorderLayout.WEST);
        add(label, BorderLayout.CENTER);
        // The tree's recursive flag decides whether checking also reaches the item's descendants.
        checkBox.addActionListener(e -> {
            if (value instanceof TreeItem) {
                ((TreeItem) value).setChecked(checkBox.isSelected(), tree.isRecursive());
                if (tree instanceof ItemTree) {
                    ((ItemTree) tree).setModified(true);
                    ((ItemTree) tree).fireStateChanged(value);
                }
            }
        });
    }

    public void setCheckEnabled(boolean checkEnabled) {
        this.checkEnabled = checkEnabled;
    }

    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
            boolean leaf, int row, boolean hasFocus) {
        this.value = value;
        if (value instanceof TreeItem) {
            TreeItem item = (TreeItem) value;
            // Only items get a check box; for other values it is hidden, so isOnCheckbox is false
            // there.
            checkBox.setVisible(true);
            checkBox.setSelected(item.isChecked());
            // The check box is enabled only when the renderer, the item and the tree all allow it.
            checkBox.setEnabled(checkEnabled && item.isCheckEnabled() && tree.isEnabled());
            label.setText(item.getText());
            label.setIcon(selected && item.getSelectedIcon() != null ? item.getSelectedIcon() : item.getIcon());
            label.setDisabledIcon(item.getDisabledIcon());
        } else {
            checkBox.setVisible(false);
            label.setText(String.valueOf(value));
            label.setIcon(null);
        }
        label.setEnabled(tree.isEnabled());
        // Only the label is opaque while selected, so the selection colour fills the text and not
        // the check box.
        label.setOpaque(selected);
        label.setBackground(UIManager.getColor("Tree.selectionBackground"));
        label.setForeground(UIManager.getColor(selected ? "Tree.selectionForeground" : "Tree.textForeground"));
        return this;
    }

    public Component getTreeCellEditorComponent(JTree tree, Object value, boolean selected, boolean expanded,
            boolean leaf, int row) {
        // The editor is the same component as the renderer, drawn without focus, so a click lands
        // on a real check box.
        return getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, false);
    }

    /** True if the point (relative to this component) lies on the check box. */
    public boolean isOnCheckbox(Point point) {
        return checkBox.isVisible() && checkBox.getBounds().contains(point);
    }

    /** The tool tip at the point: what a click on the check box does there. */
    public String getTooltipText(Point point) {
        if (!isOnCheckbox(point) || !checkBox.isEnabled()) {
            return null;
        }
        // The text tells what the next click does, not the current state.
        return checkBox.isSelected() ? "Click to uncheck" : "Click to check";
    }

    public Object getCellEditorValue() {
        return value;
    }

    public boolean isCellEditable(EventObject event) {
        // Every event starts editing, so the first click already reaches the check box.
        return true;
    }

    public boolean shouldSelectCell(EventObject event) {
        return true;
    }

    /**
     * Stopping always succeeds; each listener gets its own event.
     */
    public boolean stopCellEditing() {
        for (CellEditorListener listener : listenerList.getListeners(CellEditorListener.class)) {
            listener.editingStopped(new ChangeEvent(this));
        }
        return true;
    }

    public void cancelCellEditing() {
        for (CellEditorListener listener : listenerList.getListeners(CellEditorListener.class)) {
            listener.editingCanceled(new ChangeEvent(this));
        }
    }

    public void addCellEditorListener(CellEditorListener listener) {
        listenerList.add(CellEditorListener.class, listener);
    }

    public void removeCellEditorListener(CellEditorListener listener) {
        listenerList.remove(CellEditorListener.class, listener);
    }
}
