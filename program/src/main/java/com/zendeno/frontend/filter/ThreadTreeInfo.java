/*
 * Help text for thread-filtered tree views. The count column is named by the view's filter name
 * and described as invocations when the thread status has invocation counts, and as events
 * otherwise. Hot spot views get a hot spot title and an extra note. The count label is also added
 * to the items collected for a node. The view must implement FilterProvider, or the casts fail.
 */
package com.zendeno.frontend.filter;

import com.zendeno.core.settings.profiling.ThreadStatus;
import com.zendeno.frontend.ui.detail.legend.help.HelpBuilder;
import com.zendeno.frontend.ui.detail.legend.help.HelpEntry;
import com.zendeno.frontend.calltree2.AbstractCallTreeView;
import com.zendeno.frontend.views.cpu.calltree2.TreeInfoBase;

import java.util.Set;

import javax.swing.tree.DefaultMutableTreeNode;

public abstract class ThreadTreeInfo extends TreeInfoBase {
    /**
     * The status names are taken from the enum's toString, with spaces trimmed.
     */
    protected static final String DESCRIPTION = "The thread status selector in the top-right corner is set to \"" +
            ThreadStatus.RUNNING.toString().trim() + "\" by default. To get wall clock " +
            "times that can be compared with external time measurements, select a single thread and " +
            "switch the thread status selector to \"" + ThreadStatus.ALL.toString().trim() + "\".";

    protected ThreadTreeInfo(AbstractCallTreeView stackView) {
        super(stackView);
    }

    @Override
    public void fillDescription(HelpBuilder builder) {
        AbstractCallTreeView view = getView();
        String filterName = getCountLabel();
        boolean hotSpot = view.isHotSpotView();
        // The hot spot note is empty outside hot spot views, so it can always be appended.
        String hotSpotNote = hotSpot ? "<p>The count does not refer to this node, but to the contribution of " +
                "this call stack to the measurement displayed on the top-level hot spot." : "";
        // For example, a hot spot view whose thread status has no invocation counts gets an entry
        // titled "Hot spot events", whose text ends with the hot spot note.
        if (((FilterProvider) view).getFilter().hasInvocationCounts()) {
            builder.add(HelpEntry.create(filterName, hotSpot ? "Hot spot invocations" : "Invocations",
                    "The number of invocations associated with the current node." + hotSpotNote));
        } else {
            builder.add(HelpEntry.create(filterName, hotSpot ? "Hot spot events" : "Events",
                    "The number of events associated with the current node. This is not an invocation count, but a count of " +
                            "<b>how many calls resulted in the selected thread status</b>." + hotSpotNote));
        }
    }

    protected String getCountLabel() {
        return ((FilterProvider) getView()).getFilterName();
    }

    @Override
    public void collectItems(DefaultMutableTreeNode node, Set<Object> set) {
        super.collectItems(node, set);
        addText(getCountLabel(), set);
    }
}
