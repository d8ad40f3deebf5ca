/*
 * One CompositeIcon is installed as the leaf, open and closed icon and refilled on every
 * customizeStyledLabel call. Its contents therefore always belong to the last cell this renderer
 * styled, which is also what collectHelpIcons reads. The listMode flag and the show-ids listener
 * are read on each paint, so changing them takes effect on the next repaint. buildHelp,
 * buildKindHelp and collectHelpIcons describe the icons this renderer draws.
 */
package com.zendeno.frontend.heapwalker.references.tree.outgoing;

import com.welneria.framework.gui.CompositeIcon;
import com.welneria.framework.gui.StyledLabelUtil;
import com.jidesoft.tree.StyledTreeCellRenderer;
import com.zendeno.core.model.ClassObject;
import com.zendeno.core.model.HeapObject;
import com.zendeno.core.model.ReferenceInfo;
import com.zendeno.core.model.ReferenceKind;
import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.common.detail.tree.Icons;
import com.zendeno.frontend.ui.detail.legend.help.HelpBuilder;
import com.zendeno.frontend.ui.detail.legend.help.HelpEntry;
import com.zendeno.frontend.common.detail.tree.help.TooltipProvider;
import com.zendeno.frontend.heapwalker.HeapWalkerView;
import com.zendeno.frontend.views.heapwalker.panels.references.base.DefaultNodeRenderer;
import com.zendeno.frontend.views.heapwalker.references.tree.base.ViewHelp;

import java.awt.Component;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.util.List;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Renders the incoming reference tree. Cutoff nodes go to the summary renderer and instance nodes
 * to the instance renderer. GroupNode labels are built here with stacked icons. This class
 * also supplies the view's help.
 */
public class ObjectNodeRenderer extends StyledTreeCellRenderer implements TooltipProvider {
  /**
   * HTML-formatted help text, used here as the reference-cycle help entry.
   */
  public static final String CYCLE_TOOLTIP = "An ancestor node further up in the tree is the <b>same object as this one</b>. " +
          "This creates a reference cycle. By following the same path further down, you will reach an equivalent node again.<p>Reference cycles are better observed " +
          "in the \"Graph\" view of the heap walker.";

  private static final Icon defaultIcon = FrontendUi.loadImage("incoming_default_16.png");
  private static final Icon singlePathIcon = FrontendUi.loadImage("incoming_single_path_16.png");
  private static final Icon equivalentAncestorIcon = FrontendUi.loadImage("incoming_equivalent_ancestor_16.png");
  private static final Icon incomingListIcon = FrontendUi.loadImage("incoming_list_16.png");
  private static final Icon gcRootIcon = FrontendUi.loadImage("root_16.png");
  /**
   * Taken from the shared Icons class; buildHelp uses the same Icons field for the class reference
   * entry.
   */
  private static final Icon classReferenceIcon = Icons.classReference;

  private HeapWalkerView session;
  private SelectionListener showObjectIds;
  /**
   * Shared by all rows and node states; customizeStyledLabel clears and refills it for each cell
   * just before that cell paints.
   */
  private CompositeIcon iconList;
  private DefaultNodeRenderer summaryRenderer;
  private InstanceNodeRenderer objectRenderer;
  /**
   * When true, every GroupNode gets the list icon, whatever its expanded or selected state.
   */
  private boolean listMode = false;

  public ObjectNodeRenderer(HeapWalkerView session, SelectionListener showObjectIds) {
    this.session = session;
    this.showObjectIds = showObjectIds;

    iconList = new CompositeIcon();
    // Starts with the default icon so the composite is not empty before the first label is styled.
    iconList.getIcons().add(defaultIcon);

    summaryRenderer = new DefaultNodeRenderer();
    objectRenderer = new InstanceNodeRenderer(session, showObjectIds);

    setLeafIcon(iconList);
    setOpenIcon(iconList);
    setClosedIcon(iconList);

    addHierarchyListener(new HierarchyListener() {
      @Override
      public void hierarchyChanged(HierarchyEvent e) {
        // A Swing component has one parent, so adding summaryRenderer to the container this
        // renderer was just placed in moves it there.
        if ((e.getChangeFlags() & HierarchyEvent.PARENT_CHANGED) != 0) {
          // keep the summary renderer in the same container as this renderer
          e.getChangedParent().add(summaryRenderer);
        }
      }
    });
  }

  public void setListMode(boolean listMode) {
    this.listMode = listMode;
  }

  @Override
  public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
    // Cutoff nodes are checked first, then instance nodes, as in AbstractReferenceRenderer.
    if (value instanceof CutoffNodeBase) {
      // Delegated rows return their own component, so this renderer's label and composite icon
      // stay untouched for them.
      return summaryRenderer.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
    } else if (value instanceof InstanceNode) {
      return objectRenderer.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
    }

