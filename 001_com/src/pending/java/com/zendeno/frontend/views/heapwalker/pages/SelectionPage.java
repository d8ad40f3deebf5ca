package com.zendeno.frontend.views.heapwalker.pages;

import com.zendeno.frontend.heapwalker.HeapWalkerView;
import com.zendeno.frontend.heapwalker.SelectionStep;

/**
 * The selection step a reference action adds to the heap walker for the references chosen in a
 * references panel (or in the reference graph). Each action makes its own page, which tells in the
 * steps panel what was selected.
 */
public abstract class SelectionPage extends SelectionStep {

    protected SelectionPage(HeapWalkerView session) {
        super(session);
    }
}
