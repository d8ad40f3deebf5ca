/*
 * Start and stop toggle for recording one probe, built on RecordAction. The session goes to the
 * base class, and the ProbeController is kept for switching recording. Every text, id and title
 * comes from that controller's ProbeInfo, while the icons come from fixed images.
 */
package com.zendeno.frontend.j.g.actions;

import com.welneria.framework.gui.CustomFrame;
import com.welneria.framework.util.StringUtil;
import com.zendeno.core.model.CommandType;
import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.views.base.actions.RecordAction;
import com.zendeno.frontend.views.probes.CustomProbeInfo;
import com.zendeno.frontend.views.probes.ProbeController;
import com.zendeno.frontend.views.probes.ProbeInfo;

import javax.swing.Icon;

public class RecordProbeAction extends RecordAction
{
	private static final Icon ICON_RECORD = FrontendUi.loadImage("record_probe_16.png");
	private static final Icon ICON_RECORD_LARGE = FrontendUi.loadImage("record_probe_24.png");
	private static final Icon ICON_STOP = FrontendUi.loadImage("stop_probe_16.png");
	private static final Icon ICON_STOP_LARGE = FrontendUi.loadImage("stop_probe_24.png");

	/**
	 * Every override below reads through this controller.
	 */
	private ProbeController probe;

	public RecordProbeAction(ProbeController probe)
	{
		super(probe.getSession());
		this.probe = probe;
		putValue("commonIcon", getSessionInfo().getIcon());
		// Runs only after probe is assigned, because the overrides it may reach read their data
		// through probe.
		updateRecordingState();
	}

	@Override
	protected void setRecording(boolean record, CustomFrame currentWindow)
	{
		// The window argument is not used; only the controller's recording flag changes.
		probe.setRecording(record);
	}

	private ProbeInfo getSessionInfo()
	{
		return probe.getProbeInfo();
	}

	@Override
	protected CommandType getCommandType(boolean record)
	{
		return record ? CommandType.RECORD_PROBE_START : CommandType.RECORD_PROBE_STOP;
	}

	@Override
	protected String getStatusMessage(boolean record)
	{
		String recordingName = getSessionInfo().getRecordingName();
		// With a recording name of "payload", starting yields "Started payload recording" and
		// stopping yields "Stopped payload recording".
		return record ? "Started " + recordingName + " recording" : "Stopped " + recordingName + " recording";
	}

	@Override
	protected Icon getRecordIcon()
	{
		return ICON_RECORD;
	}

	@Override
	protected Icon getLargeRecordIcon()
	{
		return ICON_RECORD_LARGE;
	}

	@Override
	protected Icon getStopIcon()
	{
		return ICON_STOP;
	}

	@Override
	protected Icon getLargeStopIcon()
	{
		return ICON_STOP_LARGE;
	}

	@Override
	public String getActionId()
	{
		return getSessionInfo().getProbeName();
	}

	@Override
	protected String getTitle()
	{
		// The recording name with its first letter capitalized, so "payload" becomes "Payload".
		return StringUtil.capitalize(getSessionInfo().getRecordingName());
	}

	@Override
	protected String getDescription()
	{
		return getSessionInfo().getDescription();
	}

	@Override
	protected String getTitleSuffix()
	{
		// Custom probes get " Probe" after the title, for example "Payload Probe"; any other
		// ProbeInfo gets no suffix.
		return getSessionInfo() instanceof CustomProbeInfo ? " Probe" : "";
	}
}
