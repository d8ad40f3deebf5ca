/*
 * Supplies the call tree's help and legend content on top of ThreadTreeInfo: fixed messages for
 * the empty and unavailable states, two root measurements, one entry per node icon, and a
 * description for inherited self time. Each override calls the base method at a set point, so the
 * base entries land in a fixed place among the ones added here. The view handed to the constructor
 * is reached through getView, which supplies the element type that decides which icon entries
 * appear and the nodes that collectItems gathers.
 */
package com.zendeno.frontend.calltree;

import com.welneria.framework.gui.SwingStyles;
import com.zendeno.core.settings.profiling.ElementType;
import com.zendeno.core.settings.profiling.RequestTrackingType;
import com.zendeno.frontend.ui.detail.legend.IconSource;
import com.zendeno.frontend.ui.detail.legend.Icons;
import com.zendeno.frontend.ui.detail.legend.Measurement;
import com.zendeno.frontend.ui.detail.legend.help.HelpBuilder;
import com.zendeno.frontend.ui.detail.legend.help.HelpEntry;
import com.zendeno.frontend.calltree2.AbstractCallTreeView;
import com.zendeno.frontend.filter.ThreadTreeInfo;

import java.util.Set;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Help and legend entries for call tree nodes, added on top of those from ThreadTreeInfo.
 */
public class CallTreeNodeHelp extends ThreadTreeInfo
{
  private static final String SELF_TIME_DESCRIPTION = "The self time measurement is the time that is taken by the node <b>excluding the time spent in nested nodes</b>. As with the \"Total time\" measurement, only the time in the <b>selected thread status</b> is measured.<p>For unprofiled classes, the self time includes calls into other unprofiled classes.";

  /**
   * Nothing is stored here; the view goes to the base class, and the methods below reach it only
   * through getView.
   */
  public CallTreeNodeHelp(AbstractCallTreeView view)
  {
    super(view);
  }

  /**
   * Both state messages are fixed text with no formatting, so they read the same for every view
   * and element type.
   */
  @Override
  protected String getEmptyMessage()
  {
    return "Expecting call tree information";
  }

  @Override
  protected String getUnavailableMessage()
  {
    return "Further call tree information is unavailable because the profiled JVM has terminated";
  }

  /**
   * Returns true for this view.
   */
  @Override
  protected boolean isCallTreeAvailable()
  {
    return true;
  }

  /**
   * The total time paragraph ends with totalTimeNote, which is not declared in this class, so that
   * text comes from the base and is appended after the <p> break.
   */
  @Override
  public void addRootHelpItems(HelpBuilder builder)
  {
    // The root help has exactly two entries, total time and self time.
    builder.add(HelpEntry.create(Measurement.TOTAL, "Total time in nested nodes", "The time spent in the node <b>for the selected thread status</b> and <b>including nested nodes</b>. If no self time bar is visible, then most of the time is spent in the nested nodes.<p>" + totalTimeNote));

    // This literal is the same text as SELF_TIME_DESCRIPTION and the "inh." entry in
    // fillDescription, so a wording change made here alone leaves the three descriptions out of
    // step.
    builder.add(HelpEntry.create(Measurement.SELF, "Self time", "The self time measurement is the time that is taken by the node <b>excluding the time spent in nested nodes</b>. As with the \"Total time\" measurement, only the time in the <b>selected thread status</b> is measured.<p>For unprofiled classes, the self time includes calls into other unprofiled classes."));
  }

