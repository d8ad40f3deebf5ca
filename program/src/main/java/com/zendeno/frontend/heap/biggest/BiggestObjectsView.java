package com.zendeno.frontend.heap.biggest;

import com.welneria.framework.gui.ProgressDialog;
import com.welneria.framework.gui.tree.BaseTreeNode;
import com.zendeno.core.analysis.references.ProfilingMode;
import com.zendeno.core.analysis.retained.RetainedSummary;
import com.zendeno.core.objects.ObjectInfo;
import com.zendeno.core.objects.ObjectKind;
import com.zendeno.core.model.ObjectRef;
import com.zendeno.frontend.detail.TimeFormat;
import com.zendeno.frontend.ui.detail.metric.MetricType;
import com.welneria.framework.gui.tree.TreeComponent;
import com.zendeno.frontend.ui.detail.view.TreeMapPanel;
import com.zendeno.frontend.base.view.mode.DisplayMode;
import com.zendeno.frontend.base.view.mode.DisplayModel;
import com.zendeno.frontend.objectset.ObjectSetPanel;
import com.zendeno.frontend.heapwalker.views.HeapWalkerPresenter;
import com.zendeno.frontend.references.AbstractReferencesPanel;
import com.zendeno.frontend.views.heap.walker.references.base.AbstractHeapTreeView;
import com.zendeno.frontend.views.heap.walker.references.base.ReferencePresenter;
import com.zendeno.frontend.views.heap.walker.references.base.SavedViewState;
import com.zendeno.frontend.views.heap.walker.references.base.TreeMapNode;
import com.zendeno.frontend.views.heapwalker.references.tree.base.HeapRootNode;
import com.zendeno.frontend.heapwalker.references.tree.outgoing.CutoffNodeBase;
import com.zendeno.frontend.views.heap.walker.references.nodes.ExpandableNode;
import com.zendeno.frontend.heapwalker.references.tree.outgoing.OutgoingReferenceNode;
import com.zendeno.frontend.heapwalker.references.tree.outgoing.PlaceholderNode;
import com.zendeno.frontend.heapwalker.references.tree.outgoing.ReferenceNode;
import com.zendeno.session.snapshot.HeapSnapshot;
import com.zendeno.session.snapshot.SnapshotSource;
import com.zendeno.session.snapshot.format.FormatMode;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;

/**
 * {@link AbstractHeapTreeView} showing the biggest objects as a tree and as a tree map.
 */
public class BiggestObjectsView extends AbstractHeapTreeView{

	private static final String TREE_MAP_KEY = "treeMap";

	private RetainedSummary summary;
	private DefaultMutableTreeNode rootNode;
	private Map<ObjectRef, ObjectInfo> pendingNodes = new HashMap<ObjectRef, ObjectInfo>();
	/**
	 * Shared between the event thread and the progress-dialog worker, so a cancel set after the
	 * dialog closes is seen by a populate pass still running in the background.
	 */
	private TreeMapPanel treeView;
	private volatile boolean cancelled;
	private TreePath savedPath;

	public BiggestObjectsView(HeapWalkerPresenter base) {
		super(base);
		setTitle("Heap walker - Biggest objects");
	}

	protected BiggestTreeModel newTreeModel() {
		return new BiggestTreeModel(this, false);
	}

	@Override
	protected ReferencePresenter newPresenter() {
		return new ReferencePresenter(this);
	}

	protected BiggestNodeFactory newNodeFactory() {
		return new BiggestNodeFactory(this);
	}

	public HeapWalkerPresenter getHeapWalker() {
		return (HeapWalkerPresenter) super.getHeapWalkerBase();
	}

	public BiggestNodeFactory getRootNode() {
		return (BiggestNodeFactory) super.getTreeNodeView();
	}

	@Override
	public void onSelectionChanged() {
		getHeapWalker().setBusy(true);
	}

	/**
	 * Collects the IDs of all the retained objects.
	 * 
	 * @return A set containing the IDs of all objects which were
	 *         included in the summary.
	 */
	private Set<Long> collectRetainedIds() {
		List<ObjectRef> objects = summary.getObjects();
		Set<Long> ids = new HashSet<Long>(objects.size());

		for (ObjectRef object : objects)
			ids.add(object.getId());

		return ids;
	}

