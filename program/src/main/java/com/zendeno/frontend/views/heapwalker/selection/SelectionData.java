package com.zendeno.frontend.views.heapwalker.selection;

import javax.swing.Box;

/**
 * What a view of an object set is told when it is chosen in the heap walker or given up for
 * another view: the box of the heap walker's tool bar that holds the view's own items.
 */
public class SelectionData {

    /**
     * This is the tool bar's box itself, not a copy, so items the view adds appear in the tool
     * bar.
     */
    private final Box box;

    public SelectionData(Box box) {
        this.box = box;
    }

    public Box getBox() {
        return box;
    }
}
