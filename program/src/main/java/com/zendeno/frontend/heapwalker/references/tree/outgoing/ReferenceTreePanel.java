/*
 * Root pages come from the session's object queries through loadNextPage and showObjects, which
 * append instance rows and a trailing MoreItemsNode. Clicks on that row's link reach the listener
 * set up in init. Reference pages are requested from the controller by loadChildren. Before the
 * request it sets pendingNode, so addRoot and addRoots attach results under that node. expandAll
 * does the same for a whole reference tree, and refreshExpansion later opens pendingNode and the
 * nodes queued in pendingExpandNodes. Inserts are either announced one by one on the event queue,
 * or gathered in insertIndices while collectingInserts is set and posted as one nodesWereInserted
 * event.
 */
package com.zendeno.frontend.heapwalker.references.tree.outgoing;

import com.welneria.framework.gui.BaseAction;
import com.welneria.framework.gui.links.LinkEvent;
import com.welneria.framework.gui.links.LinkListener;
import com.welneria.framework.gui.links.LinkSupport;
import com.welneria.framework.gui.quicksearch.QuickSearchHandler;
import com.welneria.framework.gui.treetable.ControlFlags;
import com.welneria.framework.gui.treetable.TreeContext;
import com.welneria.framework.text.TextUtil;
import com.zendeno.core.model.HeapObject;
import com.zendeno.core.model.ReferenceInfo;
import com.zendeno.core.model.ReferenceTree;
import com.zendeno.core.model.SortOrder;
import com.zendeno.frontend.detail.ui.DetailSelection;
import com.zendeno.frontend.detail.ui.columns.ColumnHeader;
import com.zendeno.frontend.table.SortController;
import com.zendeno.frontend.ui.detail.metric.MetricType;
import com.zendeno.frontend.table.ColumnProvider;
import com.zendeno.frontend.detail.ui.table.TableOptions;
import com.zendeno.frontend.views.common.renderers.TimeCellRenderer;
import com.zendeno.frontend.objectset.ObjectSetPanel;
import com.zendeno.frontend.heapwalker.views.HeapWalkerTreeContext;
import com.zendeno.frontend.heapwalker.views.PaddedButtonPanel;
import com.zendeno.frontend.references.AbstractReferencesPanel;
import com.zendeno.frontend.references.ReferenceActions;
import com.zendeno.frontend.views.heapwalker.references.tree.base.AbstractHeapTreeView;
import com.zendeno.frontend.views.heapwalker.panels.references.base.DefaultNode;
import com.zendeno.frontend.views.heapwalker.references.tree.base.HeapRootNode;
import com.welneria.framework.gui.tree.BaseTreeNode;
import com.zendeno.frontend.views.heapwalker.selection.SelectionData;
import com.zendeno.session.settings.ReferenceViewSettings;
import com.zendeno.session.SettingsBase;

import java.awt.EventQueue;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Stack;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JPopupMenu;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Heap walker tree that shows instances as root children and their references beneath them, both
 * loaded in pages of getReferenceSettings().getInstanceBlockSize(). Subclasses supply the controller and the
 * node type.
 */
public abstract class ReferenceTreePanel extends AbstractHeapTreeView implements ReferenceActions
{
	/**
	 * Object count of the current set when instances were last shown, or -1 after a reset. onOpen
	 * reloads only when this differs from getTotalCount().
	 */
	private int lastSelectionCount = -1;
	/**
	 * Set while refreshExpansion expands paths itself, so onExpanding returns at once instead of
	 * reloading children.
	 */
	private boolean ignoreExpansion;
	/**
	 * True while onExpanding refills a node, so addChildNode inserts children without posting an
	 * insert event for each one.
	 */
	private boolean batchingInserts;
	/**
	 * The node whose children are being loaded, set by loadChildren and loadSelected. addRoot
	 * attaches under it, or under the root's first child when it is null. refreshExpansion expands
	 * it and then clears it.
	 */
	private ObjectNode pendingNode;
	private JButton firstActionButton;
	private JButton secondActionButton;
	/**
	 * Sorted child indices gathered while collectingInserts is true; fireBatchedInserts sends them
	 * in a single event.
	 */
	private List<InsertIndex> insertIndices = new ArrayList<>();
	private boolean collectingInserts;
	/**
	 * Reference nodes added by expandAll for refreshExpansion to open. Cycle nodes, and weak nodes
	 * while weak references are shown, are left out.
	 */
	private Set<ReferenceNode> pendingExpandNodes = new HashSet<>();
	/**
	 * Number of instance rows already under the root. showObjects appends only objects past this
	 * index, and loadNextPage asks for this many plus one block.
	 */
	private int loadedCount;

