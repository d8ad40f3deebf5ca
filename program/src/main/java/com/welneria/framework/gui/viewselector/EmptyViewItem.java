/*
 * Stands for an item with no children, an empty title, no icon or component, and callbacks that do
 * nothing. ViewSelector uses one as the hidden tree root, and ItemNode treats that root's children
 * as categories.
 */
package com.welneria.framework.gui.viewselector;

import java.util.Collection;

import javax.swing.Icon;
import javax.swing.JComponent;

public class EmptyViewItem implements ViewItem {
	public Collection<? extends ViewItem> getChildren() {
		return null;
	}

	public String getTitle() {
		return "";
	}

	public Icon getIcon(boolean large) {
		return null;
	}

	public JComponent getComponent() {
		return null;
	}

	public void onShow() {
	}

	public void onSelect() {
	}

	public boolean isIconOnly() {
		return false;
	}

	public void onHide() {
	}

	public boolean isSelectable() {
		return true;
	}
}
