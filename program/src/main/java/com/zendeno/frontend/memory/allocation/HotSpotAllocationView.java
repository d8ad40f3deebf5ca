/*
 * Renders the allocation hot spot tree: top-level nodes are hot spots, and their children are
 * backtraces running toward them. Bars come from IdentityAllocationNode, which leaves values
 * unscaled, and the waiting and terminated-JVM messages refer to backtraces. The legend separates
 * the hot spot size bar on top-level nodes from the contribution bar on nested nodes. The node
 * description puts a hot spot entry, labelled with the current element type, before the inherited
 * descriptions.
 */
package com.zendeno.frontend.memory.allocation;

import com.zendeno.core.settings.profiling.ElementType;
import com.zendeno.frontend.components.detail.tree.BarIcons;
import com.zendeno.frontend.ui.detail.legend.help.HelpBuilder;
import com.zendeno.frontend.ui.detail.legend.help.HelpEntry;
import com.zendeno.frontend.calltree2.AbstractCallTreeView;
import com.zendeno.frontend.calltree2.CallTreeBarModel;
import com.zendeno.frontend.hotspot.HotSpotTreeCellRenderer;
import com.zendeno.frontend.heapwalker.views.modes.HotSpotsView;
import com.zendeno.frontend.views.common.renderers.TimeCellRenderer;

public class HotSpotAllocationView extends AllocationNodeViewBase
{
   // Constructors

   /**
    * Constructor for a {@link HotSpotAllocationView}.
    *
    * @param source The hot spot tree that is rendered.
    */
   public HotSpotAllocationView(HotSpotsView source)
   {
      super(source);
   }

   // Overridden Methods
   @Override
   protected String getTitle()
   {
      return "Calculating backtraces";
   }

   @Override
   protected String getUnavailableMessage()
   {
      return "Hotspot backtraces are unavailable because the profiled JVM has terminated";
   }

   @Override
   protected CallTreeBarModel createNodeModel(AbstractCallTreeView container)
   {
      // The container must be a HotSpotsView. Any other tree type fails this cast.
      return new IdentityAllocationNode((HotSpotsView)container);
   }

   @Override
   public void addLegend(HelpBuilder hb)
   {
      // The hot spot bar shows the whole shallow size of one top-level hot spot and appears only
      // on top-level nodes.
      hb.add(HelpEntry.create(TimeCellRenderer.HOT_SPOT_SIZE_BAR, "Allocated shallow size in hot spot",
         "The <b>shallow size</b> of all allocations that were performed in the hot spot. This type of size bar only occurs <b>for " +
            "top-level nodes</b>.<p>"));
      // Nested nodes show how much their call stack contributes. The view settings choose whether
      // the bar is relative to all hot spots or only to the current one.
      hb.add(HelpEntry.create(BarIcons.SHALLOW_SIZE_BAR, "Contribution to hot spot",
         "The allocated shallow size that was contributed to the top-level hot spot by the call stack that starts at the current " +
            "node and extends to the hot spot. This type of size bar only occurs <b>for nested nodes</b> and not for top-level " +
            "nodes.<p>" + "In the view settings you can configure whether the length of the bar shows a percentage with " +
            "respect to the total allocated shallow size of all hot spots, or a relative contribution to the current hot spot."));
   }

   @Override
   public void addNodeDescription(HelpBuilder hb)
   {
      // The element type label is read each time the help is built, so the text follows the tree's
      // current element type.
      ElementType elementType = getTreeView().getElementType();
      // Priority -10 is set so this entry sorts apart from the inherited node descriptions added
      // next.
      hb.add(HelpEntry
         .create(HotSpotTreeCellRenderer.HOT_SPOT_ICON, "Hot spot node", "Node at the top-level of the tree. All allocations in " +
            "this " + elementType.getLabel() + " have been summed here.<p>" + "Expanding the node shows you the <b>backtraces</b> that " +
            "lead to the hot spot view. " + "The call direction is inverted with respect to the call tree view, i.e. calls " +
            "originate from the " + "leaf nodes and progress towards the top.").withPriority(-10));
      // The inherited node descriptions are added after the hot spot entry.
      super.addNodeDescription(hb);
   }
}
