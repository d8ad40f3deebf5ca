/*
 * Telemetry comparison of a probe across two or more snapshots. It adds a probe selection page
 * followed by a telemetry group page. Snapshot analysis fills the probe lists from snapshot 0 and
 * narrows them with each later snapshot, and it keeps snapshot 0's probes for looking up custom
 * probe meta data. The telemetry group page asks getSelectedTelemetries for the selected probe's
 * telemetries, and the measurement options read the chosen groups through getGroupTelemetries.
 * When the result is built, the base parameters are put first, then the probe, then the telemetry
 * group index.
 */
package com.zendeno.frontend.probecomparison;

import com.zendeno.agent.probe.Probe;
import com.zendeno.agent.probe.structures.MetaDataImpl;
import com.zendeno.agent.probe.structures.Telemetry;
import com.zendeno.cli.CliOption;
import com.zendeno.core.viewstate.telemetry.ComparisonKind;
import com.zendeno.core.snapshot.Snapshot;
import com.zendeno.core.snapshot.SnapshotException;
import com.zendeno.frontend.comparison.model.ComparisonContext;
import com.zendeno.frontend.comparison.model.ComparisonResult;
import com.zendeno.frontend.comparison.model.results.TelemetryComparisonResult;
import com.zendeno.frontend.comparison.wizard.ComparisonSelectionPage;
import com.zendeno.frontend.comparison.wizard.telemetry.TelemetryComparisonBase;
import com.zendeno.frontend.comparison.wizard.telemetry.TelemetryOptionsPage;
import com.zendeno.session.ProbeData;
import com.zendeno.session.export.CommandContext;

import java.util.Collection;
import java.util.List;
import java.util.Properties;

public class TelemetryComparison extends TelemetryComparisonBase {
	private ProbeSelectionPage probeSelector;
	private TelemetryGroupSelectionPage telemetrySelector;
	/**
	 * All probes of snapshot 0; null until that snapshot is analyzed, and then
	 * getSelectedTelemetries returns null for a custom probe.
	 */
	private Collection<Probe> probes;

	public TelemetryComparison(ProbeComparisonGroup group) {
		super(group, ComparisonKind.PROBE_TELEMETRY);
	}

	@Override
	public String getDescription() {
		return "Compares selected telemetry values of a selected probe between two or more snapshots. This works for all probes that publish telemetries.";
	}

	@Override
	public void reset() {
		super.reset();

		// Passing null for both lists marks the page as not analyzed and empties both combo boxes.
		probeSelector.setProbes(null, null);
	}

	@Override
	public void snapshotAnalyzed(int snapshotIndex, Snapshot snapshot) throws SnapshotException {
		super.snapshotAnalyzed(snapshotIndex, snapshot);

		// Unlike ProbeComparison, this passes false as the second argument of getCustomProbes.
		List<Probe> customProbes = getCustomProbes(snapshot, false);
		List<ProbeData> allBuiltInProbes = getBuiltInProbes(snapshot);
		// Snapshot 0 replaces the lists, and every later index only narrows them.
		if (snapshotIndex == 0) {
			probes = snapshot.getProbes();
			probeSelector.setProbes(customProbes, allBuiltInProbes);
		} else {
			probeSelector.removeProbes(customProbes, getBuiltInProbes(snapshot));
		}
	}

	@Override
	protected void addCliOptions(List<CliOption> options) {
		super.addCliOptions(options);
		probeSelector.addCliOption(options);
		telemetrySelector.addCliOption(options);
	}

	@Override
	public boolean parseCliOptions(Properties options, CommandContext context) {
		// Parsing stops at the first failure, so the telemetry group is only read when the probe
		// id parsed.
		return super.parseCliOptions(options, context) && probeSelector.parseProbeId(options) && telemetrySelector.parseTelemetryGroup(options);
	}

	@Override
	public boolean supportsMultipleSnapshots() {
		return true;
	}

	@Override
	protected void putParameters(ComparisonContext settings) {
		super.putParameters(settings);

		probeSelector.putProbeParameters(settings);
		telemetrySelector.putTelemetryIndex(settings);
	}

	@Override
	protected void addSelectionPages(List<ComparisonSelectionPage> pages) {
		super.addSelectionPages(pages);

		probeSelector = new ProbeSelectionPage(this);
		telemetrySelector = new TelemetryGroupSelectionPage(this);

		// The probe page comes before the group page because the groups are derived from the probe
		// chosen there.
		pages.add(probeSelector);
		pages.add(telemetrySelector);
	}

	/**
	 * Returns the telemetries of the custom or built-in probe selected in the {@link ProbeSelectionPage}
	 * or null if no probes are known yet.
	 */
	public List<Telemetry> getSelectedTelemetries() {
		// If the built-in source is selected its meta data is used; otherwise the custom probe is
		// looked up by meta data id.
		MetaDataImpl metaData = null;
		ProbeData builtInProbe = probeSelector.getBuiltInProbe();
		if (builtInProbe != null)
			metaData = builtInProbe.getMetaData();
		else {
			// no probes have been set up so far?
			if (probes == null)
				return null;

			String customprobeName = probeSelector.getCustomProbeName();
			// The loop has no break, so the last matching probe wins. When the custom source is
			// not selected the name is null, nothing matches, and the method returns null.
			for (Probe probe : probes) {
				if (probe.getMetaDataId().equals(customprobeName))
					metaData = probe;
			}
		}

		return getTelemetries(metaData);
	}

	public List<Telemetry> getGroupTelemetries() {
		return telemetrySelector.getGroupsToCompare();
	}

	private List<Telemetry> getTelemetries(MetaDataImpl metaData) {
		return metaData == null ? null : metaData.getTelemetries();
	}

	@Override
	protected TelemetryOptionsPage createOptionsPage() {
		return new TelemetryMeasurementOptions(this);
	}

	@Override
	protected ComparisonResult createResult(ComparisonContext settings) {
		return new TelemetryComparisonResult(settings, getSettings());
	}

	@Override
	public int getOptionFlags() {
		// ORs the flag value 2 into the flags of the base class.
		return 2 | super.getOptionFlags();
	}
}
