package com.welneria.framework.gui.viewselector;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

@SuppressWarnings("serial")
public class ItemNode extends DefaultMutableTreeNode {
		private ViewItem item;

		public ItemNode(ViewItem item) {
			this.item = item;
		}

		public ViewItem getItem() {
			return item;
		}

		public ItemNode getParentNode() {
			return (ItemNode)super.getParent();
		}
		
		/**
		 * A category is a direct child of the placeholder root, that is, a top-level node.
		 */
		public boolean isCategory() {
			ItemNode parent = getParentNode();
			// parent can be null for the root node
			return parent != null && parent.getItem() instanceof EmptyViewItem;
		}
		
		public boolean isLeaf() {
			//show a category with a single child or an icon-only category as a leaf
			if (isCategory() && (getChildCount() == 1 || item.isIconOnly())) {
				return true;
			}
			return super.isLeaf();
		}
		
		public ItemNode getOwnerOrSelf() {
			// When the parent category is shown as a leaf, the parent stands in for this node;
			// this throws for the root, which has no parent.
			if (getParentNode().isLeaf()) {
				return getParentNode();
			}
			return this;
		}

		public ItemNode getPreviousItemNode() {
			ItemNode prev = (ItemNode) getPreviousNode();
			// An expanded category is not an item stop, so the node before it is taken; reaching
			// the root gives null.
			if (prev != null && prev.isCategory() && !prev.isLeaf()) {
				prev = (ItemNode) prev.getPreviousNode();
			}
			if (prev != null && prev.getItem() instanceof EmptyViewItem) {
				prev = null;
			}
			return prev;
		}

		public ItemNode getNextItemNode() {
			ItemNode next;
			//if this is a category shown as a leaf, skip its children and go to the sibling
			if (isCategory() && isLeaf()) {
				next = (ItemNode) getNextSibling();
			}
			else {
				next = (ItemNode) getNextNode();
			}
			// Expanded categories are skipped forward to their first child.
			if (next != null && next.isCategory() && !next.isLeaf()) {
				next = (ItemNode) next.getNextNode();
			}
			return next;
		}
		
		public ViewItem getEffectiveItem() {
			// A leaf-shown category with exactly one child acts as that child; icon-only
			// categories keep their own item.
			if (isCategory() && isLeaf() && getChildCount() == 1) {
				return ((ItemNode)getChildAt(0)).getItem();
			}
			else {
				return getItem();
			}
		}

		@Override
		public TreeNode getParent() {
			return (TreeNode) getParentNode();
		}
	}