	/**
	 * A mutable child index kept in insertIndices. increment lets an entry shift when another node
	 * is inserted at or before it, and ordering is plain subtraction of the indices.
	 */
	private static class InsertIndex implements Comparable<InsertIndex>
	{
		private int index;

		private InsertIndex(int index)
		{
			this.index = index;
		}

		@Override
		public int compareTo(InsertIndex o)
		{
			return compareIndex(o);
		}

		public int getIndex()
		{
			return index;
		}

		public void increment()
		{
			index++;
		}

		public int compareIndex(InsertIndex other)
		{
			return index - other.index;
		}

		@Override
		public boolean equals(Object obj)
		{
			return obj == null || obj.getClass() != getClass() ? false : index == ((InsertIndex) obj).index;
		}

		@Override
		public String toString()
		{
			return String.valueOf(index);
		}
	}

	/**
	 * One unit of work on expandAll's stack: a reference subtree, the object passed to node
	 * creation, the tree node to fill, and whether it is the starting entry. Only the starting
	 * entry may take the zero-count collapse branch in expandChildren.
	 */
	private class PendingExpansion
	{
		private ReferenceTree reference;
		private HeapObject object;
		private DefaultMutableTreeNode node;
		private boolean root;

		private PendingExpansion(ReferenceTree reference, HeapObject object, DefaultMutableTreeNode node, boolean root)
		{
			this.reference = reference;
			this.object = object;
			this.node = node;
			this.root = root;
		}

		public ReferenceTree getReference()
		{
			return reference;
		}

		public HeapObject getObject()
		{
			return object;
		}

		public DefaultMutableTreeNode getNode()
		{
			return node;
		}

		public boolean isRoot()
		{
			return root;
		}
	}

	public static final int SHALLOW_SIZE_COLUMN_WIDTH = 150;
	public static final int ALLOCATION_TIME_COLUMN_WIDTH = 100;
	/**
	 * These are model column indices for the added columns. getSortOrder and toSortCode map them
	 * to sort orders, with column 1 meaning retained size and -1 meaning unsorted.
	 */
	public static final int SHALLOW_SIZE_COLUMN = 2;
	public static final int ALLOCATION_TIME_COLUMN = 3;

	public ReferenceTreePanel(HeapWalkerTreeContext viewer)
	{
		super(viewer);
		setTitle("Heap walker - " + TextUtil.toDisplayString(getTargetClass()) + " References");
	}

	/**
	 * Casts the base class's object set panel; a panel of any other type makes this throw
	 * ClassCastException.
	 */
	public HeapWalkerTreeContext getHeapWalkerView()
	{
		return (HeapWalkerTreeContext) super.getObjectSetPanel();
	}

	protected abstract ReferenceController createController();

	protected abstract ReferenceNode createNode(ReferenceInfo info, HeapObject selectedObject);

	/**
	 * -1 means no sort column, which getSortOrder maps to UNSORTED.
	 */
	@Override
	protected int getDefaultSortColumn()
	{
		return -1;
	}

	@Override
	protected void init()
	{
		super.init();
		TimeCellRenderer renderer = getTree().getRenderer();
		renderer.setShowUnit(false);
		renderer.setShowIcon(false);

		// An AddMoreAction with no node pages in root instances, and one with a node pages in that
		// node's references. DetailSelection links go to handleDetailLink.
		LinkSupport.addLinkListener(getTree(), new LinkListener()
		{
			@Override
			public void linkClicked(LinkEvent event)
			{
				BaseAction selected = event.getAction();
				if (selected instanceof AddMoreAction)
				{
					AddMoreAction action = (AddMoreAction) selected;
					ObjectNode node = action.getNode();
					if (node == null)
						loadNextPage();
					else
						expandNode(node);
				}
				else if (selected instanceof DetailSelection)
				{
					handleDetailLink(event);
				}
			}
		});

		// Both buttons must exist before setOutgoingVisible or addToolbarItems runs, since both
		// dereference them.
		firstActionButton = getFirstToolbar().createButton(false);
		secondActionButton = getSecondToolbar().createButton(false);
	}

