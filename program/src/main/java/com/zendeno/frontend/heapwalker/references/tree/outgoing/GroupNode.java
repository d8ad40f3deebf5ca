/*
 * Tree node for one incoming reference, built from a heap object and the ReferenceInfo that leads
 * to it. Its label comes from buildInfo, whose result ReferenceNode.getInfo caches. refresh
 * rebuilds that label and then tells the tree model the node changed. A non-root reference that
 * has an object is labelled by the object itself, while GC roots and object-less references are
 * labelled by the reference's formatter. Java frame references in HPROF sessions also get help
 * hyperlinks in the label and a tooltip listing the frame's stack.
 */
package com.zendeno.frontend.heapwalker.references.tree.outgoing;

import com.welneria.framework.gui.StyledLabelUtil;
import com.welneria.framework.gui.hyperlink.HyperlinkPart;
import com.welneria.framework.gui.hyperlink.HyperlinkNode;
import com.zendeno.core.model.ClassDescriptor;
import com.zendeno.core.model.DisplayInfo;
import com.zendeno.core.model.HeapObject;
import com.zendeno.core.model.ReferenceFormatter;
import com.zendeno.core.model.ReferenceInfo;
import com.zendeno.core.model.ReferenceKind;
import com.zendeno.core.session.FileFormat;
import com.zendeno.frontend.FrontendWindow;
import com.zendeno.frontend.MainPanel;
import com.zendeno.frontend.common.detail.HelpLinkHandler;
import com.zendeno.frontend.common.detail.tree.tooltip.CellInfoProvider;
import com.zendeno.frontend.views.common.StackFrameLoader;
import com.zendeno.frontend.objectset.ObjectSetPanel;
import com.zendeno.frontend.heapwalker.views.HeapWalkerTreeContext;

import java.util.List;

import javax.swing.tree.TreePath;

public class GroupNode extends ReferenceNode implements HyperlinkNode, CellInfoProvider {
  /**
   * Hyperlink parts taken from the label description; null until buildInfo runs for a Java frame
   * in an HPROF session. On each rebuild the previous list is passed back into
   * createHyperlinkParts.
   */
  private List<HyperlinkPart> helpItems;

  public GroupNode(HeapObject object, ReferenceInfo reference, HeapWalkerTreeContext context) {
    super(object, reference, context);
    // The placeholder is added here, not in ObjectNode's constructor, because allowsPlaceholder
    // returns false. While that constructor runs the reference field is still unset, and
    // needsPlaceholder reads getReference, so it can only run after super returns.
    addPlaceholderIfNeeded(object);
  }

  protected HeapWalkerTreeContext getTreeContext() {
    return (HeapWalkerTreeContext)super.getContext();
  }

  @Override
  public List<HyperlinkPart> getHyperlinks() {
    return helpItems;
  }

  @Override
  public void refresh() {
    resetInfo();
    // Resetting first rebuilds the cached info, so nodeChanged makes the tree re-measure and
    // repaint the row with the new label.
    getTreeView().getTreeModel().nodeChanged(this);
  }

  @Override
  protected DisplayInfo buildInfo() {
    ReferenceInfo reference = getReference();
    HeapObject object = getObject();
    FrontendWindow frontend = getTreeContext().getWalkerView().getFrontend();
    MainPanel mainPanel = frontend.getMainPanel();

    ReferenceFormatter formatter = reference.getFormatter();
    // A non-root reference with a loaded object is described by the object, and the session's
    // show-object-ids setting decides whether ids appear in that description.
    if (!reference.isGcRoot() && object != null)
      return object.displayFor(formatter, frontend.getSessionConfig().getReferenceViewSettings().isShowObjectIds());

    // GC roots and references without an object are formatted from the main panel's snapshot data,
    // object map and object index.
    DisplayInfo displayInfo = formatter.formatLabel(mainPanel.getSnapshotData(), mainPanel.getObjectMap(), mainPanel.getObjectIndex());
    if (isJavaFrameWithHprof()) {
      StringBuilder b = new StringBuilder(displayInfo.getDescription());
      // The description is handed to createHyperlinkParts in a builder, and the builder's
      // resulting text replaces the description while the name is kept.
      helpItems = StyledLabelUtil.createHyperlinkParts(b, helpItems, new HelpLinkHandler());
      displayInfo = new DisplayInfo(displayInfo.getName(), b.toString());
    }

    return displayInfo;
  }

  private boolean isJavaFrameWithHprof() {
    return getReference().getKind() == ReferenceKind.JAVA_FRAME && isHprofSession();
  }

  private boolean isHprofSession() {
    return getTreeView().getFrontend().getSessionController().getSessionKind() == FileFormat.HPROF;
  }

  @Override
  protected boolean allowsPlaceholder() {
    return false;
  }

  @Override
  protected boolean needsPlaceholder(HeapObject object) {
    // GC root references get no placeholder. Any other reference gets one, provided its object is
    // non-null, which addPlaceholderIfNeeded checks.
    return !getReference().isGcRoot();
  }

  @Override
  public ClassDescriptor getTarget() {
    ReferenceInfo reference = getReference();
    // The target class is resolved from the reference's own object with the reference's formatter,
    // not from this node's object.
    return reference.getObject().resolveClass(reference.getFormatter());
  }

  @Override
  public String getDetailKey() {
    return "incoming";
  }

  @Override
  protected ObjectSetPanel getContext() {
    return getTreeContext();
  }

  private ReferenceTreeView getTreeView() {
    return (ReferenceTreeView)getTreeContext().getTreeView();
  }

  @Override
  public String getTooltip(TreePath path) {
    // Only Java frame references in HPROF sessions get a tooltip; null means no tooltip.
    return isJavaFrameWithHprof() ? buildFrameDescription() : null;
  }

  @Override
  public TextStyle getTooltipStyle(TreePath path) {
    return TextStyle.PLAIN_NO_WRAP;
  }

  private String buildFrameDescription() {
    ReferenceInfo reference = getReference();
    int depth = reference.getDepth();
    Long threadId = reference.getThreadId();
    // There is no tooltip without a thread id, or when the stack traces hold no frames for that
    // thread and depth.
    if (threadId == null)
      return null;

    List frames = getTreeView().getStackTraces().getFrames(threadId.longValue(), depth);
    if (frames == null)
      return null;
    else {
      StringBuilder b = new StringBuilder();
      b.append(reference.getKind());

      MainPanel mainPanel = getTreeView().getFrontend().getMainPanel();
      // A thread id of 0 leaves out the " of <thread>" part. The same "\n    at " separator is
      // then passed to formatFrames, so each frame sits on its own indented "at" line under the
      // kind text.
      if (threadId.longValue() != 0)
        b.append(" of ").append(ReferenceFormatter.formatObjectId(threadId, mainPanel.getObjectIndex()));
      b.append("\n    at ");

      b.append(StackFrameLoader.formatFrames(mainPanel, frames, "\n    at ", false));
      return b.toString();
    }
  }
}
