/*
 * Renders a ReferenceNodeRenderer node as "name = value", with the field name bold. A gray
 * declared-by note is added when the field's declaring class is not the object's class. The same
 * empty icon is used in every state.
 */
package com.zendeno.frontend.heapwalker.references.tree.outgoing;

import com.welneria.framework.gui.EmptyIcon;
import com.welneria.framework.gui.renderer.BaseStyledTreeCellRenderer;
import com.jidesoft.swing.StyledLabelBuilder;
import com.zendeno.core.model.FieldInfo;
import com.zendeno.frontend.heapwalker.HeapWalkerView;

import java.awt.Color;
import java.awt.Font;

import javax.swing.Icon;
import javax.swing.JTree;

public class ThreadNodeRenderer extends BaseStyledTreeCellRenderer {
  /**
   * Set as the open, closed and leaf icon, so no folder or leaf icons appear.
   */
  private static final Icon blankIcon = new EmptyIcon(0, 16);
  private static final Color grayColor = new Color(128, 128, 128);

  private HeapWalkerView session;

  public ThreadNodeRenderer(HeapWalkerView session) {
    this.session = session;
    setOpenIcon(blankIcon);
    setClosedIcon(blankIcon);
    setLeafIcon(blankIcon);
  }

  @Override
  protected void customizeStyledLabel(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
    clearStyleRanges();

    // value must be a ReferenceNodeRenderer, or the cast throws ClassCastException.
    ReferenceNodeRenderer refNode = (ReferenceNodeRenderer)value;
    FieldInfo field = refNode.getField();

    StyledLabelBuilder sb = new StyledLabelBuilder();
    sb.add(field.getName(), Font.BOLD);

    if (showDeclaredBy()) {
      // Class descriptors are compared by identity, and the note shows only when they differ.
      // Example: "count (declared by Base) = 3".
      if (refNode.getObject().getClassDescriptor() != field.getDeclaringClass())
        sb.add(" (declared by " + field.getDeclaringClass().getName() + ")", grayColor);
    }

    sb.add(" = ");
    Object val = refNode.getValue();
    if (val != null) {
      sb.add(val.toString());
    } else {
      // A null value shows as "[unrecorded]" rather than "null".
      sb.add("[unrecorded]");
    }

    // configure applies the built text and styles to this label.
    sb.configure(this);
  }

  private boolean showDeclaredBy() {
    // The declared-by note reads the show-object-ids setting, so it appears only when ids are
    // shown.
    return session.getFrontend().getSessionConfig().getReferenceViewSettings().isShowObjectIds();
  }
}
