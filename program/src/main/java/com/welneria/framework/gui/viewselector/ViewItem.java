package com.welneria.framework.gui.viewselector;

import java.util.Collection;

import javax.swing.Icon;
import javax.swing.JComponent;

/**
 * An item shown by ViewSelector: a tree entry with title and icon plus a card panel component,
 * optionally with children.
 */
public interface ViewItem {
	Collection<? extends ViewItem> getChildren();
	String getTitle();
	Icon getIcon(boolean selectedOrHover);
	JComponent getComponent();
	
	/**
	 * Called when this item's panel is shown by the card layout.
	 */
	void onShow();
	
	/**
	 * Called when this item is activated explicitly.
	 */
	void onSelect();

	/**
	 * Called when this item's panel is hidden by the card layout.
	 */
	void onHide();
	
	boolean isSelectable();
	
	boolean isIconOnly();
}