	/**
	 * An ObjectNode's count holds the number of its references not yet loaded (its level is its depth
	 * in the tree). Example: 300 references, 250 not loaded, limit 100 loads from offset 50 and leaves
	 * 150.
	 */
	private void expandNode(ObjectNode node)
	{
		// Old more-items rows are removed first, so only the one added in finally follows the
		// children.
		removeMoreNodes(node);
		try
		{
			beginUpdate();

			HeapObject object = node.getObject();
			int count = getController().getCount(object);
			int limit = getReferenceSettings().getInstanceBlockSize();
			// The node's count is the number not yet loaded, so count - level is the number
			// already shown and serves as the offset.
			int level = node.getCount();
			// Clamped at zero, so a last partial page leaves no negative count. Example: 40
			// remaining with limit 100 leaves 0 and adds no more-items row.
			int newLevel = Math.max(0, level - limit);
			node.setCount(newLevel);
			loadChildren(node, limit, count - level);
		}
		finally
		{
			// In finally, so the batch opened by beginUpdate is always closed. A more-items row is
			// added only while references remain.
			int remainingCount = node.getCount();
			if (remainingCount > 0)
				getTreeModel().insertNodeInto(new MoreItemsNode(remainingCount, node, getTreeModel(), this), node, node.getChildCount());
			endUpdate();
		}
	}

	private void removeMoreNodes(ObjectNode node)
	{
		// Walks backwards so that removing a child does not shift the indices still to be visited.
		for (int i = node.getChildCount() - 1; i >= 0; i--)
		{
			DefaultMutableTreeNode child = (DefaultMutableTreeNode) node.getChildAt(i);
			if (child instanceof MoreItemsNode)
				getTreeModel().removeNodeFromParent(child);
		}
	}

	protected void loadNextPage()
	{
		// Requests every object up to one block past those shown, not only the next block.
		// Example: 200 loaded with block 100 fetches 300, and showObjects appends objects 200 to
		// 299.
		int fetchCount = loadedCount + getReferenceSettings().getInstanceBlockSize();
		showObjects(getSession().getObjectQueries().fetchObjects(fetchCount, getSortOrder(), isAscending()));
	}

	/**
	 * Maps the sort column to a SortOrder. Any other column index throws a RuntimeException that
	 * carries that index.
	 */
	public SortOrder getSortOrder()
	{
		int sortColumn = getSortColumn();
		switch (sortColumn)
		{
			case -1:
				return SortOrder.UNSORTED;
			case 1:
				return SortOrder.RETAINED_SIZE;
			case SHALLOW_SIZE_COLUMN:
				return SortOrder.SHALLOW_SIZE;
			case ALLOCATION_TIME_COLUMN:
				return SortOrder.ALLOCATION_TIME;
		}
		throw new RuntimeException(String.valueOf(sortColumn));
	}

	@Override
	public boolean isSelectable(int column)
	{
		// Column 0 is never selectable here.
		return super.isSelectable(column) && column != 0;
	}

	/**
	 * A null list resets the counters and rebuilds the tree model. Otherwise the objects are
	 * cached and rows from loadedCount onward are appended.
	 */
	public void showObjects(List<HeapObject> objects)
	{
		if (objects != null)
		{
			getSession().getObjectQueries().cacheObjects(objects);

			// A list shorter than loadedCount is ignored, and the shown rows stay as they are.
			if (objects.size() >= loadedCount)
			{
				lastSelectionCount = getTotalCount();

				DefaultMutableTreeNode root = getRootNode();
				// If the last row was a cutoff row, this is a follow-up page: it is removed and
				// each insert is announced. Otherwise the rows are new and refreshExpansion(true)
				// sends one structure change for the root.
				boolean append = removeTrailingStatus(root);

				for (int i = loadedCount; i < objects.size(); i++)
					root.add(new InstanceNode(objects.get(i), getTreeModel()));

				if (append)
				{
					// Example: loadedCount 100 and 200 objects give indices 100 to 199 for the
					// insert event.
					int[] insertIndices = new int[objects.size() - loadedCount];
					for (int i = 0; i < insertIndices.length; i++)
						insertIndices[i] = loadedCount + i;
					getTreeModel().nodesWereInserted(root, insertIndices);
				}

				loadedCount = objects.size();

				// Example: a total of 350 with 300 loaded adds a row for 50 more instances, whose
				// link has a null node and so loads root pages.
				int total = getSession().getSettings().getTotal();
				if (loadedCount < total)
				{
					root.add(new MoreItemsNode(total - loadedCount, null, getTreeModel(), this));

					if (append)
						getTreeModel().nodesWereInserted(root, new int[] { root.getChildCount() - 1 });
				}

				// A first page refreshes and expands the whole root. Later pages only expand
				// pending nodes.
				refreshExpansion(!append);

				HeapWalkerTreeContext view = getHeapWalkerView();
				view.setActionsEnabled(true);
				view.updateUseEnabled(false);

			}
		}
		else
		{
			lastSelectionCount = -1;
			loadedCount = 0;
			resetTree();
		}
	}

