package com.zendeno.frontend.ui.base;

import com.welneria.framework.gui.itemaction.ActionTarget;

/**
 * A call site link of a tree node; a call tree view shows the call site when it is clicked while
 * attached to the profiled JVM.
 */
public interface CallSiteItem extends ActionTarget {
}
