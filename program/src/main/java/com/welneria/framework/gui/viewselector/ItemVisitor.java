/*
 * A callback that ViewSelector.forEachItem calls once per item, in postorder.
 */
package com.welneria.framework.gui.viewselector;

public interface ItemVisitor {
	void visit(ViewItem item);
}