	@Override
	public TreeCellRenderer getTreeCellRenderer() {
		return new BiggestCellRenderer(getApplication(), getRootNode());
	}

	@Override
	protected DisplayModel getViewSettings() {
		return getHeapWalker().showProgress();
	}

	@Override
	public String getTitle() {
		return "Biggest Objects";
	}

	@Override
	protected int getDefaultWidth() {
		return 250;
	}

	@Override
	protected int getDefaultHeight() {
		return 250;
	}

	public HeapSnapshot getHeapSnapshot() {
		return getPresenter().getSession().getSnapshot();
	}

	@Override
	protected ProfilingMode getReferenceDirection() {
		return ProfilingMode.OUTGOING;
	}

	@Override
	protected boolean loadChildren(ExpandableNode node, boolean force,
			final TreeExpansionEvent ev) throws ExpandVetoException {
		boolean result = node.isLoadable();

		if (result) {
			node.removeAllChildren();

			final ObjectRef objectId = node.getObjectRef();

			if (objectId != null) {
				try {
					if (force)
						beginWait();

					// Later additions go under this node: addAll and addNode read rootNode as the
					// parent, so it has to be set before loadObjects runs.
					rootNode = node;
					// Infos cached by an earlier expansion are dropped so that addNode only picks
					// up entries for this load; addNode removes each entry it uses.
					pendingNodes.clear();
					// Runs in the calling thread; beginWait and endWait bracket it only when force
					// is set, and the finally block keeps them balanced if loading throws.
					loadObjects(objectId);
				} finally {
					if (force)
						endWait();
				}
			}
		}

		return result;
	}

	public void cacheObjectInfo(ObjectInfo info, ObjectRef objectId) {
		pendingNodes.put(objectId, info);
	}

	public void setSummary(RetainedSummary summary) {
		this.summary = summary;
	}

	private void addCutoffNode() {
		DefaultMutableTreeNode parentNode = addAll(summary.getObjects());

		// The cutoff node only summarizes objects that are not listed one by one; a zero count
		// adds nothing beyond the listed objects.
		if (summary.getCount() > 0) {
			StringBuilder label = new StringBuilder();

			label.append("Another {");
			label.append(summary.getCount());
			label.append(":bold} instances with a total retained size of {");
			TimeFormat.appendFormatted(label, summary.getTotalSize(), MetricType.SIZE, FormatMode.AUTOMATIC);
			label.append(":bold} and a maximum single retained size of {");
			TimeFormat.appendFormatted(label, summary.getMaxSingleSize(), MetricType.SIZE, FormatMode.AUTOMATIC);
			label.append(":bold}");

			parentNode.add(new CutoffNode(label.toString(), summary.getCount(), summary.getTotalSize(), summary
					.getMaxSingleSize()));
		}
	}

	private DefaultMutableTreeNode addAll(List<ObjectRef> objects) {
		DefaultMutableTreeNode parentNode = rootNode;

		for (ObjectRef objectId : objects)
			addNode(parentNode, objectId);

		return parentNode;
	}

	private void addNode(DefaultMutableTreeNode parentNode,
			ObjectRef objectId) {
		ObjectInfo info = pendingNodes.remove(objectId);
		// An object with no cached info still gets a node, with UNKNOWN kind and size 0, so a
		// missing cache entry never drops an object.
		if (info == null)
			info = new ObjectInfo(null, ObjectKind.UNKNOWN, 0);

		if (getViewMode() == DisplayMode.TREE)
			addObjectNode(info, objectId, parentNode);
		else
			addPlaceholderChild(objectId, parentNode);
	}

	private void addObjectNode(ObjectInfo info, ObjectRef objectId, DefaultMutableTreeNode parentNode) {
		ReferenceNode node = new OutgoingReferenceNode(objectId, info, getHeapWalker());
		node.setLoadable(true);
		// Runs before the child count is read, so a lone placeholder is neither counted nor
		// compared during the sorted insert.
		removePlaceholders(parentNode);
		int count = parentNode.getChildCount();
		int pos = 0;

		// Keep the children sorted.
		while (pos < count && node.compareTo((ReferenceNode) parentNode.getChildAt(pos)) >= 0)
			pos++;

		parentNode.insert(node, pos);
	}

