/*
 * Builds the drop-down action that offers the two ways of adding a custom telemetry, one from an
 * MBean and one from a script. Both sub-actions are bound to the same telemetry frame and are
 * listed in that order in the menu. The action starts disabled, carries the name and icons the
 * framework reads for menus and toolbars, and splits its toolbar text over two lines.
 */
package com.zendeno.frontend.telemetry.actions;

import com.welneria.framework.gui.CommonIcons;
import com.welneria.framework.gui.DropDownAction;
import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.views.TelemetryFrame;

import javax.swing.Icon;
import javax.swing.JMenu;

public class AddCustomTelemetryMenu extends DropDownAction {

	private static final Icon defaultIcon = CommonIcons.ADD;
	private static final Icon addIcon = FrontendUi.loadImage("add_24.png");

	private AddMBeanTelemetryAction addMBeanAction;
	private AddScriptTelemetryAction addScriptAction;

	private TelemetryFrame frame;
	
	public AddCustomTelemetryMenu(TelemetryFrame frame) {
		super(false);
		
		this.frame = frame;

		// The two sub-actions are created here, before the action's values are set, so fillMenu
		// has both fields to add.
		initActions();
		
		putValue(NAME, "Add Custom Telemetry");
		putValue(SHORT_DESCRIPTION, "Add a custom telemetry to the list of telemetries");
		
		putValue(SMALL_ICON, defaultIcon);
		putValue("largeIcon", addIcon);
		putValue("toolbarText", new String[] {"Add", "Telemetry"});
		
		// The action starts disabled, so nothing in this class makes it usable on its own.
		setEnabled(false);
	}

	public AddMBeanTelemetryAction getAddMBeanAction() {
		return addMBeanAction;
	}

	@Override
	public String getMenuTitle() {
		return "Add Custom Telemetry";
	}

	@Override
	protected Icon getMenuIcon() {
		return defaultIcon;
	}
	
	@Override
	protected void initActions() {
		// Both fields are assigned before super.initActions runs, so any menu filling it triggers
		// sees non-null actions.
		addMBeanAction = new AddMBeanTelemetryAction(frame);
		addScriptAction = new AddScriptTelemetryAction(frame);
		super.initActions();
	}

	@Override
	protected void fillMenu(JMenu menu) {
		menu.add(addMBeanAction);
		menu.add(addScriptAction);
	}
	
}
