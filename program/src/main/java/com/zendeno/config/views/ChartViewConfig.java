package com.zendeno.config.views;

import com.zendeno.config.views.options.GridLines;
import com.zendeno.model.view.TimeSettings;

import org.jdom2.Element;

/**
 * A chart view: the time axis and the grid lines of the vertical axis.
 */
public class ChartViewConfig extends TimeSettings {
    /**
     * Grid lines start at major ticks and are saved by the key of GridLines.
     */
    private GridLines gridLines = GridLines.MAJOR;

    public ChartViewConfig(String name) {
        super(name);
    }

    public GridLines getGridLines() {
        return gridLines;
    }

    public void setGridLines(GridLines gridLines) {
        this.gridLines = gridLines;
    }

    @Override
    public void save(Element element) {
        // The time settings of the superclass are written first into the same element.
        super.save(element);
        writeEnum(element, "gridLines", gridLines);
    }

    @Override
    public void load(Element element) {
        super.load(element);
        gridLines = readEnum(element, "gridLines", gridLines);
    }
}
