package com.zendeno.frontend.calltree;

import com.zendeno.frontend.views.cpu.calltree2.SummaryFactory;

/**
 * The summary of a CPU call tree view.
 */
public class SummaryBuilder extends SummaryFactory {
    /**
     * The summary is built entirely by SummaryFactory; this only passes the view.
     */
    public SummaryBuilder(CallTreeBase view) {
        super(view);
    }
}
