/*
 * A panel that pairs a navigation tree of view items with a card panel holding each item's
 * component. insertItem turns an item and its children, recursively, into ItemNodes in a
 * DefaultTreeModel under a hidden EmptyViewItem root. It also registers each component as a card
 * under a numeric key kept in an identity map. Selection goes through the tree's selectItemNode,
 * which by the comment in selectItemAndShow shows the item. showItem flips the card, calls onHide
 * on the old item and onShow on the new one, then tells change listeners. Lookups walk the tree
 * depth-first and throw when nothing matches.
 */
package com.welneria.framework.gui.viewselector;

import com.welneria.framework.gui.FillLayeredPane;
import com.welneria.framework.gui.FocusRestorer;
import com.welneria.framework.gui.SwingStyles;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.jidesoft.navigation.NavigationTree;
import com.jidesoft.swing.SimpleScrollPane;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Point;
import java.util.Collection;
import java.util.Enumeration;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

@SuppressWarnings("serial")
public class ViewSelector extends JPanel {
    /**
     * Card name of the placeholder. Item keys are plain numbers, so they cannot clash with it.
     */
    private static final String noSelectionCard = "noSelection";

    private Dimension itemSize;
    private ViewSelectorTree tree;
    private DefaultTreeModel treeModel;
    private ItemNode rootNode;
    private CardLayout cardLayout;
    private JPanel cardPanel;
    /**
     * Maps each item to its card name. Items are compared by identity, so two equal items still
     * get separate cards.
     */
    private IdentityHashMap<ViewItem, String> cardKeys = Maps.newIdentityHashMap();
    private int nextCardKey;
    private int itemWidth;
    private Set<ChangeListener> changeListeners = Sets.newHashSet();
    /**
     * Set to true only while refreshSelection reselects the current node, and readable through
     * isSelecting.
     */
    private boolean selecting;
    /**
     * The item whose card is showing, kept so the next showItem can call its onHide.
     */
    private ViewItem currentItem;
    private Orientation orientation = Orientation.HORIZONTAL;
    
    /**
     * Holds the label layout that ItemTreeCellRenderer reads. HORIZONTAL puts text after the icon;
     * VERTICAL centers it below the icon.
     */
    public enum Orientation {
    	HORIZONTAL(SwingConstants.CENTER, SwingConstants.TRAILING, SwingConstants.LEADING, 10),
    	VERTICAL(SwingConstants.BOTTOM, SwingConstants.CENTER, SwingConstants.CENTER, 3);
    	
    	private int verticalTextPosition;
    	private int horizontalTextPosition;
    	private int horizontalAlignment;
    	private int iconTextGap;
    	private Orientation(int vtp, int htp, int ha, int itg) {
    		verticalTextPosition = vtp;
    		horizontalTextPosition = htp;
    		horizontalAlignment = ha;
    		iconTextGap = itg;
    	}
		public int getVerticalTextPosition() {
			return verticalTextPosition;
		}
		public int getHorizontalTextPosition() {
			return horizontalTextPosition;
		}
		public int getHorizontalAlignment() {
			return horizontalAlignment;
		}
		public int getIconTextGap() {
			return iconTextGap;
		}
    }

	/**
	 * The width becomes the item width and the width of a width-by-100 preferred and minimum size
	 * for the content. The model and tree must exist before createContentPane runs, because a
	 * subclass may return the tree from it.
	 */
	public ViewSelector(int sizeAndUnselectedWidth, Icon overlay) {
		itemWidth = sizeAndUnselectedWidth;
		setName("viewSelector");
		itemSize = new Dimension(sizeAndUnselectedWidth, 100);
		
		setOpaque(false);
		
		initModel();
		tree = createTree(treeModel);

		cardLayout = new CardLayout();
		cardPanel = new JPanel(cardLayout);
		//do this so minimum size isn't restricted
		cardPanel.setBackground(Color.WHITE);
		cardPanel.setMinimumSize(SwingStyles.ZERO_DIMENSION);
		
		setLayout(new BorderLayout());
		add(createContentPane(overlay), BorderLayout.CENTER);
	}
	
	/**
	 * Adds the component under the reserved card name and shows it at once, before any item is
	 * selected.
	 */
	public void setPlaceholder(JComponent component) {
        cardPanel.add(component, noSelectionCard);
        cardLayout.show(cardPanel, noSelectionCard);
	}
	
