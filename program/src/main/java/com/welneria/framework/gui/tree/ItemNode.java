package com.welneria.framework.gui.tree;

import javax.swing.Icon;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

/**
 * Wraps a TreeItem and forwards its state; sorting compares the display text, so a null text
 * throws.
 */
public class ItemNode extends DefaultMutableTreeNode implements TreeItem, Comparable
{

    private DefaultTreeModel model;
    private TreeItem item;

    public ItemNode(DefaultTreeModel model, TreeItem userObject)
    {
        super(userObject);
        this.model = model;
        item = userObject;
    }
    
    /**
     * Returns the tree model to which this item is bound.
     */
    public DefaultTreeModel getModel()
    {
        return model;
    }
    
    /**
     * Returns the checked status for this item.
     */
    @Override
    public boolean isChecked()
    {
        return item.isChecked();
    }
    
    /**
     * Returns true if checking is enabled for this node.
     */
    @Override
    public boolean isCheckEnabled()
    {
        // A node without an item, such as a root, counts as enabled and visible; the other getters
        // assume an item is present.
        return item == null ? true :item.isCheckEnabled();
    }
    
    /**
     * Sets the checked status for this item.
     * @param value True to set status to checked, false for unchecked.
     * @param updateChildren If true, all the child nodes will also be checked/unchecked.
     */
    @Override
    public void setChecked(boolean value, boolean updateChildren)
    {
        // Hidden nodes ignore the call, and their children are not visited either.
        if (!isVisible())
            return;
        if (item != null)
            item.setChecked(value, updateChildren);
        fireNodeChanged();
        
        // Children are cast to ItemNode, so recursion fails if another node type is present; each
        // child repaints on its own.
        if (updateChildren && children != null)
            for (Object child : children)
                ((ItemNode)child).setChecked(value, true);
    }
    
    /**
     * Returns the tree item's icon, or null if the item has no icon.
     */
    @Override
    public Icon getIcon()
    {
        return item.getIcon();
    }
    
    /**
     * Returns the tree item's selected icon, or null if the item has no selected icon.
     */
    @Override
    public Icon getSelectedIcon()
    {
        return item.getSelectedIcon();
    }
    
    /**
     * Returns the tree item's disabled icon, or null if the item has no disabled icon.
     */
    @Override
    public Icon getDisabledIcon()
    {
        return item.getDisabledIcon();
    }

    /**
     * Returns the label that should be displayed for this tree item.
     */
    @Override
    public String getText()
    {
        return item.getText();
    }

    /**
     * Returns true if this tree item is editable.
     */
    @Override
    public boolean isEditable()
    {
        return item.isEditable();
    }
    
    /**
     * Returns true if the tree item is null or visible.
     */
    @Override
    public boolean isVisible()
    {
        return item == null ? true : item.isVisible();
    }
    
    @Override
    public int compareTo(Object c)
    {
        return getText().compareTo(((ItemNode)c).getText());
    }
    
    @Override
    public String toString()
    {
        return getText();
    }
    
    public Object getLabel()
    {
        return getText();
    }
    
    protected void fireNodeChanged()
    {
        // A node built without a model changes state silently.
        if (model != null)
            model.nodeChanged(this);
    }
    
    public boolean hasCheckedAncestor()
    {
    	// The path starts at the root and ends at this node, so this node itself is skipped.
    	for (TreeNode node : getPath())
    		if (node != this && node instanceof ItemNode && ((ItemNode)node).isChecked())
    			return true;
    	return false;
    }
}
