/*
 * Edits the monitor recording thresholds in a tab section. onFocus copies the blocking and waiting
 * thresholds from the window's session config into a ThresholdPanel, and commit copies them back
 * and always succeeds. The owning window is taken from the parent dialog once, in the constructor.
 */
package com.zendeno.frontend.settings2;

import com.welneria.framework.gui.Section;
import com.welneria.framework.gui.SwingStyles;
import com.zendeno.frontend.FrontendWindow;
import com.zendeno.session.settings.MonitorRecordingSettings;

public class RecordingThresholdsPanel extends Section
{
	private ThresholdPanel thresholdPanel;
	private FrontendWindow view;


	public RecordingThresholdsPanel(SettingsView<FrontendWindow> parent)
	{
		super(parent);
		this.view = parent.getWindow();
		createThresholdPanel();
		layoutPanel();
	}


	private MonitorRecordingSettings getRecordingSettings()
	{
		return view.getSessionConfig().getMonitorRecordingSettings();
	}


	@Override
	protected void onFocus()
	{
		final MonitorRecordingSettings settings = getRecordingSettings();
		thresholdPanel.setBlockingThreshold(settings.getBlockingThreshold());
		thresholdPanel.setWaitingThreshold(settings.getWaitingThreshold());
	}


	@Override
	public boolean commit()
	{
		final MonitorRecordingSettings settings = getRecordingSettings();
		settings.setBlockingThreshold(thresholdPanel.getBlockingThreshold());
		settings.setWaitingThreshold(thresholdPanel.getWaitingThreshold());
		return true;
	}


	private void createThresholdPanel()
	{
		// Non-compact mode gives the hint text a fixed 100 by 100 preferred size inside the
		// threshold panel.
		thresholdPanel = new ThresholdPanel(this, false);
		SwingStyles.setTitledBorder(thresholdPanel, "Recording Thresholds");
	}


	private void layoutPanel()
	{
		add(thresholdPanel, "growx");
	}
}