	/**
	 * The hook a subclass overrides to supply its own tree; the constructor calls it before
	 * createContentPane.
	 */
	protected ViewSelectorTree createTree(DefaultTreeModel treeModel) {
		ViewSelectorTree tree = new ViewSelectorTree(treeModel, this);
		return tree;
	}
	
	protected JComponent createContentPane(Icon overlay) {
		return createOverlay(createScrollPane(), overlay);
	}

	private SimpleScrollPane createScrollPane() {
		SimpleScrollPane scrollPane = new SimpleScrollPane(tree) {
			@Override
			protected void updateButtonState() {
				// When the view sits exactly at the tree's scroll-reset position, it snaps back to
				// the top instead of updating the scroll buttons.
				if (viewport.getViewPosition().y == tree.getScrollResetPosition()) {
					viewport.setViewPosition(new Point(0, 0));
				} else {
					super.updateButtonState();
				}
			}
			@Override
			protected AbstractButton createScrollButton(int orientation) {
				ScrollButton button = new ScrollButton(orientation);
				button.setButtonStyle(1);
				return button;
			}
		};

		scrollPane.getViewport().setOpaque(false);
		scrollPane.setOpaque(false);
		scrollPane.setBorder(null);
		scrollPane.setPreferredSize(itemSize);
		scrollPane.setMinimumSize(itemSize);
		scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		return scrollPane;
	}

	/**
	 * Builds a fresh model under a new EmptyViewItem root; reset calls it too.
	 */
	private void initModel() {
		rootNode = new ItemNode(new EmptyViewItem());
		treeModel = new DefaultTreeModel(rootNode);
	}
	
	public Orientation getOrientation() {
		return orientation;
	}
	
	public boolean isSelecting() {
		return selecting;
	}

	public void setOrientation(Orientation orientation) {
		// Reloading makes the tree render every row again with the new orientation's layout.
		this.orientation = orientation;
		((DefaultTreeModel)tree.getModel()).reload();
	}

	public int getItemWidth() {
		return itemWidth;
	}

	public ViewItem getSelectedItem() {
		ItemNode node = getSelectedNode();
		// Returns null when nothing is selected.
		return node != null ? node.getItem() : null;
	}
	
	/** The selected item (getSelectedItem), as the views that show their own items name it. */
	public ViewItem getCurrentView() {
		return getSelectedItem();
	}

	/**
	 * Steps with ItemNode.getPreviousItemNode. Returns null with no selection or when there is no
	 * earlier item.
	 */
	public ViewItem getPreviousItem() {
		ItemNode node = getSelectedNode();
		if (node != null) {
			node = node.getPreviousItemNode();
			if (node != null) {
				return node.getItem();
			}
		}
		return null;
	}

	/**
	 * Steps with ItemNode.getNextItemNode. Returns null with no selection or at the end of the
	 * tree.
	 */
	public ViewItem getNextItem() {
		ItemNode node = getSelectedNode();
		if (node != null) {
			node = node.getNextItemNode();
			if (node != null) {
				return node.getItem();
			}
		}
		return null;
	}
	
	public ItemNode getTopLevelNode() {
		ItemNode node = getSelectedNode();
		// Path element 0 is the root, so element 1 is the top-level ancestor; for a top-level node
		// it is the node itself.
		return node != null ? (ItemNode) node.getPath()[1] : null;
	}

	/**
	 * Clears the current node and selects it again while selecting is true. The finally block
	 * resets the flag even if reselection throws.
	 */
	public void refreshSelection() {
		ItemNode node = getSelectedNode();
		if (node != null) {
			selecting = true;
			try {
				tree.clearSelection();
				tree.selectItemNode(node);
			}
			finally {
				selecting = false;
			}
		}
	}
	
	/**
	 * Select the first item without respect to whether it is selectable
	 */
	public void selectFirst() {
		// Does nothing when there are no items.
		if (rootNode.getChildCount() > 0) {
			ItemNode node = (ItemNode) rootNode.getChildAt(0);
			tree.selectItemNode(node);
		}
	}
	
	public Iterable<ViewItem> getAllItems() {
		return getItemsUnder(rootNode);
	}
	
	public Iterable<ViewItem> getItemsUnder(ItemNode node) {
		return new ItemIterable(this, node);
	}

	public void selectItem(ViewItem item) {
		selectItemAndShow(item, false);
	}

