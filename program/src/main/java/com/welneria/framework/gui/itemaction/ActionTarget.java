package com.welneria.framework.gui.itemaction;

/** What an item action is run on: the item of a view that a link or a menu entry stands for. */
public interface ActionTarget {
}