  @Override
  public void addExtraHelpItems(HelpBuilder builder)
  {
    // Read once up front: the same value chooses the exceptional-run entries and later builds the
    // icon of the unprofiled-classes entry, so both always agree on the element type.
    ElementType elementType = getView().getElementType();
    // The three exceptional-run entries apply only when nodes are methods. Other element types get
    // the request tracking entries alone.
    if (elementType == ElementType.METHOD)
    {
      // SwingStyles.iconImageHtml embeds the merged-node icon inside the HTML, so the text shows
      // the same icon that the next entry is listed under.
      builder.add(HelpEntry.create(new IconSource(Icons.SEPARATE_EXCEPTIONAL), "Exceptional method run", "For methods that are configured as exceptional methods in the \"Filters\" section of the session settings dialog, the <b>slowest wall time invocations are recorded separately</b>. The maximum number of separately recorded calls and the used thread status for measuring times can be configured in the profiling settings.<p>All other calls are contained in the node for " + SwingStyles.iconImageHtml(Icons.MERGED) + "<b>merged</b> non-exceptional method runs."));

      builder.add(HelpEntry.create(new IconSource(Icons.MERGED), "Merged non-exceptional method runs", "For methods that are configured as exceptional methods in the \"Filters\" section of the session settings dialog, this node contains <b>all non-exceptional method runs</b> that are not part of the capped number of slowest wall time invocations.<p>A previously separate recording can be added to the merged node later on, if it is no longer part of the capped number of slowest invocations."));

      // Built from several concatenated pieces that embed both the merged and the separate icons,
      // pointing at the two entries just above, one of which this run ends up in.
      builder.add(HelpEntry.create(new IconSource(Icons.CURRENT_EXCEPTIONAL), "Current exceptional method run", "For methods that are configured as exceptional methods in the \"Filters\" section of the session settings dialog, this node contains a call that is currently in progress.<p>" + "At this point it has <b>not been decided yet</b> whether it will be added to the " + SwingStyles.iconImageHtml(Icons.MERGED) + "<b>merged</b> node, " + "or if it will be " + "retained as a " + SwingStyles.iconImageHtml(Icons.SEPARATE_EXCEPTIONAL) + "<b>separate</b> exceptional run."));
    }

    // The request tracking entries are added for every element type.
    builder.add(HelpEntry.create(Icons.CALL_SITE, "Call site in request tracking", "Here, request tracking has intercepted a call either <b>locally</b> from one thread to another or <b>remotely</b> from one JVM to another. One call site can lead to multiple execution sites.<p>Clicking on the hyperlink will take you to the " + SwingStyles.iconImageHtml(Icons.EXECUTION_SITE) + "execution site. For local tracking, the target thread will be selected, and you can use the back button in " + "the tool bar to go back to the call site. For remote tracking, the ZendeNo window with the other VM will " + "be activated."));

    // The site entries point at each other: this execution site text embeds the call site icon,
    // and the call site entry above embeds the execution site icon.
    builder.add(HelpEntry.create(new IconSource(Icons.EXECUTION_SITE), "Execution site in request tracking", "Request tracking has intercepted a call from somewhere else to this node either <b>locally</b> from one thread to another or <b>remotely</b> from one JVM to another. The <b>call tree is split</b> for each distinct call site/execution site pair, so you can analyze the invocation in isolation.<p>Clicking on the hyperlink will take you to the " + SwingStyles.iconImageHtml(Icons.CALL_SITE) + "call site. For local tracking, the target thread will be selected, and you can use the back button in the tool bar " + "to go back to the execution site. For remote tracking, the ZendeNo window with the other JVM will be activated."));

    // RequestTrackingType.THREAD_START is concatenated into the text, so its toString result is
    // what the reader sees before the word tracking.
    builder.add(HelpEntry.create(new IconSource(Icons.THREAD_START), "Thread start node in request tracking", "Request tracking has intercepted the starting of a new thread. These nodes follow the <tt>Thread.run()</tt> method node and can only be present if \"" + RequestTrackingType.THREAD_START + " tracking\" is enabled. The " + "<b>call tree is split</b> for each thread start by way of thread start nodes even for the \"All threads\"" + " thread selection.<p>" + "Clicking on the hyperlink will take you to the " + SwingStyles.iconImageHtml(Icons.CALL_SITE) + "call site. The target thread will be selected, and you can use the back button in the tool bar " + "to go back to the execution site."));

    // Embeds both site icons, describing a node that carries the roles of the call site and
    // execution site entries above at once.
    builder.add(HelpEntry.create(new IconSource(Icons.CALL_AND_EXECUTION_SITE), "Execution site and call site in request tracking", "This node is both a " + SwingStyles.iconImageHtml(Icons.CALL_SITE) + "call site as well as an " + SwingStyles.iconImageHtml(Icons.EXECUTION_SITE) + "execution site. It is invoked from another " + "thread or another JVM and then starts a request on a different thread or JVM."));

    // Base entries come after the request tracking ones and before the unprofiled-classes entry.
    super.addExtraHelpItems(builder);

    // Added last, and the only entry here given an explicit order of -10.
    builder.add(HelpEntry.create(new IconSource(elementType, false, false, true), "Direct calls to methods of unprofiled classes", "When sampling is used as the method call recording method, all calls that do not traverse at least one profiled method are summed in this node. The total time is shown, but the node does not participate in any percentage calculations and is always shown as the last node in the tree.<p>For instrumentation, this information is not available.").setOrder(-10));
  }

  @Override
  public void fillDescription(HelpBuilder builder)
  {
    // The base description goes in first, and the inherited self time entry follows it, reusing
    // the root's self time wording under the "inh." key.
    super.fillDescription(builder);
    // The "inh." key must match the prefix passed to addInheritedItems and
    // CallTreeNodeLabel.INHERITED_PREFIX, or the inherited items get no description.
    builder.add(HelpEntry.create("inh.", "Self time", "The self time measurement is the time that is taken by the node <b>excluding the time spent in nested nodes</b>. As with the \"Total time\" measurement, only the time in the <b>selected thread status</b> is measured.<p>For unprofiled classes, the self time includes calls into other unprofiled classes."));
  }

  /**
   * Each step adds into the caller's set and nothing is returned, so the caller owns the set and
   * sees everything the three steps add.
   */
  @Override
  public void collectItems(DefaultMutableTreeNode node, Set<Object> items)
  {
    // Fills one set with the base items first, then the inherited keys, then the view's nodes.
    // Duplicates collapse because the target is a Set.
    super.collectItems(node, items);
    addInheritedItems("inh.", items);
    // The node passed in is handed on unchanged, so the view decides which of its nodes join the
    // set.
    getView().collectNodes(node, items);
  }
}