	private void addPlaceholderChild(ObjectRef objectId, DefaultMutableTreeNode parentNode) {
		removePlaceholders(parentNode);
		// The parent must be a BiggestNode here; any other node type makes the cast throw.
		parentNode.add(new BiggestNode(objectId, ((BiggestNode) parentNode).getNodeInfo()));
	}

	private void removePlaceholders(DefaultMutableTreeNode node) {
		// Only a single placeholder child is removed. A placeholder next to real children stays in
		// place.
		if (node.getChildCount() == 1 && node.getChildAt(0) instanceof PlaceholderNode)
			node.removeAllChildren();
	}

	@Override
	public void refreshModel() {
		super.refreshModel(); // Do the regular refresh on the tree view.
		// The tree map gets its own model built with true; the tree view's model comes from
		// super.refreshModel, so the two trees are refreshed separately.
		treeView.getTree().setModel(new BiggestTreeModel(this, true)); // Create a new model for the tree map.
		// The root must come from the new model; otherwise the panel would keep showing nodes from
		// the replaced model.
		treeView.setRoot((BaseTreeNode) treeView.getTree().getModel().getRoot());
		treeView.rebuild();
	}

	@Override
	protected void createTreeView() {
		super.createTreeView();
		treeView = new BiggestTreeMapPanel(this, new BiggestTreeModel(this, true));
	}

	@Override
	protected void createPanel() {
		super.createPanel();

		JPanel treePanel = new JPanel(new BorderLayout());
		treePanel.setBackground(Color.WHITE);
		treePanel.add(treeView, BorderLayout.CENTER);
		treePanel.add(new BiggestStatusBar(getTreeView().getStatusModel()), BorderLayout.SOUTH);
		addTab(wrapPanel(treePanel), TREE_MAP_KEY);
	}

	@Override
	protected void addSelectionListener() {
		super.addSelectionListener();

		treeView.getTree().addTreeSelectionListener(new TreeSelectionListener() {

			@Override
			public void valueChanged(TreeSelectionEvent ev) {
				onTreeSelected();
			}
		});
	}

	@Override
	public void onTreeSelected() {
		super.onTreeSelected();
		treeView.updateLayout();
	}

	@Override
	public void applySettings() {
		super.applySettings();
		getHeapWalker().refreshView();
		selectTab(getViewMode() == DisplayMode.TREE_MAP ? TREE_MAP_KEY : "enabled");
		getTreeMapButton().setEnabled(isTreeMapMode(true));
		refreshActions();
	}

	@Override
	protected boolean isTreeMapMode(boolean force) {
		return getViewMode() == DisplayMode.TREE;
	}

	private void showTreeMap(final TreeMapNode node) {
		if (!isAttached()) // Don't show the tree map if this view is no longer attached to the Heap Walker.
			return;

		// Cleared for each request, so a cancel from an earlier dialog does not stop this one.
		cancelled = false;

		/* Tell the tree map panel to show the given node. */
		final Runnable updateTree = new Runnable() {

			@Override
			public void run() {
				treeView.getTree().setModel(node.getModel());
				treeView.setRoot(node);
				treeView.repaint();
			}
		};

		/* Check whether any node that the tree map would show still has to be loaded. */
		if (!populate(node, 25, true)) { // If nothing had to be loaded the tree map is immediately displayed.
			SwingUtilities.invokeLater(updateTree);
			return;
		}

		/*
		 * Load the nodes while a progress dialog is shown.
		 */
		final Runnable calculate = new Runnable() {

			@Override
			public void run() {
				// Runs inside the progress dialog's task. The model swap is posted to the event
				// thread because Swing trees must not change off it.
				populate(node, 25, false);
				SwingUtilities.invokeLater(updateTree);
			}
		};

		ProgressDialog dlg = new ProgressDialog(getApplication().getWindow(), "Please wait", false,
				"Calculating data for tree map ...",
				null, true, null, calculate);

		dlg.setVisible(true);
		dlg.dispose();

		// The flag is set after the dialog closes, so a populate pass still running stops at its
		// next node check.
		if (dlg.isCancelled())
			cancelled = true;
	}

