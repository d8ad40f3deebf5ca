/*
 * Opens the dialog for editing the session's custom telemetries and applies the result. The dialog
 * is created on first use and reused on later calls. When the user does not cancel, the script
 * telemetries are checked for compile errors against the session config, the application context
 * is saved and the sidebar tree is rebuilt. The action starts disabled and can also produce a
 * button with either icon size.
 */
package com.zendeno.frontend.telemetry.actions;

import com.welneria.framework.gui.BaseAction;
import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.FrontendWindow;
import com.zendeno.frontend.script.ScriptCompileChecker;
import com.zendeno.frontend.views.TelemetryFrame;
import com.zendeno.frontend.telemetry.custom.CustomTelemetriesDialog;
import com.zendeno.session.AppContext;

import java.awt.event.ActionEvent;

import javax.swing.Icon;
import javax.swing.JButton;

public class ConfigureCustomTelemetriesAction extends BaseAction {
	
	private final Icon smallIcon = FrontendUi.loadImage("configure_telemetries_16.png");
	private final Icon largeIcon = FrontendUi.loadImage("configure_telemetries_24.png");
	
	private TelemetryFrame frame;
	private CustomTelemetriesDialog telemetriesDialog;
	
	public ConfigureCustomTelemetriesAction(TelemetryFrame frame) {
		super();
		
		this.frame = frame;

		putValue(NAME, "Configure Custom Telemetries");
		putValue(SHORT_DESCRIPTION, "Configure the custom telemetries");
		putValue(SMALL_ICON, smallIcon);
		putValue("largeIcon", largeIcon);
		putValue("toolbarText", new String[] {"Configure", "Telemetries"});

		// Starts disabled; nothing in this class enables it.
		setEnabled(false);
	}

	/**
	 * A button for the action where a view offers it in its text: only the icon unless the text is
	 * asked for, the large icon if asked for.
	 */
	public JButton createConfigureButton(boolean withText, boolean large) {
		JButton button = createButton(withText);
		// createButton(withText) sets the small icon; the large one replaces it only on request.
		if (large) {
			button.setIcon(largeIcon);
		}
		return button;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		configure();
	}
	
	public void configure() {
		// Created once and kept, so later calls show the same dialog instance again.
		if (telemetriesDialog == null) {
			telemetriesDialog = new CustomTelemetriesDialog(frame.getWindow(), frame);
		}
		// Control returns here once the dialog is closed, since its result is read on the next
		// line.
		telemetriesDialog.showDialog(true);
		// A cancelled dialog skips the compile check, the save and the tree rebuild, so none of
		// these happen.
		if (!telemetriesDialog.isCancelled()) {
			FrontendWindow window = frame.getWindow();
			new ScriptCompileChecker(window.getFrame()).checkCompilation(window.getSessionConfig());
			AppContext context = AppContext.getInstance();
			context.save();
			// The tree is rebuilt last, after the save, so it reflects the edited telemetries.
			frame.rebuildTree();
		}
	}

}
