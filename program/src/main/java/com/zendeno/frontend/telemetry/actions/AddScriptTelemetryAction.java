/*
 * Adds a telemetry that tracks the return value of a script snippet. The constructor builds one
 * script factory for the frame's window, and each trigger asks that factory for a line and passes
 * it to addTelemetry. The base class calls onAdded after the telemetry joins the list and before
 * saving, so the session's scripts are compile-checked at that point.
 */
package com.zendeno.frontend.telemetry.actions;

import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.FrontendWindow;
import com.zendeno.frontend.script.ScriptCompileChecker;
import com.zendeno.frontend.views.TelemetryFrame;
import com.zendeno.frontend.views.telemetry.custom.ScriptFactory;
import com.zendeno.frontend.telemetry.custom.TelemetryNameResolver;

import java.awt.event.ActionEvent;

public class AddScriptTelemetryAction extends AddTelemetryAction {

	/**
	 * Created once in the constructor and reused on every trigger.
	 */
	private ScriptFactory scriptFactory;
	
	public AddScriptTelemetryAction(TelemetryFrame frame) {
		super(frame);
		
		putValue(NAME, "Add Script Telemetry");
		putValue(SHORT_DESCRIPTION, "Add a telemetry that tracks the return value of a script snippet");
		putValue(SMALL_ICON, FrontendUi.emptyIcon);
		
		scriptFactory = ScriptFactory.create(frame.getWindow(), frame);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Names are taken as given here; a null line from the factory adds nothing.
		addTelemetry(scriptFactory.createLine(TelemetryNameResolver.NO_CHECKS, null));
	}
	
	@Override
	protected void onAdded() {
		FrontendWindow window = getFrame().getWindow();
		// The check gets the whole session config after the new telemetry was added to it, so the
		// new script is checked along with the rest.
		new ScriptCompileChecker(window.getFrame()).checkCompilation(window.getSessionConfig());
	}

}