	/**
	 * Returns true when this node or a descendant within limit levels was loadable (dry run) or
	 * was loaded. A limit of 0 checks only the node itself, and a cancel returns false.
	 */
	private boolean populate(TreeMapNode node, int limit, boolean dryRun) {
		if (cancelled)
			return false;

		boolean load = false;

		try {
			// In dry run mode only check whether the node still has to be loaded.
			load = dryRun ? node.isLoadable() : loadChildren(node, false, null);
		} catch (ExpandVetoException e) {
			e.printStackTrace();
		}

		if (limit > 0 && node.getChildCount() > 0) {

			Enumeration<?> children = node.children();

			while (children.hasMoreElements()) {
				if (cancelled)
					return false;

				Object child = children.nextElement();

				if (child instanceof TreeMapNode)
					load |= populate((TreeMapNode) child, limit - 1, dryRun);
			}
		}

		return load;
	}

	@Override
	protected JTree getTree() {
		if (getViewMode() == DisplayMode.TREE_MAP)
			return treeView.getTree();

		return super.getTree();
	}

	@Override
	public TreeMapPanel getTreeView() {
		return treeView;
	}

	@Override
	protected void applyModel(DefaultTreeModel model) {
		if (getViewMode() == DisplayMode.TREE_MAP) {
			TreeMapNode treeMapNode = (TreeMapNode) treeView.getCurrentRoot();
			// With no current root in the tree map panel, display starts at the model's root.
			if (treeMapNode == null)
				treeMapNode = (TreeMapNode) model.getRoot();
			// An empty node is not shown, which avoids opening a progress dialog for nothing.
			if (treeMapNode.getChildCount() > 0)
				showTreeMap(treeMapNode);
		} else
			super.applyModel(model);
	}

	@Override
	public void saveViewState(SavedViewState state) {
		super.saveViewState(state);
		state.setZoom(treeView.getZoom());
		state.setHeading(treeView.isHeadingVisible());
	}

	@Override
	public void restoreViewState(SavedViewState savedState) {
		// The view mode is set before the base restore, so overridden methods called during the
		// restore, such as getTree, already see the saved mode.
		getViewSettings().setDisplayMode(savedState.getViewMode());
		super.restoreViewState(savedState);
		SavedViewState state = savedState;

		state.restore(treeView);

		if (state.getViewMode() == DisplayMode.TREE_MAP)
			onTreeSelected(); // Make sure the tree map gets shown after the view is restored.
	}

	@Override
	public void saveSelectionPath() {
		// Switching to tree mode right after saving lets restoreSelectionPath look the path up in
		// the tree view; a null selection saves no path.
		savedPath = treeView.getSelectedNode() != null ? new TreePath(treeView.getSelectedNode().getPath()) : null;
		getViewSettings().setDisplayMode(DisplayMode.TREE);
	}

	@Override
	public void restoreSelectionPath() {
		if (savedPath != null) {
			try {
				selectPath(savedPath);
			} finally {
				// The saved path is used once, even if selecting it throws.
				savedPath = null;
			}
		}
	}

	private void selectPath(final TreePath path) {
		if (!isAttached()) // Don't select a path that is no longer attached to the Heap Walker.
			return;

		final TreeComponent view = getTreeComponent();

		// A path that is already loaded is selected at once, with no dialog.
		TreePath viewPath = findPath(path, true);

		if (viewPath != null) { // Immediately select the path.
			view.setSelectionPath(viewPath);
			view.scrollPathToVisible(viewPath);
			return;
		}

		/* Load the missing nodes and search the path while showing a progress dialog. */
		final Runnable lookup = new Runnable() {

			@Override
			public void run() {
				// Runs inside the progress dialog and may load nodes. The selection is posted back
				// to the event thread.
				final TreePath found = findPath(path, false);

				SwingUtilities.invokeLater(new Runnable() {

					@Override
					public void run() {
						if (found != null) {
							view.setSelectionPath(found);
							view.scrollPathToVisible(found);
						}
					}
				});
			}
		};

		ProgressDialog dlg = new ProgressDialog(getApplication().getWindow(), "Please wait", false,
				"Calculating data for tree ...",
				null, true, null, lookup);

		dlg.setVisible(true);
		dlg.dispose();
	}

