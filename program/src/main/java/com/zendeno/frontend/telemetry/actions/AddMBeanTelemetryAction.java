/*
 * Adds a telemetry that tracks a numeric MBean attribute: the user picks the attribute in a
 * dialog, and the line that comes back goes to the inherited addTelemetry, which names, stores,
 * saves and selects it.
 */
package com.zendeno.frontend.telemetry.actions;

import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.views.TelemetryFrame;
import com.zendeno.frontend.telemetry.custom.AttributePickerDialog;

import java.awt.event.ActionEvent;

public class AddMBeanTelemetryAction extends AddTelemetryAction {

	/**
	 * The frame is the parent of the picker dialog and, through the base class, gives access to
	 * the session's telemetry list.
	 */
	public AddMBeanTelemetryAction(TelemetryFrame frame) {
		super(frame);
		putValue(NAME, "Add MBean Telemetry");
		putValue(SHORT_DESCRIPTION, "Add a telemetry that tracks the value of a numeric MBean attribute");
		putValue(SMALL_ICON, FrontendUi.emptyIcon);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// A null result from the picker, for example on cancel, is ignored by addTelemetry.
		addTelemetry(AttributePickerDialog.selectAttribute(getFrame(), getFrame().getComponent()));
	}
	
}