	private boolean removeTrailingStatus(DefaultMutableTreeNode root)
	{
		boolean append = false;
		int childCount = root.getChildCount();
		if (childCount > 0)
		{
			DefaultMutableTreeNode lastChild = (DefaultMutableTreeNode) root.getChildAt(childCount - 1);
			// Only the last child is checked, because showObjects appends the more-items row at
			// the end.
			if (lastChild instanceof CutoffNodeBase)
			{
				getTreeModel().removeNodeFromParent(lastChild);
				append = true;
			}
		}
		return append;
	}

	@Override
	public void reset(boolean restore)
	{
		lastSelectionCount = -1;
		loadedCount = 0;

		// The controller's cache is cleared before showObjects(null) rebuilds an empty tree model.
		getController().resetCache();

		showObjects(null);
	}

	@Override
	public void resetTree()
	{
		super.resetTree();
		// A fresh ReferenceRootNode replaces the model after the base reset.
		setTreeModel(createTreeModel());
	}

	@Override
	public void loadMore()
	{
		loadNextPage();
	}

	@Override
	public void onSelectionChanged(SelectionData data)
	{
		addToolbarItems(data.getBox());
	}

	@Override
	public void onToolbarRemoved(SelectionData data)
	{
		removeToolbarItems(data.getBox());
		// Records the current count, so a following onOpen does not reload an unchanged set.
		lastSelectionCount = getTotalCount();
	}

	@Override
	public void onOpen()
	{
		// Reloads only when the object count changed since instances were last shown, or after a
		// reset (-1).
		if (lastSelectionCount != getTotalCount())
		{
			getHeapWalkerView().setActionsEnabled(false);
			setSelectedIndex(-1);
			loadNextPage();
		}
	}

	@Override
	public void setOutgoingVisible(boolean visible)
	{
		// Hides the wrapper panels rather than the buttons. getParent is non-null only after
		// addToolbarItems has wrapped them.
		getIncomingButton().getParent().setVisible(visible);
		firstActionButton.getParent().setVisible(visible);

		getOutgoingButton().getParent().setVisible(visible);
		secondActionButton.getParent().setVisible(visible);

		if (visible)
		{
			getHeapWalkerView().updateUseEnabled(hasSelection());
			updateButtons();
		}
	}

	@Override
	public void onClose()
	{
	}

	@Override
	public Action getAction()
	{
		return getController().getDefaultAction();
	}

	@Override
	public void addMenuItems(JPopupMenu menu)
	{
		getController().addMenuItems(menu);
	}

	@Override
	public boolean isEnabled()
	{
		return true;
	}

	@Override
	public void addToolbarItems(Box box)
	{
		box.add(new PaddedButtonPanel(getIncomingButton()));
		box.add(new PaddedButtonPanel(getOutgoingButton()));

		box.add(new PaddedButtonPanel(firstActionButton));
		box.add(new PaddedButtonPanel(secondActionButton));
	}

	@Override
	public void removeToolbarItems(Box box)
	{

	}

	@Override
	public void refreshActions()
	{
	}

	@Override
	public void resetActions()
	{
	}

	@Override
	public void onDisposed()
	{
		getTree().clearCache();
	}

	/**
	 * Casts the base class's references panel to the controller type that createController
	 * returns.
	 */
	public ReferenceController getController()
	{
		return (ReferenceController) super.getReferencesPanel();
	}

	@Override
	protected HeapRootNode createTreeModel()
	{
		return new ReferenceRootNode(this);
	}

	protected BaseTreeNode createObjectNode(HeapObject object, BaseTreeNode source)
	{
		// source must be an InstanceNode or the cast throws; the new node shares its tree model.
		ReferenceRootNode treeModel = ((InstanceNode) source).getTreeModel();
		return new InstanceNode(object, treeModel);
	}

	@Override
	protected DefaultNode getDefaultNode()
	{
		return null;
	}

	@Override
	protected int getPreferredWidth()
	{
		return 400;
	}

	@Override
	protected int getPreferredHeight()
	{
		return 100;
	}

	public ReferenceViewSettings getReferenceSettings()
	{
		return getFrontend().getSessionConfig().getReferenceViewSettings();
	}

