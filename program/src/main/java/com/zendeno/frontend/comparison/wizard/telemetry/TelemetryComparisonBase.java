package com.zendeno.frontend.comparison.wizard.telemetry;

import com.zendeno.core.viewstate.telemetry.ComparisonKind;
import com.zendeno.frontend.comparison.wizard.ComparisonPageList;
import com.zendeno.frontend.comparison.wizard.common.ComparisonPageBase;

/**
 * A comparison of the telemetries of one kind between snapshots; its title and id come from the
 * kind (the id in camel case, e.g. "ProbeTelemetry").
 */
public abstract class TelemetryComparisonBase extends ComparisonPageBase {
    private final ComparisonKind kind;

    protected TelemetryComparisonBase(ComparisonPageList group, ComparisonKind kind) {
        super(group);
        this.kind = kind;
    }

    public ComparisonKind getKind() {
        return kind;
    }

    @Override
    public String getTitle() {
        // Uses the kind's toString, not its constant name.
        return kind + " comparison";
    }

    @Override
    public String getId() {
        StringBuilder id = new StringBuilder();
        // For example, PROBE_TELEMETRY splits into PROBE and TELEMETRY, which give "Probe" +
        // "Telemetry" = "ProbeTelemetry". The first letter of each word is kept as it is. The name
        // must have no leading or doubled underscores, since an empty word would make charAt(0)
        // throw.
        for (String word : kind.name().split("_")) {
            id.append(word.charAt(0)).append(word.substring(1).toLowerCase());
        }
        return id.toString();
    }

    @Override
    protected abstract TelemetryOptionsPage createOptionsPage();
}
