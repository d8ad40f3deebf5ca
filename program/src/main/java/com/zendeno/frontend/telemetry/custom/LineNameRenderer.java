/*
 * Renders a telemetry line cell as its name followed by its description in gray brackets, in the
 * form name [description].
 */
package com.zendeno.frontend.telemetry.custom;

import com.welneria.framework.gui.SwingStyles;
import com.welneria.framework.gui.renderer.BaseStyledTableCellRenderer;
import com.jidesoft.swing.StyledLabelBuilder;
import com.zendeno.session.telemetry.TelemetryLine;

import javax.swing.JTable;

public class LineNameRenderer extends BaseStyledTableCellRenderer {

    public LineNameRenderer() {
    }

    @Override
    protected void customizeStyledLabel(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        StyledLabelBuilder builder = new StyledLabelBuilder();
        // Any other value, including null, adds nothing to the builder.
        if (value instanceof TelemetryLine) {
            TelemetryLine line = (TelemetryLine) value;
            builder.add(line.getName());
            builder.add(" [" + line.getDescription() + "]", SwingStyles.GRAY_128);
        }
        // Style ranges from an earlier cell are cleared, because one renderer instance draws many
        // cells.
        clearStyleRanges();
        builder.configure(this);
    }
}