	/**
	 * With rootExpanded, announces a root structure change and expands the root. Otherwise it
	 * expands pendingNode and each node queued by expandAll, with ignoreExpansion set so these
	 * expansions do not reload children in onExpanding. pendingNode is cleared in both cases.
	 */
	public void refreshExpansion(boolean rootExpanded)
	{
		if (rootExpanded)
		{
			DefaultMutableTreeNode root = getRootNode();
			getTreeModel().nodeStructureChanged(root);
			expandNodePath(root);
		}
		else if (pendingNode != null || pendingExpandNodes.size() > 0)
		{
			ignoreExpansion = true;
			if (pendingNode != null)
				expandNodePath(pendingNode);
			try
			{
				for (ReferenceNode node : pendingExpandNodes)
					expandNodePath(node);
			}
			finally
			{
				// Reset in finally, so a failing expansion neither leaves onExpanding disabled nor
				// leaves stale nodes queued.
				ignoreExpansion = false;
				pendingExpandNodes.clear();
			}
		}
		pendingNode = null;
		updateButtons();
	}

	private void expandNodePath(DefaultMutableTreeNode node)
	{
		getTree().expandPath(new TreePath(node.getPath()));
	}

	@Override
	protected boolean onExpanding(ObjectNode node, boolean changed, TreeExpansionEvent event) throws ExpandVetoException
	{
		// Expansions started by refreshExpansion skip loading.
		if (ignoreExpansion)
			return false;

		boolean loadAllChildren = allChildrenExpandable(node);
		// Loads when the node holds only a placeholder, or when every child is a selected
		// ReferenceNode, as expandChildren leaves them. In the second case the children are
		// replaced by a fresh first page.
		boolean loadChildren = node.isPlaceholderOnly() || loadAllChildren;
		int limit = getReferenceSettings().getInstanceBlockSize();
		int total = getController().getCount(node.getObject());
		if (loadChildren)
		{
			// Example: total 250, limit 100 leaves a count of 150 for the "more" node.
			node.setCount(Math.max(0, total - limit));
			node.removeAllChildren();

			// Stops addChildNode from posting an event for each child while the node is refilled.
			batchingInserts = true;
		}
		if (loadChildren)
		{
			try
			{
				// beginUpdate and endUpdate bracket the load only when the caller passes changed.
				if (changed)
					beginUpdate();

				loadChildren(node, limit, 0);
			}
			finally
			{
				// In finally, so the more-items row, the update bracket and the batching flag are
				// settled even if loading throws.
				int remainingCount = node.getCount();
				if (remainingCount > 0)
					node.addMoreNode(new MoreItemsNode(remainingCount, node, getTreeModel(), this));

				if (changed)
					endUpdate();

				batchingInserts = false;

				// After selected children are replaced, the structure change is announced on the
				// JTree's model.
				if (loadAllChildren)
				{
					DefaultTreeModel treeModel = (DefaultTreeModel) getTree().getModel();
					treeModel.nodeStructureChanged(node);
				}
			}
		}
		return false;
	}

	/**
	 * Sets pendingNode before the request, so children the controller adds go under this node. It
	 * then runs the onChildrenLoaded hook and asks for limit references from offset. A node
	 * without an object loads nothing.
	 */
	protected void loadChildren(ObjectNode node, int limit, int offset)
	{
		HeapObject object = node.getObject();
		if (object != null)
		{
			pendingNode = node;

			onChildrenLoaded(node);

			getController().loadPage(object, limit, offset);
		}
	}

	/**
	 * Subclass hook, called before the page is requested; it does nothing here.
	 */
	protected void onChildrenLoaded(ObjectNode node)
	{
	}

	protected ReferenceRootNode getTreeModel()
	{
		return (ReferenceRootNode) getTree().getModel();
	}

	/**
	 * True only if the node has children and every one is a selected ReferenceNode. Any other
	 * child type, or an unselected one, gives false.
	 */
	public boolean allChildrenExpandable(ObjectNode node)
	{
		if (node.getChildCount() == 0)
			return false;

		Enumeration children = node.children();
		while (children.hasMoreElements())
		{
			Object child = children.nextElement();
			if (!(child instanceof ReferenceNode) || !((ReferenceNode) child).isSelected())
				return false;
		}
		return true;
	}

	public DefaultMutableTreeNode getSelectedOrRootNode()
	{
		// Falls back to the root's first child; DefaultMutableTreeNode.getChildAt throws if the
		// root has no children.
		return pendingNode != null ? pendingNode : (DefaultMutableTreeNode) getRootNode().getChildAt(0);
	}

	private DefaultMutableTreeNode getRootNode()
	{
		return (DefaultMutableTreeNode) getTreeModel().getRoot();
	}

	/**
	 * Adds each info under the pending or first root node while gathering insert indices, then
	 * posts them as one event.
	 */
	public void addRoots(Collection<ReferenceInfo> infos, HeapObject object)
	{
		collectingInserts = true;
		insertIndices.clear();
		try
		{
			for (ReferenceInfo info : infos)
				addRoot(info, object);
			flushRootInserts();
		}
		finally
		{
			// Reset in finally, so later single inserts post their events directly again.
			collectingInserts = false;
		}
	}

