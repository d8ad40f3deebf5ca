/*
 * Draws one probe row: the probe name, an optional grey bracketed suffix for the options that
 * apply, and the probe's icon. A disabled probe is drawn in the disabled style. An option counts
 * only when it is set and the probe type supports it.
 */
package com.zendeno.frontend.probes;

import com.welneria.framework.gui.SwingStyles;
import com.jidesoft.grid.StyledTableCellRenderer;
import com.jidesoft.swing.StyledLabelBuilder;
import com.zendeno.frontend.views.probe.ProbeIcons;
import com.zendeno.session.ProbeData;
import com.zendeno.session.probe.ProbeSetting;

import javax.swing.JTable;

/**
 * The renderer for the probe list.
 */

public class ProbeTableCellRenderer extends StyledTableCellRenderer {

    public static final int ICON_TEXT_GAP = 8;
    public static final int ROW_HEIGHT = 24;

    public ProbeTableCellRenderer() {
        setIconTextGap(ICON_TEXT_GAP);
    }

    @Override
    protected void customizeStyledLabel(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        ProbeSetting setting = (ProbeSetting) value;
        // A null value clears every style, text and icon, so nothing from the previously drawn
        // cell shows through.
        if (setting == null) {
            clearStyleRanges();
            setText("");
            setIcon(null);
            return;
        }
        ProbeData probeData = ProbeData.forId(setting.getId());
        setEnabled(setting.isEnabled());

        StyledLabelBuilder builder = new StyledLabelBuilder();
        builder.add(probeData.toString());

        // Example: with both options in effect the row reads "name [record events, annotate into
        // call tree view]". If only annotating applies, the suffix is " [annotate into call tree
        // view]" with no comma.
        boolean recording = setting.isRecordEvents() && !probeData.hasNoSingleEvents();
        boolean annotating = setting.isAnnotate() && probeData.supportsAnnotation();
        if (recording || annotating) {
            boolean first = true;
            StringBuilder sb = new StringBuilder();
            sb.append(" [");
            if (recording) {
                first = appendSeparator(sb, first);
                sb.append("record events");
            }
            if (annotating) {
                // The return value is not used here, because annotation is the last option.
                appendSeparator(sb, first);
                sb.append("annotate into call tree view");
            }
            sb.append("]");
            builder.add(sb.toString(), SwingStyles.GRAY_128);
        }

        // The renderer is reused for every cell, so the previous row's style ranges are cleared
        // before the new label is applied.
        clearStyleRanges();
        builder.configure(this);
        setIcon(ProbeIcons.getIcon(probeData));
    }

    private boolean appendSeparator(StringBuilder sb, boolean first) {
        // A comma goes before every option except the first, and the method always returns false
        // so that later calls add one.
        if (!first) {
            sb.append(", ");
        }
        return false;
    }
}
