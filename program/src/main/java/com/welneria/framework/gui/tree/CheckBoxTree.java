/*
 * Swing tree of checkable rows. Moving the mouse starts a cell edit at the row under the pointer,
 * so the editor draws that row and the renderer draws the rest; both are separate ItemRenderer
 * objects from createRenderer(). Space on the selected row and removeSelectionRow flip the checked
 * state through ItemNode.setChecked. While startingEdit is set, which happens only inside
 * startEditingAtPath, the scroll overrides ignore requests.
 */
package com.welneria.framework.gui.tree;

import com.welneria.framework.gui.components.BaseTree;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.ToolTipManager;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class CheckBoxTree extends BaseTree {
	
	/**
	 * Two instances come from the same factory: one paints rows and the other is the live cell
	 * editor, so settings such as setCheckEnabled must reach both.
	 */
	private ItemRenderer renderer, editor;
    private boolean startingEdit = false;
    private boolean recursive = false;
    private boolean checkEnabled = true;
    
    
    public CheckBoxTree(TreeModel model) {
    	super(null);
    	renderer = createRenderer();
    	editor = createRenderer();
    	editor.addCellEditorListener( new EditCancelFocusListener());
    	setCellRenderer(renderer);
    	setCellEditor(editor);
    	// With this set, JTree stops an edit rather than cancelling it when the selection or the
    	// model changes.
    	setInvokesStopCellEditing(true);
    	setEditable(true);
    	getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
    	// Both hooks run during construction, before any subclass fields are initialized, so
    	// overrides must return constants and use no subclass state.
    	setShowsRootHandles(shouldShowRootHandles());
    	setRootVisible(shouldShowRoot());
    	
    	addMouseMotionListener(new MouseMotionAdapter() {
			@Override
			public void mouseMoved(MouseEvent e)
			{
				TreePath path = getPathForLocation(e.getX(), e.getY());
				if (path == null)
					return;
				TreePath editingPath = getEditingPath();
				// Editing restarts only when the pointer reaches a different row, so motion within
				// one row does not restart the edit.
				if (editingPath == null || !editingPath.equals(path))
					CheckBoxTree.this.startEditingAtPath(path);
			}
		});
    	addMouseListener(new MouseHandler());
    	addKeyListener(new KeyAdapter()
    	{
    		@Override
    		public void keyPressed(KeyEvent e)
    		{
    			handleKeyToggle(e);
    		}
    	});
    	
    	addComponentListener(new ComponentAdapter()
    	{
    		@Override
    		public void componentResized(ComponentEvent e)
    		{
    			relayoutCheckboxes();
    		}
    	});
    	
    	ToolTipManager.sharedInstance().registerComponent(this);
    	setModel(model);
    }
    
    protected void handleKeyToggle(KeyEvent e)
    {
        if (e.getKeyCode() == KeyEvent.VK_SPACE)
        {
            // The edit is stopped before the selection is read and toggled, then restarted on the
            // same path.
            stopEditing();
            TreePath path = this.getSelectionPath();
            // A path count above 1 skips the root, and this toggle never cascades, even when
            // recursive is set; e.g. path [root, A] has count 2, so A flips.
            if (checkEnabled && path != null && path.getPathCount() > 1)
            {
                ItemNode node = (ItemNode)path.getLastPathComponent();
                node.setChecked(!node.isChecked(), false);
            }
            this.startEditingAtPath(path);
        }
    }
    
    protected void relayoutCheckboxes()
    {
    	// Starts and stops an edit on each of the getRowCount() visible rows in turn; startingEdit
    	// holds the scroll overrides off while each edit starts.
    	stopEditing();
    	int count = getRowCount();
    	for (int i = 0; i < count; i++)
    	{
    		TreePath path = getPathForRow(i);
    		startEditingAtPath(path);
    		stopEditing();
    	}
    }
    
    protected boolean shouldShowRoot()
    {
        return true;
    }
    
    protected boolean shouldShowRootHandles()
    {
        return true;
    }
    
    /**
     * Factory method for the tree item renderer.
     */
    protected ItemRenderer createRenderer()
    {
        return new ItemRenderer(this);
    }
    
    @Override
    public void setEnabled(boolean value)
    {
        // Any active edit is stopped before disabling, so no editor stays open on a disabled tree.
        if (!value)
            stopEditing();
        super.setEnabled(value);
    }
    
    /**
     * If true, all the node's child nodes will be checked/unchecked when the status is changed.
     * Default is false. 
     */
    public boolean isRecursive()
    {
        return recursive;
    }
    
    public void setRecursive(boolean recursive)
    {
        this.recursive = recursive;
    }

    /**
     * Sets whether the tree allows items to be checked.
     */
    public void setCheckEnabled(boolean value)
    {
        checkEnabled = value;
        renderer.setCheckEnabled(value);
        editor.setCheckEnabled(value);
    }
    
    @Override
    public void startEditingAtPath(TreePath path)
    {
        startingEdit = true;
        try
        {
            super.startEditingAtPath(path);
        }
        finally
        {
            startingEdit = false;
        }
    }
    
    @Override
    public void scrollRectToVisible(Rectangle bounds)
    {
        // Rectangle scrolls are ignored while an edit is starting or while any edit is active; the
        // path scrolls below are ignored only while an edit is starting.
        if (!startingEdit && getEditingPath() == null)
            super.scrollRectToVisible(bounds);
    }

    @Override
    public void scrollPathToVisible(TreePath path)
    {
        if (!startingEdit)
            super.scrollPathToVisible(path);
    }
    
    /**
     * Overridden to intercept removal of a selection row and toggle instead of deselect.
     */
    @Override
    public void removeSelectionRow(int row)
    {
        // Never clears the selection. With checking off it does nothing; otherwise it flips an
        // ItemNode's checked state, cascading to children when recursive is true, and leaves other
        // node types alone.
        if (!checkEnabled)
            return;
        TreePath path = getPathForRow(row);
        Object node = path.getLastPathComponent();
        if (node instanceof ItemNode)
        {
            ItemNode itemNode = (ItemNode)node;
            itemNode.setChecked(!itemNode.isChecked(), recursive);
        }
    }
    
    @Override
    public String getToolTipText(MouseEvent e)
    {
    	if (e == null)
    		return null;
    	// getCheckPoint prepares the renderer for the hovered node, so the tooltip lookup is
    	// measured against that node's layout.
    	Point point = this.getCheckPoint(e);
    	return point == null ? null :renderer.getTooltipText(point);
    }
    
    /**
     * Returns null when no row is under the pointer. Otherwise it returns the event point relative
     * to its row, e.g. (50, 130) on a row at x=20, y=120 becomes (30, 10). It also configures the
     * renderer for that node, sizes it to its preferred size and lays it out.
     */
    private Point getCheckPoint(MouseEvent e)
    {
    	TreePath path = getPathForLocation(e.getX(), e.getY());
        if (path == null)
            return null;
        
        Rectangle pathRect = getRowBounds(getRowForLocation(e.getX(), e.getY()));
        Point point = e.getPoint();
        point.translate(-pathRect.x, -pathRect.y);
        
        renderer.getTreeCellRendererComponent(this,
                path.getLastPathComponent(),
                false,
                false,
                true,
                0,
                false);
        renderer.setSize(renderer.getPreferredSize());
        renderer.doLayout();
        return point;
    }
    
    /**
     * A double click on the checkbox area expands or collapses the row; a press there stops
     * editing and selects the row, except while the tree is disabled.
     */
    private class MouseHandler extends MouseAdapter
    {
    	
    	@Override
    	public void mouseClicked(MouseEvent e)
    	{
    		if (e.getClickCount() == 2)
            {
                TreePath path = getPathForLocation(e.getX(), e.getY());
                Point point = getCheckPoint(e);
                if (point == null)
                	return;
                if (renderer.isOnCheckbox(point))
                {
                	if (isExpanded(path))
	                	CheckBoxTree.this.collapsePath(path);
	                else
	                	CheckBoxTree.this.expandPath(path);
                }
            }
    	}
    	
    	@Override
        public void mousePressed(MouseEvent e)
        {
            if (!CheckBoxTree.this.isEnabled())
                return;
            TreePath path = getPathForLocation(e.getX(), e.getY());
            Point point = getCheckPoint(e);
            if (point == null)
            	return;
            if (renderer.isOnCheckbox(point))
            {
                CheckBoxTree.this.stopEditing();
                CheckBoxTree.this.setSelectionPath(path);
            }
        }
    }
    
    public class EditCancelFocusListener implements CellEditorListener {
        @Override
        public void editingCanceled(ChangeEvent e) {
            CheckBoxTree.this.requestFocus();
        }
        @Override
        public void editingStopped(ChangeEvent e) {
        }
    }
}