	/**
	 * Adds one reference under getSelectedOrRootNode. A null object marks the node always-shown,
	 * so a later matching reference fills in its object in addChildNode. A node whose object
	 * passes hasAncestorFor is marked expanded and loses its children.
	 */
	public void addRoot(ReferenceInfo info, HeapObject object)
	{
		ReferenceNode newNode = addChildNode(info, object, getSelectedOrRootNode(), false);

		if (object == null)
			newNode.setAlwaysShow(true);

		HeapObject newObject = newNode.getObject();
		if (newObject != null && newNode.hasAncestorFor(newObject))
		{
			newNode.setExpanded(true);
			newNode.removeAllChildren();
		}
	}

	/** The objects a new node shows, for the object cache: its own object. */
	private List<HeapObject> collectObjects(ReferenceNode node)
	{
		List<HeapObject> objects = new ArrayList<>();
		if (node.getObject() != null)
			objects.add(node.getObject());
		return objects;
	}

	/**
	 * Creates and caches the node, then removes a lone placeholder. A child with the same
	 * reference is returned instead of adding a duplicate; otherwise the node is inserted at its
	 * sorted index, with an insert event unless batching.
	 */
	private ReferenceNode addChildNode(ReferenceInfo info, HeapObject owner, DefaultMutableTreeNode parent, boolean selected)
	{
		ReferenceNode newNode = createNode(info, owner);
		getSession().getObjectQueries().cacheObjects(collectObjects(newNode));

		newNode.setSelected(selected);

		removePlaceholder(parent);

		int childCount = parent.getChildCount();
		for (int i = 0; i < childCount; i++)
		{
			TreeNode child = parent.getChildAt(i);
			if (child instanceof ReferenceNode)
			{
				ReferenceNode oldNode = (ReferenceNode) child;
				if (oldNode.sameReferenceAs(newNode))
				{
					// This match was added without an object, so the new node's object is copied
					// in and the flag is cleared.
					if (oldNode.isAlwaysShow())
					{
						oldNode.setObject(newNode.getObject());
						oldNode.setAlwaysShow(false);
						oldNode.setOwnerObject(newNode.getObject());
					}
					return oldNode;
				}
			}
		}

		// skip leading renderer nodes and reference nodes that sort before the new one
		int insertionIndex;
		for (insertionIndex = 0; insertionIndex < childCount; insertionIndex++)
		{
			TreeNode child = parent.getChildAt(insertionIndex);

			// Example: children [renderer, A, C] and a new B that sorts between A and C. Index 0
			// is skipped as a renderer, A is passed, and the loop breaks at C, giving index 2.
			if (!(child instanceof ReferenceNodeRenderer) && (!(child instanceof ReferenceNode) || newNode.compareWith((ReferenceNode) child) < 0))
				break;
		}

		parent.insert(newNode, insertionIndex);
		// While onExpanding batches, no event is posted for this node.
		if (!batchingInserts)
			fireNodeInserted(parent, insertionIndex);

		return newNode;
	}

	private void removePlaceholder(DefaultMutableTreeNode parent)
	{
		// Only a single PlaceholderNode child counts. It is removed, and the removal is announced
		// later on the event thread at index 0.
		boolean placeholder = parent.getChildCount() == 1 && parent.getChildAt(0) instanceof PlaceholderNode;
		if (placeholder)
		{
			TreeNode child = parent.getChildAt(0);
			parent.removeAllChildren();
			fireNodeRemoved(parent, child);
		}
	}

	private void fireNodeRemoved(final DefaultMutableTreeNode parent, final TreeNode node)
	{
		// Posted with invokeLater, so listeners hear of the removal only after the current call
		// returns.
		EventQueue.invokeLater(new Runnable()
		{
			@Override
			public void run()
			{
				getTreeModel().nodesWereRemoved(parent, new int[] { 0 }, new Object[] { node });
			}
		});
	}

	private void fireNodeInserted(final DefaultMutableTreeNode parent, final int index)
	{
		// While collecting, the index goes into insertIndices in sorted order instead of being
		// posted at once.
		if (collectingInserts)
		{
			InsertIndex insertIndex = new InsertIndex(index);

			// binarySearch returns -(insertion point) - 1 when the index is absent, and this
			// recovers the insertion point. Example: list [1,3] and index 2 give -2, so the
			// position is 1.
			int position = Collections.binarySearch(insertIndices, insertIndex);
			if (position < 0)
				position = -position - 1;

			// indices collected after this position move down by one
			for(int i = position; i < insertIndices.size(); i++)
				insertIndices.get(i).increment();

			// Example: list [1,3] and a new node at index 1 find position 0. The entries shift to
			// [2,4], giving [1,2,4], because rows added earlier move down one place in the parent.
			insertIndices.add(position, insertIndex);
		}
		else
		{

		EventQueue.invokeLater(new Runnable()
		{
			@Override
			public void run()
			{
				getTreeModel().nodesWereInserted(parent, new int[] { index });
			}
		});

		}
	}

