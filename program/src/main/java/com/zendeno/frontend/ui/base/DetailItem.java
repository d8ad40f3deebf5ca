package com.zendeno.frontend.ui.base;

import com.welneria.framework.gui.itemaction.ActionTarget;

/**
 * A detail link of a tree node; the view handles it in handleDetailItem.
 */
public interface DetailItem extends ActionTarget {
}
