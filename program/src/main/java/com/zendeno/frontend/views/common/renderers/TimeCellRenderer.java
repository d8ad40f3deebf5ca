package com.zendeno.frontend.views.common.renderers;

import com.welneria.framework.gui.quicksearch.SearchCellRenderer;
import com.welneria.framework.gui.renderers.StyledCellRenderer;
import com.zendeno.frontend.detail.TimeFormat;
import com.zendeno.frontend.table.ColumnDefinition;
import com.zendeno.frontend.table.ColumnProvider;
import com.zendeno.frontend.ui.detail.metric.MetricType;
import com.zendeno.session.settings.types.Alignment;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.SwingConstants;

/**
 * Renders a time, size or count: the value in its unit, optionally its percentage of the column's
 * total and a bar of that share behind the text.
 */
@SuppressWarnings("serial")
public class TimeCellRenderer extends SearchCellRenderer implements StyledCellRenderer {
    /** The bar that stands for a hot spot's allocated size in legends. */
    public static final Icon HOT_SPOT_SIZE_BAR = barIcon(new Color(0x7A, 0x9E, 0xD8));

    /**
     * Fill behind the text, drawn where the bar is visible.
     */
    private static final Color BAR = new Color(0xC8, 0xD8, 0xF0);

    /** What the renderer draws: a value and, for a share, the total it is part of. */
    public static class Value {
        private long value;
        /**
         * -1 means no total, so no percentage and no bar.
         */
        private long total = -1;

        public long getValue() {
            return value;
        }

        public void setValue(long value) {
            this.value = value;
        }

        public long getTotal() {
            return total;
        }

        public void setTotal(long total) {
            this.total = total;
        }

        /** The share of the total in percent, -1 without a total. */
        public double getPercentage() {
            // For example, 45 of 200 gives 22.5. A total of 0 or less gives -1.
            return total > 0 ? value * 100.0 / total : -1;
        }
    }

    private final ColumnProvider column;
    private final MetricType type;
    private final Value valueHolder = new Value();
    private Alignment valueAlignment = Alignment.AUTOMATIC;
    private boolean barVisible;
    private boolean percentageVisible;
    private boolean showUnit = true;
    private boolean showIcon = true;
    /**
     * Set by each getTableCellRendererComponent and read when painting. The component is reused
     * for every cell, so it must be reset for each cell.
     */
    private double share = -1;

    public TimeCellRenderer(MetricType type) {
        this(null, type);
    }

    public TimeCellRenderer(ColumnProvider column, MetricType type) {
        this.column = column;
        this.type = type;
        // Values are right-aligned in left-to-right tables.
        setHorizontalAlignment(SwingConstants.TRAILING);
    }

    private static Icon barIcon(Color color) {
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
        Graphics g = image.getGraphics();
        g.setColor(color);
        // Draws a 6-pixel strip across the middle of a 16x16 image.
        g.fillRect(0, 5, 16, 6);
        g.dispose();
        return new ImageIcon(image);
    }

    public Value getValueHolder() {
        return valueHolder;
    }

    public void setValueAlignment(Alignment alignment) {
        this.valueAlignment = alignment;
    }

    public void setBarVisible(boolean barVisible) {
        this.barVisible = barVisible;
    }

    public void setPercentageVisible(boolean percentageVisible) {
        this.percentageVisible = percentageVisible;
    }

    public void setShowUnit(boolean showUnit) {
        this.showUnit = showUnit;
    }

    public void setShowIcon(boolean showIcon) {
        this.showIcon = showIcon;
    }

    /** The text of a value: its number in its unit, "45 %" of a total where percentages are shown. */
    public String format(long value, long total) {
        StringBuilder sb = new StringBuilder();
        TimeFormat.format(sb, value, type, valueAlignment);
        String text = sb.toString();
        if (!showUnit) {
            // Removes the unit after the last blank, so "12 ms" becomes "12". Text with no blank,
            // or only a leading one, is kept as is.
            int blank = text.lastIndexOf(' ');
            text = blank > 0 ? text.substring(0, blank) : text;
        }
        if (percentageVisible && total > 0) {
            // One decimal. For example, 45 of 200 gives "45 ms (22.5 %)".
            text += String.format(" (%.1f %%)", value * 100.0 / total);
        }
        return text;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
                                                   int row, int column) {
        long amount;
        long total = -1;
        if (value instanceof Value) {
            amount = ((Value) value).getValue();
            total = ((Value) value).getTotal();
        } else if (value instanceof Number) {
            amount = ((Number) value).longValue();
            // A plain number takes its total from the column definition, where it has a numeric
            // one.
            if (this.column instanceof ColumnDefinition && ((ColumnDefinition<?>) this.column).getTotalValue() instanceof Number) {
                total = ((Number) ((ColumnDefinition<?>) this.column).getTotalValue()).longValue();
            }
        } else {
            // Cleared so a bar from the previous cell is not painted behind this text. Null shows
            // as empty.
            share = -1;
            return super.getTableCellRendererComponent(table, value == null ? "" : value, isSelected, hasFocus, row, column);
        }
        // Capped at 1, so the bar never runs past the cell. For example, 30 of 120 gives 0.25.
        share = total > 0 ? Math.min(1.0, amount / (double) total) : -1;
        super.getTableCellRendererComponent(table, format(amount, total), isSelected, hasFocus, row, column);
        // The icon is cleared after super, which may have set one.
        setIcon(null);
        return this;
    }

    @Override
    protected void paintComponent(Graphics g) {
        if (barVisible && share > 0) {
            g.setColor(BAR);
            // The bar is inset 1 pixel at the sides and 2 at the top and bottom. Its width is
            // share times the inner width.
            g.fillRect(1, 2, (int) ((getWidth() - 2) * share), getHeight() - 4);
            // Not opaque, so super does not fill the background over the bar.
            setOpaque(false);
        } else {
            setOpaque(true);
        }
        super.paintComponent(g);
    }
}
