/*
 * A CheckBoxTree bound to a ToggleTreeModel and drawn by ToggleItemRenderer. F1 with no modifiers
 * flips the toggled state of a selected ToggleNode, and all other keys go to the base key
 * handling.
 */
package com.welneria.framework.gui.tree;

import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;
import javax.swing.tree.TreePath;

public class KeyToggleTree extends CheckBoxTree {

	public static final KeyStroke toggleKey = KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0);
	
	public KeyToggleTree(ToggleTreeModel treeModel) {
		super(treeModel);
		treeModel.bindTree(this);
		// A row height of 0 lets the renderer set each row's height.
		this.setRowHeight(0);
		this.setInvokesStopCellEditing(true);
	}
	
	public boolean isToggleable() {
		return true;
	}
	
	public boolean isIndeterminateAllowed() {
		return false;
	}
	
	public boolean isFlatStyle() {
		return false;
	}
	
	public int getIndent() {
		return 16;
	}
	
	@Override
	protected ItemRenderer createRenderer() {
		return new ToggleItemRenderer(this);
	}
	
	@Override
	protected void handleKeyToggle(KeyEvent e)
    {
        // The modifiers must match exactly, so Shift+F1 goes to the base handler; F1 is consumed
        // even when nothing is selected.
        if (e.getKeyCode() == toggleKey.getKeyCode() && e.getModifiers() == toggleKey.getModifiers())
        {
            TreePath path = this.getSelectionPath();
            if (path != null && path.getLastPathComponent() instanceof ToggleNode) {
            	ToggleNode node = ((ToggleNode)path.getLastPathComponent());
            	node.setToggled(!node.isToggled());
            }
            e.consume();
        }
        else
            super.handleKeyToggle(e);
    }
}
