/*
 * Renders a table cell's Integer count as right-aligned styled text. A zero count shows as a gray
 * "n/a". Any other count shows the text that the given ObjectSetPanel's appendTime writes for it.
 */
package com.zendeno.frontend.heapwalker.references.tree.outgoing;

import com.welneria.framework.gui.renderer.BaseStyledTableCellRenderer;
import com.jidesoft.swing.StyledLabelBuilder;
import com.zendeno.frontend.objectset.ObjectSetPanel;

import javax.swing.JTable;
import javax.swing.SwingConstants;

public class CountCellRenderer extends BaseStyledTableCellRenderer {
  private ObjectSetPanel formatter;

  public CountCellRenderer(ObjectSetPanel formatter) {
    this.formatter = formatter;
    setHorizontalAlignment(SwingConstants.RIGHT);
  }

  @Override
  protected void customizeStyledLabel(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
    // A null cell value gives empty text. Any non-null value must be an Integer, or the cast
    // throws ClassCastException.
    StyledLabelBuilder.setStyledText(this, value != null ? formatCount(((Integer)value).intValue()) : "");
  }

  private String formatCount(int count) {
    if (count == 0) {
      return "{n/a:f:(128,128,128)}";
    } else {
      StringBuilder sb = new StringBuilder();
      formatter.appendTime(count, sb);
      return sb.toString();
    }
  }
}
