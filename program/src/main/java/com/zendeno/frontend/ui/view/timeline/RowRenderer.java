package com.zendeno.frontend.ui.view.timeline;

import com.zendeno.core.data.DataRow;

import java.awt.Dimension;
import java.awt.Graphics2D;

/**
 * Paints the part of a timeline row that stands beside its data, such as its label.
 */
public interface RowRenderer {

    void paint(DataRow row, Graphics2D g, int startX, int startY);

    /**
     * Its width sets the width of the label area in the table's layout.
     */
    Dimension getPreferredSize(DataRow row);
}
