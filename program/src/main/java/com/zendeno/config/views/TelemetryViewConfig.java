package com.zendeno.config.views;

import com.zendeno.config.views.options.GraphType;

import org.jdom2.Element;

/**
 * A telemetry chart: a chart with the graph type it prefers.
 */
public class TelemetryViewConfig extends ChartViewConfig {
    /**
     * Line is the graph type until one is set or loaded.
     */
    private GraphType graphType = GraphType.LINE;

    public TelemetryViewConfig(String name) {
        super(name);
    }

    public GraphType getGraphType() {
        return graphType;
    }

    public void setGraphType(GraphType graphType) {
        this.graphType = graphType;
    }

    @Override
    public void save(Element element) {
        // The superclass chain writes time settings and grid lines before the graph type.
        super.save(element);
        writeEnum(element, "graphType", graphType);
    }

    @Override
    public void load(Element element) {
        super.load(element);
        graphType = readEnum(element, "graphType", graphType);
    }
}