	/**
	 * Searches for the given path.
	 * 
	 * @param path
	 *            The {@link TreePath} to search for.
	 * @param localOnly
	 *            if <code>true</code> it will only check for the path if the
	 *            relevant part of the tree is already loaded.
	 * @return the matching path in the tree, or <code>null</code> if it was
	 *         not found or if <code>localOnly</code> is <code>true</code> and
	 *         a node on the way still has to be loaded.
	 */
	private TreePath findPath(final TreePath path, boolean localOnly) {
		Object[] segments = path.getPath();

		/* Push the segments of the path onto a stack and descend the loaded
		 * tree.
		 */
		Stack<BaseTreeNode> stack = new Stack<BaseTreeNode>();

		// Segments are pushed in reverse, skipping index 0 (the root), so pop returns them from
		// the top of the path down. For [root, a, b] the stack is [b, a] and a comes out first.
		for (int i = segments.length - 1; i >= 1; i--)
			stack.add((BaseTreeNode) segments[i]);

		BaseTreeNode current = (BaseTreeNode) getTreeComponent().getModel().getRoot();

		while (current != null && current instanceof ExpandableNode && !stack.isEmpty()) {
			BaseTreeNode node = stack.pop();
			// Non-TreeMapNode segments map to null, which findChild matches against a cutoff node.
			ObjectRef objectId = node instanceof TreeMapNode ? ((TreeMapNode) node).getObjectRef() : null;
			ExpandableNode parent = (ExpandableNode) current;
			current = findChild(parent, objectId);

			// The node is loaded before the loop descends, so the next findChild sees its real
			// children.
			if (current != null && current instanceof ExpandableNode && ((ExpandableNode) current).isLoadable()) {
				if (localOnly) { // The node still has to be loaded, so give up the local search.
					return null;
				}

				try {
					loadChildren((ExpandableNode) current, false, null);
				} catch (ExpandVetoException e) {
					e.printStackTrace();
				}
			}
		}

		// If the descent ended at the root, or at a node with no parent, no path is returned.
		if (current != null && current.getParent() != null)
			return new TreePath(current.getPath());

		return null;
	}

	private BaseTreeNode findChild(ExpandableNode parent, ObjectRef objectId) {
		int count = parent.getChildCount();

		for (int i = 0; i < count; i++) {
			BaseTreeNode current = (BaseTreeNode) parent.getChildAt(i);

			/* If the next tree element we're looking for is a cutoff node we
			 * have found it by definition.
			 */
			if (objectId == null) {
				if (current instanceof CutoffNodeBase)
					return current;
			}

			if (current instanceof ExpandableNode) {
				ExpandableNode node = (ExpandableNode) current;

				// With a null objectId and no cutoff child, this compares each child's ref against
				// null; a child with a null ref would throw here.
				if (node.getObjectRef().equals(objectId)) // Is this the node we are looking for?
					return node;
			}
		}

		return null;
	}

	private void loadObjects(ObjectRef objectId) {
		BiggestNodeFactory factory = getRootNode();
		factory.loadObject(objectId);

		// Retained objects are loaded only in tree mode and only when the summary is non-empty.
		if (getViewMode() == DisplayMode.TREE && collectRetainedIds().size() > 0)
			factory.loadRetained(objectId, collectRetainedIds(), 0, 0);

		addCutoffNode();
	}

	@Override
	public AbstractReferencesPanel getTreeNodeView() {
		return getRootNode();
	}

	@Override
	public ObjectSetPanel getHeapWalkerBase() {
		return getHeapWalker();
	}

	@Override
	protected AbstractReferencesPanel createTreeNodeFactory() {
		return newNodeFactory();
	}

	@Override
	protected HeapRootNode createTreeModelBuilder() {
		return newTreeModel();
	}

	@Override
	public SnapshotSource getSnapshotSource() {
		return getHeapSnapshot();
	}
}
