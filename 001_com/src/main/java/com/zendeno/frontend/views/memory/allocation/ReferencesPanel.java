package com.zendeno.frontend.views.memory.allocation;

import com.zendeno.frontend.j.LiveMemoryView;

/**
 * The live memory view's allocation hot spots: the invocation nodes the view's filters name,
 * with the removal state the view applied last, shown as the objects
 * section shows them.
 */
public class ReferencesPanel extends ObjectsPanel {
    public ReferencesPanel(LiveMemoryView view) {
        super(view);
        setViewTitle("Allocation Hot Spots");
    }
}
