package com.zendeno.session.settings;

import com.zendeno.config.views.ChartViewConfig;

import org.jdom2.Element;

/**
 * The distribution graph of the method statistics: a chart that is shown when enabled, with linear or
 * logarithmic invocation counts.
 */
public class MethodDistributionSettings extends ChartViewConfig {
    private boolean logarithmic = false;
    /**
     * The graph is off by default. logarithmic is stored separately, so it keeps its value while
     * the graph is off.
     */
    private boolean enabled = false;

    public MethodDistributionSettings() {
        super("methodDistribution");
    }

    public boolean isLogarithmic() {
        return logarithmic;
    }

    public void setLogarithmic(boolean logarithmic) {
        this.logarithmic = logarithmic;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public void save(Element element) {
        // The chart settings are written by super.save into the same element.
        super.save(element);
        writeBoolean(element, "logarithmic", logarithmic);
        writeBoolean(element, "enabled", enabled);
    }

    @Override
    public void load(Element element) {
        super.load(element);
        logarithmic = readBoolean(element, "logarithmic", logarithmic);
        enabled = readBoolean(element, "enabled", enabled);
    }
}
