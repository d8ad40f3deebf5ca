package com.zendeno.session.settings;

import com.zendeno.config.views.ChartViewConfig;
import com.zendeno.session.settings.types.SnapshotSymbol;

import org.jdom2.Element;

/**
 * A telemetry comparison: a chart with the symbol that marks the compared snapshots.
 */
public class TelemetryOptions extends ChartViewConfig {
    private SnapshotSymbol snapshotSymbol = SnapshotSymbol.LINE;

    public TelemetryOptions(String name) {
        super(name);
    }

    public SnapshotSymbol getSnapshotSymbol() {
        return snapshotSymbol;
    }

    public void setSnapshotSymbol(SnapshotSymbol snapshotSymbol) {
        this.snapshotSymbol = snapshotSymbol;
    }

    @Override
    public void save(Element element) {
        super.save(element);
        writeEnum(element, "snapshotSymbol", snapshotSymbol);
    }

    @Override
    public void load(Element element) {
        super.load(element);
        snapshotSymbol = readEnum(element, "snapshotSymbol", snapshotSymbol);
    }
}