	/**
	 * Walks the reference tree depth-first with an explicit stack instead of recursion, starting
	 * from the pending or first root node. Each popped entry adds its children under its tree node
	 * and pushes them.
	 */
	public void expandAll(ReferenceTree tree, final HeapObject object)
	{
		Stack<PendingExpansion> stack = new Stack<>();
		stack.push(new PendingExpansion(tree, object, getSelectedOrRootNode(), true));
		while (!stack.isEmpty())
		{
			PendingExpansion current = stack.pop();
			expandChildren(stack, current.getReference(), current.getObject(), current.getNode(), current.isRoot());
		}
	}

	private void expandChildren(Stack<PendingExpansion> stack, ReferenceTree current, HeapObject object, final DefaultMutableTreeNode parent, boolean root)
	{
		collectingInserts = true;
		try
		{
			// Cleared for each parent, because each batch is posted against one parent node.
			insertIndices.clear();

			// For the starting node with no references, the only action is to collapse the parent
			// if it still holds just a placeholder.
			if (root && current.getCount() == 0)
			{
				boolean expandable = parent.getChildCount() == 1 && parent.getChildAt(0) instanceof PlaceholderNode;
				if (expandable)
					getTreeComponent().collapsePath(new TreePath(parent.getPath()));
			}
			else
			{
				for (Iterator<ReferenceTree> children = current.getChildren().iterator(); children.hasNext();)
				{
					ReferenceTree childTree = children.next();
					ReferenceInfo info = (ReferenceInfo) childTree.getInfo();

					ReferenceNode child = addChildNode(info, object, parent, true);

					// Cycle references, and weak ones while weak references are shown, are added
					// but not queued for expansion. Only cycle references are kept off the stack,
					// so a weak child's own references are still added.
					boolean cycled = info.isCycle() || getController().getSettings().isShowWeak() && info.isWeak();
					if (!cycled)
						pendingExpandNodes.add(child);

					if (!info.isCycle())
						stack.push(new PendingExpansion(childTree, info.getObject(), child, false));
				}
			}
		}
		finally
		{
			collectingInserts = false;
		}
		// Runs after collectingInserts is reset and posts the indices gathered for this parent as
		// one event.
		fireBatchedInserts(parent);
	}

	private void flushRootInserts()
	{
		fireBatchedInserts(getSelectedOrRootNode());
	}

	private void fireBatchedInserts(final DefaultMutableTreeNode parent)
	{
		if (insertIndices.size() == 0)
			return;

		final int[] indices = new int[insertIndices.size()];
		for (int k = 0; k < indices.length; k++)
			indices[k] = insertIndices.get(k).getIndex();

		EventQueue.invokeLater(new Runnable()
		{
			@Override
			public void run()
			{
				getTreeModel().nodesWereInserted(parent, indices);
			}
		});
	}

	private int getTotalCount()
	{
		// The current set's object count, compared with lastSelectionCount.
		return getHeapWalker().getCurrentSet().getObjectCount();
	}

	protected boolean hasSelection()
	{
		return getTree().getSelectionPath() != null;
	}

	public void loadSelected()
	{
		// An ObjectNode must be selected, since getSelectedNode returns null otherwise. Setting
		// pendingNode makes the controller's results attach under it.
		ObjectNode node = getSelectedNode();
		HeapObject object = node.getObject();
		if (object != null)
		{
			pendingNode = node;

			getController().loadSelectedObject(object);
		}
	}

	public ObjectNode getSelectedNode()
	{
		TreePath path = getTree().getSelectionPath();
		if (path == null)
		{
			return null;
		}
		else
		{
			Object node = path.getLastPathComponent();
			return !(node instanceof ObjectNode) ? null : (ObjectNode) node;
		}
	}