	/**
	 * Returns silently for null. Otherwise it searches in postorder for the node holding this
	 * exact instance and throws if there is none. With notify true, onSelect runs after the
	 * selection.
	 */
	public void selectItemAndShow(ViewItem item, boolean notify) {
		if (item == null) {
			return;
		}
		Enumeration en = rootNode.depthFirstEnumeration();
		for (;en.hasMoreElements();) {
			ItemNode node = (ItemNode) en.nextElement();
			if (node.getItem() == item) {
				tree.selectItemNode(node);//this will show the item
				if (notify) {
					node.getItem().onSelect();
				}
                return;
			}
		}
		throw new RuntimeException("Item " + item + " not found in view selector");
    }
	
	public void forEachItem(ItemVisitor visitor) {
		// Visits in postorder, so children come before their parents and the empty root item comes
		// last.
		Enumeration en = rootNode.depthFirstEnumeration();
		for (;en.hasMoreElements();) {
			ItemNode node = (ItemNode) en.nextElement();
			visitor.visit(node.getItem());
		}
	}

	public void selectNode(ItemNode node) {
		tree.selectItemNode(node);
	}

	public boolean hasItemTitled(final String title) {
		return anyItemMatches(new ItemMatcher() {
			public boolean matches(ViewItem item) {
				// A null title matches nothing, since equals(null) is false.
				return item.getTitle().equals(title);
			}
		});
	}

