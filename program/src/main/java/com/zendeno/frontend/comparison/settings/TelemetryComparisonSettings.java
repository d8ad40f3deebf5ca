/*
 * Settings dialog for the telemetry comparison view that extends the chart view settings base with
 * a selector for the symbol drawn at snapshot points. One TelemetryOptions object from the app
 * context's comparison settings serves as the chart settings, the time settings and the store for
 * the snapshot symbol, so the base and this class write into the same object. The symbol is loaded
 * after the base load and saved before the base check.
 */
package com.zendeno.frontend.comparison.settings;

import com.welneria.framework.gui.RadioSelector;
import com.zendeno.core.viewstate.telemetry.ComparisonKind;
import com.zendeno.frontend.comparison.ComparisonFrontend;
import com.zendeno.frontend.settings2.AbstractViewSettings;
import com.zendeno.session.AppContext;
import com.zendeno.config.views.ChartViewConfig;
import com.zendeno.session.settings.TelemetryOptions;
import com.zendeno.model.view.TimeSettings;
import com.zendeno.session.settings.types.SnapshotSymbol;

import javax.swing.JPanel;

public class TelemetryComparisonSettings extends AbstractViewSettings<ComparisonFrontend>
{
	private static final String settingsKey = "zendeno.comparisons.telemetry.settings";
	
	private RadioSelector<SnapshotSymbol> snapshotSymbolBox;

	public TelemetryComparisonSettings(ComparisonFrontend frontend, ComparisonKind kind)
	{
		super(frontend);
		
		initialize();
	}
	
	@Override
	public String getSettingsKey()
	{
		return settingsKey;
	}

	@Override
	protected void loadSettings()
	{
		super.loadSettings();
		
		snapshotSymbolBox.setSelectedItem(getSettings().getSnapshotSymbol());
	}
	
	@Override
	protected boolean isValidToSave()
	{
		// Written before the base check, so the chosen symbol is stored even if the base rejects
		// the save.
		getSettings().setSnapshotSymbol(snapshotSymbolBox.getSelectedItem());
		
		return super.isValidToSave();
	}

	public TelemetryOptions getSettings()
	{
		return AppContext.getInstance().getComparisonSettings().getTelemetryOptions();
	}

	@Override
	protected String getViewName()
	{
		return "Telemetry comparison";
	}
	
	@Override
	protected boolean hasSnapshotSymbols()
	{
		// Tells the base that this view has snapshot symbols.
		return true;
	}
	
	@Override
	protected void createComponents()
	{
		super.createComponents();
		
		snapshotSymbolBox = new RadioSelector<>(SnapshotSymbol.values());
	}
	
	@Override
	protected void addSettings(JPanel panel)
	{
		// Base rows come first; the symbol row is appended at the end.
		super.addSettings(panel);
		
		panel.add(createHorizontalRow("Symbol for Snapshot Points", snapshotSymbolBox));
	}

	@Override
	protected ChartViewConfig getChartSettings()
	{
		// Same object as getSettings and getTimeSettings return, so chart and time values share
		// one store.
		return getSettings();
	}
	
	@Override
	protected TimeSettings getTimeSettings()
	{
		return getSettings();
	}
}
