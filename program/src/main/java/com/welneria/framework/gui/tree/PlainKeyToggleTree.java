/*
 * A KeyToggleTree that hides the root node and its expand handles.
 */
package com.welneria.framework.gui.tree;

public class PlainKeyToggleTree extends KeyToggleTree {

	public PlainKeyToggleTree(ToggleTreeModel treeModel) {
		super(treeModel);
	}
	
	@Override
	protected boolean shouldShowRootHandles() {
		return false;
	}
	@Override
	protected boolean shouldShowRoot() {
		return false;
	}
}
