/*
 * Record button of the probe tracker, bound to one view. When recording is not running, pressing
 * it first asks for an element through the view's dialog, and cancelling stops before the base
 * action toggles anything. Each recording change is passed to the view's handleRecordingChanged.
 */
package com.zendeno.frontend.probetracker;

import com.welneria.framework.gui.CustomFrame;
import com.zendeno.core.model.CommandType;
import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.views.common.actions.RecordingAction;
import com.zendeno.frontend.probe.ProbeDescriptor;

import java.awt.event.ActionEvent;

import javax.swing.Icon;

public class RecordTrackerAction extends RecordingAction {
	private static final Icon RECORD_ICON_SMALL = FrontendUi.loadImage("record_chart_16.png");
	private static final Icon RECORD_ICON_LARGE = FrontendUi.loadImage("record_chart_24.png");
	private static final Icon STOP_ICON_SMALL = FrontendUi.loadImage("stop_chart_16.png");
	private static final Icon STOP_ICON_LARGE = FrontendUi.loadImage("stop_chart_24.png");
	private ProbeTrackerView view;

	public RecordTrackerAction(ProbeTrackerView view) {
		super(view.getWindow());
		this.view = view;
		initialize();
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// The dialog is shown only when starting; stopping goes straight to the base action.
		if (!isRecording() && !view.addTrackingFromDialog()) {
			return;
		}
		super.actionPerformed(e);
	}

	@Override
	protected void onRecordingChanged(boolean recording, CustomFrame window) {
		view.handleRecordingChanged(recording);
	}

	@Override
	protected CommandType getCommandType(boolean enable) {
		// Returns no command type for either direction.
		return null;
	}

	@Override
	protected Icon getSmallRecordIcon() {
		return RECORD_ICON_SMALL;
	}

	@Override
	protected Icon getLargeRecordIcon() {
		return RECORD_ICON_LARGE;
	}

	@Override
	protected Icon getSmallStopIcon() {
		return STOP_ICON_SMALL;
	}

	@Override
	protected Icon getLargeStopIcon() {
		return STOP_ICON_LARGE;
	}

	@Override
	public String getActionKey() {
		ProbeDescriptor descriptor = view.getProbePanel().getDescriptor();
		// The key is per probe, for example a probe named "jdbc" gives "jdbc_tracker".
		return descriptor.getName() + "_tracker";
	}

	@Override
	protected String getDataDescription() {
		return "probe tracker data";
	}

	@Override
	protected String getShortName() {
		return "Tracker";
	}
}
