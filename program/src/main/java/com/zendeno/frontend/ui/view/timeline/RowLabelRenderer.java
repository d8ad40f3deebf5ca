package com.zendeno.frontend.ui.view.timeline;

import com.jidesoft.swing.StyledLabel;
import com.welneria.framework.gui.StyledLabelUtil;
import com.zendeno.core.data.DataRow;

import java.awt.Dimension;
import java.awt.Graphics2D;

/**
 * Paints the label of a timeline row, its title in styled text, left in the label area and
 * centred in the row.
 */
public class RowLabelRenderer implements RowRenderer {

    private final TimelineTable<?> table;
    private final StyledLabel label = new StyledLabel();

    public RowLabelRenderer(TimelineTable<?> table) {
        this.table = table;
        // Not opaque, so the row's background stays visible under the text.
        label.setOpaque(false);
    }

    protected TimelineTable getTable() {
        return table;
    }

    @Override
    public void paint(DataRow row, Graphics2D g, int startX, int startY) {
        paintText(row, g, startX, startY);
    }

    protected void paintText(DataRow row, Graphics2D g, int startX, int startY) {
        // This also sets the shared label's text, so it must come right before the label is
        // painted.
        Dimension size = getLabelSize(row);
        // Centred: a row 32 high and a label 16 high put the label 8 below the row top.
        int y = startY + (getTable().getRowHeight(row) - size.height) / 2;
        label.setSize(size);
        Graphics2D labelGraphics = (Graphics2D) g.create(startX + getPadding(), y, size.width, size.height);
        try {
            label.paint(labelGraphics);
        } finally {
            labelGraphics.dispose();
        }
    }

    /**
     * The space left and right of the label.
     */
    public int getPadding() {
        return 4;
    }

    @Override
    public Dimension getPreferredSize(DataRow row) {
        Dimension size = getLabelSize(row);
        // Padding on both sides: a label 60 wide needs 68.
        return new Dimension(size.width + 2 * getPadding(), size.height);
    }

    /**
     * Width that a subclass paints beside the label.
     */
    protected int getExtraWidth(DataRow row) {
        return 0;
    }

    /**
     * The label as styled text.
     */
    protected String getText(DataRow row) {
        return StyledLabelUtil.escape(row.getTitle());
    }

    public Dimension getLabelSize(DataRow row) {
        // It changes the one shared label. Painting uses the text set here last.
        StyledLabelUtil.setStyledText(label, getText(row), row);
        return label.getPreferredSize();
    }

    /**
     * Where the label starts in the row.
     */
    public int getLabelX() {
        return getTable().getLabelGap() + getPadding();
    }
}
