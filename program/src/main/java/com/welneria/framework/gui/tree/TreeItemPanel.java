/*
 * Backs an ItemList with an ItemTree whose root's direct children are the items, so list index i
 * is root child i. The index operations stop editing before they change the model or the
 * selection, and no lead index is kept. Selection events go to notifySelectionChanged and then to
 * the onSelectionChanged hook.
 */
package com.welneria.framework.gui.tree;

import java.awt.Component;
import java.awt.Point;
import java.util.Enumeration;

import javax.swing.JComponent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import com.welneria.framework.gui.list.ItemList;

public abstract class TreeItemPanel<E extends TreeItem> extends ItemList<E>
{

    private ItemTree tree;

    protected TreeItemPanel(Component parent)
    {
        super(parent);
    }
    
    public void selectItem(E item)
    {
        // Matches by identity, not equals, and only among top-level nodes; an item that is not
        // found leaves the selection unchanged.
        Enumeration nodes = getRootNode().children();
        while (nodes.hasMoreElements())
        {
            ItemNode node = (ItemNode)nodes.nextElement();
            if (node.getUserObject() == item)
            {
                TreePath path = new TreePath(node.getPath());
                tree.setSelectionPath(path);
                tree.scrollPathToVisible(path);
                return;
            }
        }
    }

    @Override
    protected void refreshView()
    {
        // Rebuilds every node from the current items, which also clears the tree's modified flag.
        tree.setItems(getItems());
    }
    
    @Override
    public JComponent getViewComponent()
    {
        return tree;
    }
    
    @Override
    protected int getLeadIndex()
    {
        // No lead index is kept: this always returns -1, and setLeadIndex ignores its value.
        return -1;
    }
    
    @Override
    protected void setLeadIndex(int newValue)
    {
    }
    
    @Override
    protected int[] getSelectedIndices()
    {
        TreePath path = tree.getSelectionPath();
        if (path == null)
            return new int[0];
        ItemNode node = (ItemNode)path.getLastPathComponent();
        // Single selection gives at most one index: the node's position among its parent's
        // children.
        return new int[] {node.getParent().getIndex(node)};
    }

    @Override
    protected void selectIndex(int index, boolean add)
    {
        // The add flag is ignored; an index outside the root's child count throws from getChildAt.
        ItemNode node = (ItemNode)getRootNode().getChildAt(index);
        tree.stopEditing();
        tree.setSelectionPath(new TreePath(node.getPath()));
    }

    @Override
    protected void removeFromView(int index)
    {
        ItemNode node = (ItemNode)getRootNode().getChildAt(index);
        // The edit is stopped first so that no edit is active while rows are removed or shifted.
        tree.stopEditing();
        getTreeModel().removeNodeFromParent(node);
    }

    @Override
    protected void insertIntoView(E item, int index)
    {
        // The node gets the model so that its check changes fire nodeChanged on it.
        ItemNode node = new ItemNode(getTreeModel(), item);
        tree.stopEditing();
        getTreeModel().insertNodeInto(node, getRootNode(), index);
    }

    @Override
    protected int indexAt(Point point)
    {
        // Empty space under the point gives -1.
        TreePath path = tree.getPathForLocation(point.x, point.y);
        if (path == null)
            return -1;
        ItemNode node = (ItemNode)path.getLastPathComponent();
        return node.getParent().getIndex(node);
    }

    protected ItemTree getTree()
    {
        return tree;
    }

    @Override
    protected void createView()
    {
        // The tree is created before super.createView() runs, so base-class setup that calls
        // getViewComponent() finds it.
        tree = new ItemTree();
        super.createView();
    }
    
    @Override
    protected void bindListeners()
    {
        super.bindListeners();
        
        tree.addTreeSelectionListener(new TreeSelectionListener() {
            @Override
            public void valueChanged(TreeSelectionEvent e)
            {
                notifySelectionChanged();
                // The new lead path is null when the selection is cleared.
                onSelectionChanged(e.getNewLeadSelectionPath(), e.getOldLeadSelectionPath());
            };
        });
    }
    
    protected void onSelectionChanged(TreePath newSelection, TreePath oldSelection)
    {
        //... override me
    }
    
    protected DefaultTreeModel getTreeModel()
    {
        return (DefaultTreeModel)tree.getModel();
    }
    
    protected DefaultMutableTreeNode getRootNode()
    {
        return (DefaultMutableTreeNode)getTreeModel().getRoot();
    }
}
