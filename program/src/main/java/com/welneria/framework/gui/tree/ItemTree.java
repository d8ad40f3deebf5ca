/*
 * A CheckBoxTree that shows a flat list of TreeItems, each wrapped in an ItemNode under a hidden
 * plain root. setItems clears the modified flag and rebuilds the root's children, and getItems
 * reads their user objects back in order. The modified setter and fireStateChanged are
 * package-private, so only code in this package sets the flag or notifies the change listeners.
 */
package com.welneria.framework.gui.tree;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

public class ItemTree extends CheckBoxTree
{
    
    private boolean modified = false;
    
    /**
     * Because this is a set, adding the same listener twice registers it only once.
     */
    private Set<ChangeListener> changeListeners = new HashSet<ChangeListener>();

    public ItemTree()
    {
        super(new DefaultTreeModel(new DefaultMutableTreeNode()));
    }
    
    

    @Override
    protected boolean shouldShowRootHandles()
    {
        return false;
    }
    
    @Override
    protected boolean shouldShowRoot()
    {
        return false;
    }
    
    public void addChangeListener(ChangeListener listener)
    {
        changeListeners.add(listener);
    }
    
    public void removeChangeListener(ChangeListener listener)
    {
        changeListeners.remove(listener);
    }
    
    public boolean isModified()
    {
        return modified;
    }
    
    void setModified(boolean value)
    {
        this.modified = value;
    }
    
    public void setItems(List<? extends TreeItem> items)
    {
        modified = false;
        try
        {
            // Any exception from stopping an edit is swallowed so the rebuild still runs.
            stopEditing();
        }
        catch (Exception e) {}
        DefaultTreeModel model = (DefaultTreeModel)getModel();
        DefaultMutableTreeNode root = (DefaultMutableTreeNode)model.getRoot();
        root.removeAllChildren();
        for (TreeItem item : items)
            root.add(new ItemNode(model, item));
        // Tells the model that the root's subtree changed so the view reloads all rows; an empty
        // list leaves the root with no children.
        model.nodeStructureChanged(root);
    }
    
    public List<TreeItem> getItems()
    {
        DefaultMutableTreeNode root = (DefaultMutableTreeNode)getModel().getRoot();
        List<TreeItem> list = new ArrayList<TreeItem>(root.getChildCount());
        for (int i = 0; i < root.getChildCount(); i ++)
        {
            // Every root child is assumed to be an ItemNode holding a TreeItem; any other node
            // throws ClassCastException here.
            TreeItem item = (TreeItem)((ItemNode)root.getChildAt(i)).getUserObject();
            list.add(item);
        }
        return list;
    }
    
    void fireStateChanged(Object source)
    {
        ChangeEvent change = new ChangeEvent(source);
        for (ChangeListener listener : changeListeners)
            listener.stateChanged(change);
    }
}
