/*
 * Lists removed nodes, either so the user can pick some to restore or, with viewOnly, just to look
 * at them. viewOnly changes the title, hides Cancel, turns off double-click selection and keeps OK
 * enabled whatever is selected.
 */
package com.zendeno.frontend.invocation.removal;

import com.welneria.framework.gui.CustomFrame;
import com.welneria.framework.gui.list.SelectionList;
import com.welneria.framework.gui.ListDialog;

public class RemovedNodesDialog extends ListDialog<RemovedNode>
{
	private static final String HELP_KEY  = "zendeno.views.cpu.invocation.showHiddenDialog";
	private static final int    DIALOG_WIDTH  = 500;
	private static final int    DIALOG_HEIGHT = 500;

	private boolean viewOnly;

	public RemovedNodesDialog(CustomFrame frame, boolean viewOnly)
	{
		super(frame, null, viewOnly ? "Removed Nodes" : "Select Removed Nodes to be Restored",
				"Currently removed nodes:", DIALOG_WIDTH, DIALOG_HEIGHT);
		this.viewOnly = viewOnly;

		// In view-only mode OK is the only button left, and isOkEnabled keeps it enabled.
		if (viewOnly)
		{
			getCancelButton().setVisible(false);
		}
	}

	@Override protected int getSelectionMode()
	{
		return 2;
	}

	@Override protected void initComponents()
	{
		// The renderer needs the list that the base class creates.
		super.initComponents();
		SelectionList.installRenderer(getList(), new RemovedNodeRenderer());
	}

	@Override protected boolean isDoubleClickSelecting()
	{
		return !viewOnly;
	}

	@Override protected String getHelpId()
	{
		return HELP_KEY;
	}

	@Override protected boolean hasFilter()
	{
		return false;
	}

	@Override protected boolean isOkEnabled()
	{
		return viewOnly || super.isOkEnabled();
	}
}
