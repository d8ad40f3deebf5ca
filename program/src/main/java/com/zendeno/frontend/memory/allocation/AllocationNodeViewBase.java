package com.zendeno.frontend.memory.allocation;

import com.zendeno.core.settings.profiling.ElementType;
import com.zendeno.frontend.calltree2.AbstractCallTreeView;
import com.zendeno.frontend.ui.detail.legend.help.HelpBuilder;
import com.zendeno.frontend.ui.detail.legend.help.HelpEntry;
import com.zendeno.frontend.views.common.ElementIcons;
import com.zendeno.frontend.views.cpu.calltree2.TreeInfoBase;

/**
 * The renderer of an allocation tree together with its legend: the text of a node whose
 * allocations are still requested ({@link #getTitle()}), the size bars ({@link #addLegend}) and the
 * node types ({@link #addNodeDescription}) that the tree shows.
 */
public abstract class AllocationNodeViewBase extends TreeInfoBase {

    protected AllocationNodeViewBase(AbstractCallTreeView source) {
        super(source);
    }

    /** The allocation view that is rendered. */
    public AbstractCallTreeView getTreeView() {
        return getView();
    }

    /** Whether the rendered view cumulates nested allocations (the nested size bar); not by default. */
    protected boolean accept(AbstractCallTreeView view) {
        return false;
    }

    /** The text of a node whose allocation information is requested from the agent. */
    protected abstract String getTitle();

    @Override
    protected String getLoadingText() {
        // While a node's allocations are still being requested, the tree shows the subclass's
        // title as its loading text.
        return getTitle();
    }

    /** The entries of the size bars the tree draws. */
    public abstract void addLegend(HelpBuilder hb);

    /** The entries of the node types; the allocation nodes of the aggregation level. */
    public void addNodeDescription(HelpBuilder hb) {
        // The element type is read on each call, so the legend follows the view's current
        // aggregation level.
        ElementType elementType = getTreeView().getElementType();
        hb.add(HelpEntry.create(ElementIcons.iconFor(elementType), "Allocation node",
                "A node of the allocation call stacks, aggregated to " + elementType.getLabel() + ". It shows the allocations "
                        + "that were performed in it, with the number of allocated objects and their shallow size."));
    }

    @Override
    public void describeNodes(HelpBuilder hb) {
        // The node types of the legend come only from addNodeDescription. Subclasses add further
        // types by overriding it.
        addNodeDescription(hb);
    }

    @Override
    public void addExtraHelpItems(HelpBuilder hb) {
        // The extra help items are just the size bar entries from addLegend.
        addLegend(hb);
    }
}
