package com.zendeno.frontend.comparison.wizard.common;

import com.zendeno.agent.probe.Probe;
import com.zendeno.cli.CliOption;
import com.zendeno.core.snapshot.Snapshot;
import com.zendeno.core.snapshot.SnapshotException;
import com.zendeno.frontend.comparison.model.ComparisonContext;
import com.zendeno.frontend.comparison.wizard.Comparison;
import com.zendeno.frontend.comparison.wizard.ComparisonPageList;
import com.zendeno.frontend.comparison.wizard.ComparisonSelectionPage;
import com.zendeno.session.ProbeData;
import com.zendeno.session.export.CommandContext;
import com.zendeno.settings.comparison.ComparisonSettings;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * A comparison whose selection pages are followed by an options page; the first analyzed snapshot
 * and the further ones are told apart, and the probes recorded in a snapshot are listed for the
 * probe pages.
 */
public abstract class ComparisonPageBase extends Comparison {
    private ComparisonOptionsPage optionsPage;

    protected ComparisonPageBase(ComparisonPageList group) {
        super(group);
    }

    /** The options page, null if the comparison has none. */
    protected abstract ComparisonOptionsPage createOptionsPage();

    protected ComparisonOptionsPage getOptionsPage() {
        return optionsPage;
    }

    @Override
    protected void addOptionsPages(List<ComparisonSelectionPage> pages) {
        // Set only here, so getOptionsPage and the methods below see null until the pages are
        // added.
        optionsPage = createOptionsPage();
        if (optionsPage != null) {
            pages.add(optionsPage);
        }
    }

    @Override
    protected void putParameters(ComparisonContext context) {
        if (optionsPage != null) {
            optionsPage.putParameters(context);
        }
    }

    @Override
    protected void addCliOptions(List<CliOption> options) {
        if (optionsPage != null) {
            optionsPage.addCliOptions(options);
        }
    }

    @Override
    public boolean parseCliOptions(Properties options, CommandContext context) {
        // Without an options page every option set is accepted.
        return optionsPage == null || optionsPage.parseCliOptions(options);
    }

    @Override
    public void snapshotAnalyzed(int snapshotIndex, Snapshot snapshot) throws SnapshotException {
        // Index 0 is the first snapshot; every other index counts as a further one, in the order
        // the files are analyzed.
        if (snapshotIndex == 0) {
            firstSnapshotAnalyzed(snapshot);
        } else {
            furtherSnapshotAnalyzed(snapshot);
        }
    }

    protected void firstSnapshotAnalyzed(Snapshot snapshot) {
    }

    protected void furtherSnapshotAnalyzed(Snapshot snapshot) {
    }

    /** The comparison settings of the group, which the results show their data with. */
    protected ComparisonSettings getSettings() {
        return getPageList().getSettings();
    }

    /**
     * The custom probes recorded in the snapshot (those that are not built-in ones).
     * @param payloadsOnly only the probes that record payloads (hot spots and call trees)
     */
    protected List<Probe> getCustomProbes(Snapshot snapshot, boolean payloadsOnly) {
        List<Probe> probes = new ArrayList<Probe>();
        for (Probe probe : snapshot.getProbes()) {
            // A probe is custom when no ProbeData has its name; with payloadsOnly, probes that
            // record no payloads are left out too.
            if (ProbeData.forName(probe.getName()) == null && (!payloadsOnly || probe.isPayload())) {
                probes.add(probe);
            }
        }
        return probes;
    }

    /** The built-in probes recorded in the snapshot. */
    protected List<ProbeData> getBuiltInProbes(Snapshot snapshot) {
        List<ProbeData> probes = new ArrayList<ProbeData>();
        for (Probe probe : snapshot.getProbes()) {
            ProbeData data = ProbeData.forName(probe.getName());
            // Several probes can have the same ProbeData; each is kept once, in the order first
            // seen.
            if (data != null && !probes.contains(data)) {
                probes.add(data);
            }
        }
        return probes;
    }
}
