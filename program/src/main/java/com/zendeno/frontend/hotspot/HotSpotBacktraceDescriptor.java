/*
 * Supplies the hot spot view's tree texts, bar model and legend. HotSpotTree.createRenderer builds
 * one with itself as the panel. The count label gains the hot spot prefix. The legend methods fill
 * a HelpBuilder: describeSelfTime adds the two size-bar entries, and describeNodes adds three
 * node-type entries before the inherited ones.
 */
package com.zendeno.frontend.hotspot;

import com.zendeno.core.settings.profiling.ElementType;
import com.zendeno.core.settings.profiling.RequestTrackingType;
import com.zendeno.core.settings.profiling.HotSpotOption;
import com.zendeno.frontend.ui.detail.legend.help.HelpEntry;
import com.zendeno.frontend.ui.detail.legend.help.HelpBuilder;
import com.zendeno.frontend.shared.detail.tree.TreeIcons;
import com.zendeno.frontend.detail.views.tree.NodeIconType;
import com.zendeno.frontend.detail.views.tree.NodeIcon;
import com.zendeno.frontend.view.cpu.bars.SizeBarIcons;
import com.zendeno.frontend.calltree2.CallTreeBarModel;
import com.zendeno.frontend.calltree2.AbstractCallTreeView;
import com.zendeno.frontend.filter.ThreadTreeInfo;

/**
 * Tree renderer and legend for hot spots. Backtraces are reported as unsupported here.
 */
public class HotSpotBacktraceDescriptor extends ThreadTreeInfo 
{
   public HotSpotBacktraceDescriptor(HotSpotTree panel) 
   {
      // describeNodes casts getPanel() back to HotSpotTree, which relies on this constructor
      // accepting only that type.
      super(panel);
   }

   @Override
   protected String getLoadingText() 
   {
      return "Calculating backtraces";
   }

   @Override
   protected String getUnavailableText() 
   {
      return "Hotspot backtraces are unavailable because the profiled JVM has terminated";
   }

   @Override
   protected boolean isBacktraceSupported() 
   {
      // Returning false marks backtraces as unsupported for this renderer, even though hot spot
      // nodes expand into backtraces in the tree.
      return false;
   }

   @Override
   protected CallTreeBarModel createNodeModel(AbstractCallTreeView panel) 
   {
      // The cast requires the view passed in to be a HotSpotTree; any other view type throws
      // ClassCastException here.
      return new HotSpotIndexModel((HotSpotTree)panel);
   }
   
   @Override
   protected String getCountLabel()
   {
      // Example: if the inherited label is "calls", the result is "hot spot calls".
      return HotSpotNode.HOT_SPOT_PREFIX + super.getCountLabel();
   }

   @Override
   public void describeSelfTime(HelpBuilder collection) 
   {
      // trim() strips surrounding whitespace from the option text before it is quoted in the help,
      // and the inherited DESCRIPTION text is appended after the explanation of unprofiled
      // classes.
      collection.add(HelpEntry.create(SizeBarIcons.SELF_TIME_ICON, "Hot spot self time",
         "The time that was spent in the hot spot for the selected thread status. " +
         "\"Self time\" means that calls to profiled classes are always excluded in the time measurement. " +
         "This type of size bar only occurs <b>for top-level nodes</b>.<p>" +
         "Hot spots can be from unprofiled classes if they were directly called by profiled classes. " +
         "If \"" + HotSpotOption.ADD_FILTERED_CLASSES_TO_CALLING_CLASS.toString().trim() + "\" is selected " +
         "above the hot spot table, only profiled classes are shown as hot spots and direct calls into unprofiled classes " +
         "are also counted as self time.<p>" + DESCRIPTION));
      // This entry complements the self-time entry: self-time bars appear only on top-level nodes,
      // and contribution bars appear only on nested nodes.
      collection.add(HelpEntry.create(TreeIcons.CONTRIBUTION_ICON,
         "Contribution to hot spot",
         "The time that was contributed to the top-level hot spot by the call stack that starts at the current node " +
         "and extends to the hot spot. This type of size bar only occurs <b>for nested nodes</b> and not for top-level nodes." +
         "<p>In the view settings you can configure whether the length of the bar shows a percentage with respect to " +
         "the total time of all hot spots, or a relative contribution to the current hot spot.<p>" +
         "As with the \"Hot spot self time\" measurement, only the time in the <b>selected thread status</b> is measured."));
   }

   @Override
   public void describeNodes(HelpBuilder collection) 
   {
      // The measurement's display name is inserted into the hot spot text, so the legend names
      // whatever element type the panel currently measures.
      ElementType type = getPanel().getMeasurement();
      // The tree's session options string is appended to the end of the description; HotSpotTree
      // returns an empty string unless a subclass overrides it.
      collection.add(HelpEntry.create(HotSpotTreeCellRenderer.HOT_SPOT_ICON,
         "Hot spot node",
         "Node at the top-level of the tree. All invocations to this " + 
         type.getDisplayName() + " have " + 
         "been summed here.<p>" +
         "Expanding the node shows you the <b>backtraces</b> that lead to the hot spot view. " +
         "The call direction is inverted with respect to the call tree view, i.e. calls originate from the " +
         "leaf nodes and progress towards the top." + ((HotSpotTree)getPanel()).getSessionOptions()).setPriority(-10));
      collection.add(HelpEntry.create(new NodeIcon(NodeIconType.EXECUTION_SITE),
         "Execution site in request tracking",
         "Here, request tracking has intercepted a call either <b>locally</b> from one thread to " +
         "another or <b>remotely</b> from one JVM to another. This information will help you to follow the backtrace across " +
         "thread or VM boundaries. Execution site nodes can only be shown when request tracking is enabled.<p>" +
         "For example, if the leaf of the backtrace is a <tt>Callable</tt> that is executed in an executor service, the " +
         "execution site node just before the <tt>run()</tt> method of the thread will tell you who submitted the callable " +
         "to the executor service."));
      collection.add(HelpEntry.create(new NodeIcon(NodeIconType.THREAD_START),
         "Thread start node in request tracking",
         "Request tracking has intercepted the starting of a new thread. The thread start " +
         "node just before the <tt>Thread.run()</tt> method node will tell you who started " +
         "the thread. This node type can only be present if <b>" + RequestTrackingType.THREAD_START + " tracking</b> is enabled.<p>"));
      // The inherited node entries are added after the three entries above.
      super.describeNodes(collection);
   }
}