    // The superclass call leads to customizeStyledLabel below for every other node.
    return super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
  }

  @Override
  protected void customizeStyledLabel(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
    List icons = iconList.getIcons();
    // The list is shared across rows, so without clearing, icons from earlier rows would pile up.
    icons.clear();

    if (value instanceof GroupNode) {
      GroupNode node = (GroupNode)value;

      // Icon precedence is list mode, then expanded, then selected, then default. Example: outside
      // list mode, a node that is both expanded and selected gets the equivalent-ancestor icon,
      // because isExpanded is checked first.
      if (listMode)
        icons.add(incomingListIcon);
      else if (node.isExpanded())
        icons.add(equivalentAncestorIcon);
      else if (node.isSelected())
        icons.add(singlePathIcon);
      else
        icons.add(defaultIcon);

      ReferenceInfo reference = node.getReference();
      HeapObject object = reference.getObject();

      StringBuilder sb = new StringBuilder();
      sb.append(node.getInfo().getDescription());

      // A second icon is stacked for GC roots, or otherwise for references whose object is a
      // ClassObject. A GC root whose object is a class object gets only the root icon.
      if (reference.isGcRoot())
        icons.add(gcRootIcon);
      else if (object instanceof ClassObject)
        icons.add(classReferenceIcon);

      // Ids are skipped for GC roots and null objects, just as GroupNode.buildInfo describes only
      // non-root references that have an object.
      if (object != null && !reference.isGcRoot() && showObjectIds.isShowObjectIds()) {
        sb.append(" {");
        sb.append(session.formatObjectId(object, false));
        sb.append(":f:(128,128,128)}");
      }

      // The bracketed name is added for any non-null object, GC roots included, and is escaped so
      // its text is not parsed as markup.
      if (object != null) {
        String extraInfo = session.getObjectName(object);
        if (extraInfo != null) {
          sb.append(" [");
          sb.append(StyledLabelUtil.escape(extraInfo));
          sb.append("]");
        }
      }

      clearStyleRanges();
      StyledLabelUtil.applyStyledText(this, sb.toString(), node);
    } else {
      // The icon list was already cleared above, so non-GroupNode values render with an empty
      // composite icon.
      super.customizeStyledLabel(tree, value, selected, expanded, leaf, row, hasFocus);
    }
  }

  @Override
  public void buildHelp(HelpBuilder builder) {
    ViewHelp.addIntro(builder, "When you expand the node, you can follow <b>incoming reference chains</b> towards this object.");

    builder.add(HelpEntry.create(defaultIcon, "Incoming reference", "A node with this icon has a reference to the parent node."));
    builder.add(HelpEntry.create(equivalentAncestorIcon, "Reference cycle", CYCLE_TOOLTIP));
    builder.add(HelpEntry.create(singlePathIcon, "Incoming reference in path to GC root", "When you use the \"Show path to GC root\" action in the " +
            "incoming reference view, one or more paths to a GC root will be found and expanded. The nodes that are expanded by " +
            "that operation are shown with this icon.<p>No other references on the same level are shown. To show the " +
            "other references, right-click this node and choose \"Show all incoming references\" from the context menu."));
    builder.add(HelpEntry.create(Icons.classReference, "Class reference", "If a reference comes from a class object, " +
            "such as from a static field or from the constant pool of a class, this icon is shown next to the incoming reference " +
            "icon.<p>Unless you have disposable class loaders, this is usually the end point that is of interest to you " +
            "when analyzing chains of incoming references."));
    builder.add(HelpEntry.create(gcRootIcon, "GC root", "An element that the garbage collector uses as a root for its " +
            "mark and sweep technique.<p>Starting from the GC roots, the garbage collector follows references to check " +
            "which objects are strongly referenced by those roots. All other objects are eligible for garbage collection."));
  }

  @Override
  public void buildExtraHelp(HelpBuilder builder) {
  }

  @Override
  public void buildSummaryHelp(HelpBuilder builder) {
  }

  @Override
  public void buildKindHelp(HelpBuilder builder) {
    // One entry for each reference kind that has an icon; kinds without an icon are skipped.
    ReferenceKind[] kinds = ReferenceKind.values();
    for (int i = 0; i < kinds.length; i++) {
      ReferenceKind kind = kinds[i];
      if (kind.getIcon() != null)
        builder.add(HelpEntry.create(kind.getIcon(), kind.getTitle(), kind.getDescription()));
    }
  }

  @Override
  public void collectHelpIcons(DefaultMutableTreeNode node, Set<Object> set) {
    // Adds whatever icons the composite holds from the most recent customizeStyledLabel call.
    set.addAll(iconList.getIcons());

    String text = getText();
    ReferenceKind[] kinds = ReferenceKind.values();
    for (int i = 0; i < kinds.length; i++) {
      ReferenceKind kind = kinds[i];
      Icon kindIcon = kind.getIcon();
      // Kind icons are found by text: if the current label text contains a kind's toString, that
      // kind's icon is added.
      if (kindIcon != null && text.contains(kind.toString()))
        set.add(kindIcon);
    }
  }
}
