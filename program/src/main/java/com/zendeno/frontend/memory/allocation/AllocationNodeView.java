/*
 * Renders nodes of the allocation call tree. It supplies the waiting title, the message shown once
 * the profiled JVM has terminated, and an AllocationBarModel for drawing the size bars. It also
 * adds two legend entries that explain the shallow size bar and the nested size bar.
 */
package com.zendeno.frontend.memory.allocation;

import com.zendeno.frontend.components.detail.tree.BarIcons;
import com.zendeno.frontend.ui.detail.legend.help.HelpBuilder;
import com.zendeno.frontend.ui.detail.legend.help.HelpEntry;
import com.zendeno.frontend.calltree2.AbstractCallTreeView;
import com.zendeno.frontend.calltree2.CallTreeBarModel;

public class AllocationNodeView extends AllocationNodeViewBase
{
   // Constructors

   /**
    * Constructor for a {@link AllocationNodeView}.
    *
    * @param source The call tree view that is rendered.
    */
   public AllocationNodeView(AbstractCallTreeView source)
   {
      super(source);
   }

   // Overridden Methods
   @Override
   protected String getTitle()
   {
      return "Expecting allocation information";
   }

   @Override
   protected String getUnavailableMessage()
   {
      return "Further allocation information is unavailable because the profiled JVM has terminated";
   }

   @Override
   protected CallTreeBarModel createNodeModel(AbstractCallTreeView container)
   {
      // A fresh bar model is built for each container passed in, so bar scaling is tied to that
      // call tree view.
      return new AllocationBarModel(container);
   }

   @Override
   public void addLegend(HelpBuilder hb)
   {
      // The shallow bar counts only allocations made directly in a node. The nested bar covers
      // allocations in child nodes and appears only when "Cumulate" is selected. Sorting by
      // cumulated size still applies when cumulation is off.
      hb.add(HelpEntry.create(BarIcons.SHALLOW_SIZE_BAR, "Allocated shallow size", "The <b>shallow size</b> of " +
         "all allocations that were performed in the current node. <b>excluding allocations in nested nodes</b>." +
         "<p>If \"Cumulate\" is not selected in the view settings, the nodes are still sorted with respect " +
         "to cumulated allocated size, so opening first children repeatedly will take you to the nodes with " + "most allocations."));
      hb.add(HelpEntry.create(BarIcons.NESTED_SIZE_BAR, "Allocated shallow size in nested nodes", "The <b>shallow size</b> of " +
         "all allocations that were performed in nested nodes. This type of percentage bar can only occur " +
         "if \"Cumulate\" is selected in the view settings."));
   }
}