	public boolean anyItemMatches(ItemMatcher matcher) {
		Enumeration en = rootNode.depthFirstEnumeration();
		for (;en.hasMoreElements();) {
			ItemNode node = (ItemNode) en.nextElement();
			if (matcher.matches(node.getItem())) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Compares by identity, and the root item is part of the walk too.
	 */
	public boolean containsItem(ViewItem item) {
		Enumeration en = rootNode.depthFirstEnumeration();
		for (;en.hasMoreElements();) {
			if (((ItemNode) en.nextElement()).getItem() == item) {
				return true;
			}
		}
		return false;
	}
	
	public void selectByTitle(String title) {
		tree.selectItemNode(findNodeByTitle(title));
	}
	
	public void selectByComponent(JComponent component) {
		tree.selectItemNode(findNodeByComponent(component));
	}

	public void selectByClass(Class<? extends ViewItem> clazz) {
		tree.selectItemNode(findNodeByClass(clazz));
	}
	
	@SuppressWarnings("unchecked")
	public <T extends ViewItem> T getItemByClass(Class<T> clazz) {
		return clazz.cast(findNodeByClass(clazz).getItem());
	}
	
	public ItemNode findNodeByTitle(String title) {
		return findNodeUnder(title, rootNode);
	}

	/**
	 * Returns the first match in postorder, so a deeper node beats an ancestor with the same
	 * title. The loop reuses node, and postorder ends at the start node, so the exception names
	 * that start node.
	 */
	public ItemNode findNodeUnder(String title, ItemNode node) {
		for (Enumeration en = node.depthFirstEnumeration(); en.hasMoreElements();) {
			node = (ItemNode) en.nextElement();
			if (node.getItem().getTitle().equals(title)) {
				return node;
			}
		}
		throw new RuntimeException("Item with title " + title + " not found for parent " + node.getItem());
	}
	
	/**
	 * Uses the same postorder walk as findNodeUnder, but returns false instead of throwing.
	 */
	public boolean hasNodeTitledUnder(String title, ItemNode node) {
		for (Enumeration en = node.depthFirstEnumeration(); en.hasMoreElements();) {
			node = (ItemNode) en.nextElement();
			if (node.getItem().getTitle().equals(title)) {
				return true;
			}
		}
		return false;
	}

	public ItemNode findNode(ViewItem item) {
		ItemNode node;
		for (Enumeration en = rootNode.depthFirstEnumeration(); en.hasMoreElements();) {
			node = (ItemNode) en.nextElement();
			if (node.getItem() == item) {
				return node;
			}
		}
		throw new RuntimeException("Item " + item + " not found in view selector");
	}

	public ItemNode findNodeByComponent(JComponent component) {
		ItemNode node;
		for (Enumeration en = rootNode.depthFirstEnumeration(); en.hasMoreElements();) {
			node = (ItemNode) en.nextElement();
			if (node.getItem().getComponent() == component) {
				return node;
			}
		}
		throw new RuntimeException("Item with component " + component + " not found in view selector");
	}

	/**
	 * Matches the exact class only, so instances of a subclass of clazz are not found.
	 */
	public ItemNode findNodeByClass(Class<? extends ViewItem> clazz) {
		ItemNode node;
		for (Enumeration en = rootNode.depthFirstEnumeration(); en.hasMoreElements();) {
			node = (ItemNode) en.nextElement();
			if (node.getItem().getClass() == clazz) {
				return node;
			}
		}
		throw new RuntimeException("Item of class" + clazz + " not found in view selector");
	}

	/**
	 * Collects every exact-class match in postorder. The list is empty, not null, when there are
	 * none.
	 */
	public Collection<ItemNode> findNodesByClass(Class<? extends ViewItem> clazz) {
		List<ItemNode> list = Lists.newArrayList();
		ItemNode node;
		for (Enumeration en = rootNode.depthFirstEnumeration(); en.hasMoreElements();) {
			node = (ItemNode) en.nextElement();
			if (node.getItem().getClass() == clazz) {
				list.add(node);
			}
		}
		return list;
	}

	public void removeItem(ViewItem item) {
		removeNode(findNode(item));
	}
	
	/**
	 * If the removed node is selected, its parent is read now, while still attached, and selected
	 * afterwards. Only this node's own component leaves the card panel.
	 */
	public void removeNode(ItemNode node) {
		ItemNode selected;
		if (getSelectedNode() == node) {
			selected = node.getParentNode();
		}
		else {
			selected = null;
		}
		//remove from tree
		treeModel.removeNodeFromParent(node);
        tree.onNodeRemoved(node);

		//remove from card panel
		ViewItem item = node.getItem();
		JComponent component = item.getComponent();
		cardPanel.remove(component);
		
		if (selected != null) {
			tree.selectItemNode(selected);
		}
	}

	public JPanel getCardPanel() {
		return cardPanel;
	}

	public NavigationTree getTree() {
		return tree;
	}
	
	/**
	 * Appends the item as a new top-level entry after the existing ones.
	 */
	public void addItem(ViewItem item) {
		addItemAt(item, rootNode.getChildCount());
	}

	/**
	 * Adds the item at the end unless the selector shows it already.
	 */
	public void addView(ViewItem item) {
		// Checks for this exact instance, so an equal but distinct item is still added.
		if (!containsItem(item)) {
			addItem(item);
		}
	}

	public void addItemAt(ViewItem item, int index) {
		insertItem(item, rootNode, index);
		// Expands the root so its children appear as rows.
		tree.expandPath(new TreePath(rootNode.getPath()));
	}

	public void addItems(List<? extends ViewItem> items) {
		for (ViewItem item : items) {
			addItem(item);
		}
	}

	public void addItemTo(ViewItem item, ItemNode parent) {
		insertItem(item, parent, parent.getChildCount());
	}

	
	/**
	 * Inserts through the model so the tree hears of the change. It then makes the component
	 * transparent and adds it as a card. Finally it appends each of getChildren under the new
	 * node; null children means a leaf.
	 */
	public void insertItem(ViewItem item, ItemNode parent, int index) {
		ItemNode node = new ItemNode(item);
		treeModel.insertNodeInto(node, parent, index);
		
		JComponent component = item.getComponent();
		SwingStyles.makeTransparent(component);
		cardPanel.add(component, getCardKey(item));
		
		Collection<? extends ViewItem> subitems = item.getChildren();
		if (subitems != null) {
			for (ViewItem subitem : subitems) {
				addItemTo(subitem, node);
			}
		}
	}

	/**
	 * Keys are "0", "1" and so on, in the order items are first seen. An item added again reuses
	 * its key.
	 */
	private String getCardKey(ViewItem item) {
		String key = cardKeys.get(item);
		if (key == null) {
			key = String.valueOf(nextCardKey++);
			cardKeys.put(item, key);
		}
		return key;
	}
	
	/**
	 * Throws for an item that was never added. The card flips first, then the previous item is
	 * hidden and the new one shown. Listeners are told only while a node is selected. Showing the
	 * current item again calls its onHide, then its onShow.
	 */
	public void showItem(ViewItem item) {
		String cardKey = cardKeys.get(item);
		if (cardKey == null) {
			throw new RuntimeException("Item " + item + " not found in view selector");
		}
	
		cardLayout.show(cardPanel, cardKey);
		if (currentItem != null) {
			currentItem.onHide();
		}
		item.onShow();
		currentItem = item;
		
		if (getSelectedNode() != null) {
			ChangeEvent event = new ChangeEvent(this);
			for (ChangeListener listener : changeListeners) {
				listener.stateChanged(event);
			}
		}
	}
	
	/**
	 * Returns null when the tree has no selection.
	 */
	public ItemNode getSelectedNode() {
		TreePath path = tree.getSelectionPath();
		return path != null ? (ItemNode)path.getLastPathComponent() : null;
	}
	
	/**
	 * Puts the icon panel on the default layer and the scroll pane on the palette layer above it,
	 * so the transparent tree draws over the icon.
	 */
	private JComponent createOverlay(Component scrollPane, Icon overlayIcon) {
		JLayeredPane overlay = new FillLayeredPane();
		overlay.setPreferredSize(itemSize);
		overlay.setMinimumSize(itemSize);
		overlay.add(new IconPanel(overlayIcon), JLayeredPane.DEFAULT_LAYER);
		overlay.add(scrollPane, JLayeredPane.PALETTE_LAYER);
		return overlay;
	}
	
	/**
	 * Keeps the icon at the bottom, but never above the place its first layout gave it. With a
	 * first height of 300 and a 40-high icon, the label sits at 260. If the panel shrinks to 200,
	 * the label stays at 260; if it grows to 400, the label moves to 360.
	 */
	private class IconPanel extends JPanel {
		private JLabel iconLabel;
		private int iconHeight;
		private int labelY = -1;
		
		private IconPanel(Icon icon) {
			iconLabel = new JLabel(icon);
			iconHeight =	iconLabel.getPreferredSize().height;
			
			setBackground(Color.WHITE);
			add(iconLabel);
		}
		@Override
		public void doLayout() {
			if (labelY == -1) {
				//remember the initial label y
				labelY = getHeight() - iconHeight;
			}
			//the label y never drops below its initial value
			int y = Math.max(labelY, getHeight() - iconHeight);
			iconLabel.setBounds(0, y, getWidth(), iconHeight);
		}
	}

	/**
	 * Listeners live in a HashSet, so adding one twice registers it once, and the order of
	 * notification is unspecified.
	 */
	public void addChangeListener(ChangeListener listener) {
		changeListeners.add(listener);
	}
	
	public void removeChangeListener(ChangeListener listener) {
		changeListeners.remove(listener);
	}

	public void selectFirstAndExpand() {
		selectFirst();
		tree.expandAllNodes();
	}

	/**
	 * Shows the items' titles and icons again after they changed (a view's state, a recording
	 * that started), every node laid out anew.
	 */
	public void updateItems() {
		Enumeration<TreeNode> nodes = rootNode.preorderEnumeration();
		while (nodes.hasMoreElements()) {
			// Calls nodeChanged on every node, the root included, so the tree measures each row
			// again.
			treeModel.nodeChanged(nodes.nextElement());
		}
	}

	public int getVisibleRowCount() {
		return tree.countVisibleRows();
	}

	/**
	 * Installs an empty model and removes every card, the placeholder too. nextCardKey and
	 * currentItem are left as they are, so new keys continue the count and the next showItem calls
	 * onHide on the old item.
	 */
	public void reset() {
		initModel();
		tree.setModel(treeModel);
		cardPanel.removeAll();
		cardKeys.clear();
	}
	
	/**
	 * Returns the position of the selected node's top-level ancestor among the root's children, or
	 * -1 with no selection.
	 */
	public int getSelectedIndex() {
		ItemNode top = getTopLevelNode();
		return top == null ? -1 : rootNode.getIndex(top);
	}
	
	/**
	 * Throws ArrayIndexOutOfBoundsException when i is outside the root's children.
	 */
	public void selectIndex(int i) {
		ItemNode top = (ItemNode) rootNode.getChildAt(i);
		tree.selectItemNode(top);
	}
	
	public ItemTreeCellRenderer createCellRenderer() {
		return new ItemTreeCellRenderer(this);
	}

	/**
	 * If the tree already has focus, onSelect goes straight to the effective item, which is the
	 * only child when the node is a category shown as a leaf. Otherwise focus is requested. Either
	 * way, FocusRestorer.restore runs once pending events are done.
	 */
	public void focusTree() {
		if (tree.hasFocus()) {
			//simulate focus for listeners
			ItemNode node = getSelectedNode();
			if (node != null) {
				node.getEffectiveItem().onSelect();
			}
		}
		else {
			tree.requestFocusInWindow();
		}
		
		//restore focus once pending events are processed
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				FocusRestorer.restore();
			}
		}); 
	}
}
