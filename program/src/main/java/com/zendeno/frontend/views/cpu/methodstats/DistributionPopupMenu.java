/*
 * Builds the method statistics table's context menu. After the base items, it appends the view's
 * call tree, hot spots and distribution actions in separated groups.
 */
package com.zendeno.frontend.views.cpu.methodstats;

import com.welneria.framework.gui.menu.MenuBuilder;
import com.zendeno.frontend.common.detail.table.TablePopupMenu;

public class DistributionPopupMenu extends TablePopupMenu
{
	public DistributionPopupMenu(MethodStatisticsView methodStats)
	{
		super(methodStats);
		init();
	}

	@Override
	protected void addMenuItems(MenuBuilder menu)
	{
		super.addMenuItems(menu);

		// The owner view is the MethodStatisticsView passed to the constructor.
		MethodStatisticsView methodStats= (MethodStatisticsView) getOwnerView();
		menu.add(methodStats.getShowCallTreeAction(), MenuBuilder.DEFAULT_SECTION);
		menu.addSeparator(MenuBuilder.DEFAULT_SECTION);
		menu.add(methodStats.getShowHotSpotsAction(), MenuBuilder.DEFAULT_SECTION);
		menu.add(methodStats.getShowDistributionAction(), MenuBuilder.DEFAULT_SECTION);
		menu.addSeparator(MenuBuilder.DEFAULT_SECTION);
	}
}
