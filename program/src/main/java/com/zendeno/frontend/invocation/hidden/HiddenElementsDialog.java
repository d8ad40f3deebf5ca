/*
 * Shows hidden call tree elements in a list from which the user picks those to show again. The
 * view hands the keys in through setElements and reads the choice back with getSelectedElements,
 * and getModel keeps the view reachable from the dialog. Items are drawn by HiddenElementRenderer
 * and stay in the given order, since sorting and filtering are both turned off.
 */
package com.zendeno.frontend.invocation.hidden;

import java.util.List;

import com.welneria.framework.gui.CustomFrame;
import com.welneria.framework.gui.list.SelectionList;
import com.welneria.framework.gui.ListDialog;
import com.zendeno.frontend.calltree2.AbstractCallTreeView;

public class HiddenElementsDialog extends ListDialog<HiddenElementKey>
{
	private static final String HELP_KEY  = "zendeno.views.cpu.invocation.showHiddenDialog";
	private static final int    DIALOG_WIDTH  = 500;
	private static final int    DIALOG_HEIGHT = 500;

	private AbstractCallTreeView model;

	public HiddenElementsDialog(CustomFrame frame, AbstractCallTreeView model)
	{
		super(frame, null, "Select Hidden Elements to be Shown",
				"Currently hidden elements:", DIALOG_WIDTH, DIALOG_HEIGHT);
		this.model = model;
	}

	/** The hidden elements listed (the call tree view's name for {@link #setItems}). */
	public void setElements(List<HiddenElementKey> elements)
	{
		setItems(elements);
	}

	/** The elements chosen to be shown again (the call tree view's name for {@link #getSelectedItems}). */
	public List<HiddenElementKey> getSelectedElements()
	{
		return getSelectedItems();
	}

	public AbstractCallTreeView getModel()
	{
		return model;
	}

	@Override protected boolean isSortingEnabled()
	{
		return false;
	}

	@Override protected int getSelectionMode()
	{
		return 2;
	}

	@Override protected void initComponents()
	{
		// The renderer can only be installed after the base class has created the list.
		super.initComponents();
		SelectionList.installRenderer(getList(), new HiddenElementRenderer());
	}

	@Override protected String getHelpId()
	{
		return HELP_KEY;
	}

	@Override protected boolean hasFilter()
	{
		return false;
	}
}
