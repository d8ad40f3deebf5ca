/*
 * A test on one view item, used by ViewSelector.anyItemMatches.
 */
package com.welneria.framework.gui.viewselector;

public interface ItemMatcher {
	boolean matches(ViewItem item);
}
