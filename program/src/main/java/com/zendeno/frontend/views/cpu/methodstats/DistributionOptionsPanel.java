/*
 * Extends the graph options menu with a checkbox bound to the view's distribution toggle action.
 * The checkbox shares the action's button model, so the checked state follows the view's
 * resetState and settingsChanged updates. owner is set before init() runs, and addMenuItems reads
 * it.
 */
package com.zendeno.frontend.views.cpu.methodstats;

import com.welneria.framework.gui.menu.MenuBuilder;
import com.zendeno.frontend.common.detail.graph.GraphOptionsPanel;
import com.zendeno.frontend.views.cpu.methodstats.actions.ToggleDistributionAction;

import javax.swing.JCheckBoxMenuItem;

public class DistributionOptionsPanel extends GraphOptionsPanel
{
	private DistributionView owner;
	private JCheckBoxMenuItem checkBox;

	public DistributionOptionsPanel(DistributionView owner)
	{
		super(owner, false);
		this.owner= owner;
		init();
	}

	@Override
	protected void addMenuItems(MenuBuilder menu)
	{
		super.addMenuItems(menu);

		ToggleDistributionAction action= owner.getMenuItem();
		checkBox= new JCheckBoxMenuItem(action);
		checkBox.setModel(action.getButtonModel());

		menu.add(checkBox, MenuBuilder.DEFAULT_SECTION);
		menu.addSeparator(MenuBuilder.DEFAULT_SECTION);
	}
}