	public void loadSelectedSiblings()
	{
		TreePath[] selectionPaths = getTree().getSelectionPaths();
		// Callers must make sure a selection exists; the assert checks this only when assertions
		// are enabled.
		assert selectionPaths != null;
		for (TreePath path : selectionPaths)
		{
			Object node = path.getLastPathComponent();
			if (node instanceof ReferenceNode)
			{
				ReferenceNode referenceNode = (ReferenceNode) node;
				if (referenceNode.isSelected())
				{
					// Every reference sibling is deselected; field rows and the more-items node are
					// passed by. The parent is then reloaded with no limit.
					Enumeration siblings = referenceNode.getParent().children();
					while (siblings.hasMoreElements())
					{
						Object sibling = siblings.nextElement();
						if (sibling instanceof ReferenceNode)
						{
							ReferenceNode siblingNode = (ReferenceNode) sibling;
							siblingNode.setSelected(false);
							getTreeModel().nodeChanged(siblingNode);
						}
					}
					// Siblings deselected here fail the isSelected check when their own selection
					// path comes up, so each parent is reloaded once. The cast needs the parent to
					// be an ObjectNode.
					loadChildren((ObjectNode) referenceNode.getParent(), Integer.MAX_VALUE, 0);
				}
			}
		}
		updateButtons();
	}

	@Override
	public DefaultTableColumnModel createColumnModel(TableOptions tableOptions)
	{
		DefaultTableColumnModel model = super.createColumnModel(tableOptions);

		// Column 1 of the base model is fitted as the name column before the two extra columns are
		// appended.
		TableColumn nameColumn = model.getColumn(1);
		SortController.fitColumnWidth(nameColumn, 150);

		addShallowSizeColumn(model);
		addAllocationTimeColumn(model);

		return model;
	}

	private void addShallowSizeColumn(DefaultTableColumnModel model)
	{
		ColumnHeader header = new ColumnHeader("Shallow Size", "The size of the object in memory, this does not include referenced objects and arrays");
		TableColumn column = createColumn(SHALLOW_SIZE_COLUMN, header, SHALLOW_SIZE_COLUMN_WIDTH, model);
		TimeCellRenderer renderer = new TimeCellRenderer(MetricType.SIZE);
		renderer.setShowUnit(false);
		column.setCellRenderer(renderer);
	}

	private void addAllocationTimeColumn(DefaultTableColumnModel model)
	{
		ColumnHeader header = new ColumnHeader(
				"Allocation Time (h:m:s)",
				"<html>The allocation time is only available for recorded objects.<br>" +
				"You have to enable allocation time recording on the \"Features\" tab of the <br>" +
				"profiling settings in order to see allocation times.</html>");
		TableColumn column = createColumn(ALLOCATION_TIME_COLUMN, header, ALLOCATION_TIME_COLUMN_WIDTH, model);
		// This column uses CountCellRenderer rather than TimeCellRenderer. Only the shallow size
		// column is reformatted by ReferenceTreeRenderer.
		column.setCellRenderer(new CountCellRenderer(getHeapWalkerView()));
	}

	private TableColumn createColumn(int columnIndex, ColumnHeader header, int width, DefaultTableColumnModel model)
	{
		// The model index is the column constant, which getSortOrder and ReferenceTreeRenderer
		// compare against.
		TableColumn column = new TableColumn(columnIndex);
		column.setHeaderValue(header);
		SortController.fitColumnWidth(column, width);
		model.addColumn(column);
		return column;
	}

	@Override
	public ControlFlags createTreeRenderer(TreeContext viewer, TreeCellRenderer renderer)
	{
		return new ReferenceTreeRenderer(this, viewer, renderer);
	}

	@Override
	protected ColumnProvider createColumnProvider()
	{
		return new ReferenceColumnProvider(this);
	}

	@Override
	protected QuickSearchHandler createQuickSearchHandler()
	{
		return new ReferenceTableRenderer(this);
	}

	public void setSortOrder(SortOrder order, boolean async)
	{
		setSortColumn(toSortCode(order), async);
	}

	/**
	 * Inverse of getSortOrder; UNSORTED and any order not listed give -1.
	 */
	private int toSortCode(SortOrder order)
	{
		switch (order)
		{
		case RETAINED_SIZE:
			return 1;
		case SHALLOW_SIZE:
			return SHALLOW_SIZE_COLUMN;
		case ALLOCATION_TIME:
			return ALLOCATION_TIME_COLUMN;
		}
		return -1;
	}

	@Override
	public AbstractReferencesPanel getReferencesPanel()
	{
		return getController();
	}

	@Override
	public ObjectSetPanel getObjectSetPanel()
	{
		return getHeapWalkerView();
	}

	/**
	 * The base class obtains its controller from the subclass factory through this method.
	 */
	@Override
	protected AbstractReferencesPanel createReferenceController()
	{
		return createController();
	}

	@Override
	public SettingsBase getSettings()
	{
		return getReferenceSettings();
	}

}
