/*
 * Base for the probe comparisons that adds a ProbeSelectionPage to the wizard and feeds it from
 * snapshot analysis. The first analyzed snapshot fills the page's custom and built-in probe lists,
 * and each later snapshot narrows them to the probes it also contains. When the result is built,
 * the chosen probe is written into the context before the base parameters. In CLI use, the probeid
 * option is parsed after the base options.
 */
package com.zendeno.frontend.probecomparison;

import com.zendeno.cli.CliOption;
import com.zendeno.core.snapshot.Snapshot;
import com.zendeno.frontend.comparison.model.ComparisonContext;
import com.zendeno.frontend.comparison.wizard.ComparisonSelectionPage;
import com.zendeno.frontend.comparison.wizard.common.ComparisonOptionsPage;
import com.zendeno.frontend.comparison.wizard.common.ComparisonPageBase;
import com.zendeno.session.export.CommandContext;

import java.util.List;
import java.util.Properties;

public abstract class ProbeComparison extends ComparisonPageBase {
	private ProbeSelectionPage probeSelector;

	public ProbeComparison(ProbeComparisonGroup group) {
		super(group);
	}

	@Override
	public boolean requiresSnapshotAnalysis() {
		return true;
	}

	@Override
	protected ComparisonOptionsPage createOptionsPage() {
		return new ProbeComparisonOptions(this);
	}

	@Override
	protected void addSelectionPages(List<ComparisonSelectionPage> pages) {
		super.addSelectionPages(pages);

		// The page is created only here, so putParameters, addCliOptions, parseCliOptions and both
		// snapshot callbacks need addSelectionPages to have run before them.
		probeSelector = new ProbeSelectionPage(this);
		pages.add(probeSelector);
	}

	@Override
	protected void putParameters(ComparisonContext context) {
		probeSelector.putProbeParameters(context);
		super.putParameters(context);
	}

	@Override
	protected void addCliOptions(List<CliOption> options) {
		super.addCliOptions(options);
		probeSelector.addCliOption(options);
	}

	@Override
	public boolean parseCliOptions(Properties options, CommandContext context) {
		// The && short-circuits, so the probe id is only read when the base options parsed, and a
		// missing probeid makes the whole parse fail.
		return super.parseCliOptions(options, context) && probeSelector.parseProbeId(options);
	}

	@Override
	protected void firstSnapshotAnalyzed(Snapshot snapshot) {
		super.firstSnapshotAnalyzed(snapshot);
		// Replaces both lists with the first snapshot's probes; this also marks the page as
		// analyzed when the custom list is not null.
		probeSelector.setProbes(getCustomProbes(snapshot, true), getBuiltInProbes(snapshot));
	}

	@Override
	protected void furtherSnapshotAnalyzed(Snapshot snapshot) {
		super.furtherSnapshotAnalyzed(snapshot);
		// Keeps only the entries that this snapshot also has, so after all snapshots the lists
		// hold the intersection over every snapshot.
		probeSelector.removeProbes(getCustomProbes(snapshot, true), getBuiltInProbes(snapshot));
	}
}
