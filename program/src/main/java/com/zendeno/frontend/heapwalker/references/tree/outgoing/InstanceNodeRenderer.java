/*
 * Renders an ObjectNode as an object icon plus a styled label. The label holds two leading spaces
 * and the object's label, then optionally the object id in gray braces and the object's name in
 * brackets.
 */
package com.zendeno.frontend.heapwalker.references.tree.outgoing;

import com.welneria.framework.gui.StyledLabelUtil;
import com.jidesoft.swing.StyledLabelBuilder;
import com.jidesoft.tree.StyledTreeCellRenderer;
import com.zendeno.core.model.HeapObject;
import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.heapwalker.HeapWalkerView;

import javax.swing.Icon;
import javax.swing.JTree;

public class InstanceNodeRenderer extends StyledTreeCellRenderer {
  private static final Icon objectIcon = FrontendUi.loadImage("object_16.png");

  private HeapWalkerView session;
  private SelectionListener showIds;

  public InstanceNodeRenderer(HeapWalkerView session, SelectionListener showIds) {
    this.session = session;
    this.showIds = showIds;
  }

  @Override
  protected void customizeStyledLabel(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
    // One renderer instance paints every row, so style ranges left from the previous cell are
    // cleared first.
    clearStyleRanges();

    // value must be an ObjectNode, or the cast throws ClassCastException.
    ObjectNode node = (ObjectNode)value;
    HeapObject object = node.getObject();

    StringBuilder sb = new StringBuilder();
    sb.append("  ");
    sb.append(object.getLabel(true));

    if (showIds.isShowObjectIds()) {
      sb.append(" {");
      // With ids shown, the label gets " {<id>:f:(128,128,128)}", which StyledLabelBuilder shows
      // as the id in gray.
      sb.append(session.formatObjectId(object, false));
      sb.append(":f:(128,128,128)}");
    }

    String extraInfo = session.getObjectName(object);
    if (extraInfo != null) {
      sb.append(" [");
      // The name is escaped so that braces or other markup characters in it are shown literally
      // rather than parsed as styles.
      sb.append(StyledLabelUtil.escape(extraInfo));
      sb.append("]");
    }

    StyledLabelBuilder.setStyledText(this, sb.toString());
    setIcon(objectIcon);
  }
}
