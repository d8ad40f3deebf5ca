package com.zendeno.frontend.calltree2;

import com.zendeno.core.model.InvocationNode;
import com.zendeno.frontend.calltree.actions.RemoveSubTreeAction;
import com.zendeno.frontend.calltree.actions.ResetRootAction;
import com.zendeno.frontend.calltree.actions.RestoreSubTreesAction;
import com.zendeno.frontend.calltree.actions.SetRootAction;

import java.util.List;

/**
 * Call tree window contract. CallTreeRootTab registers its navigator with both getListener() and
 * getTreeListener().
 */
public interface CallTreeHost
{
	public SetRootAction getListener();
	public ResetRootAction getTreeListener();
	public RemoveSubTreeAction getViewSettings();

	/** The remove action (the call tree view's name for {@link #getViewSettings()}). */
	public default RemoveSubTreeAction getRemoveSubTreeAction()
	{
		return getViewSettings();
	}
	public void refreshView();
	public RestoreSubTreesAction getRemovedPanel();

	public boolean isRootPathVisible();

	/** Whether the host's detail panel shows an extra row; none by default. */
	public default boolean showsExtraRow()
	{
		return false;
	}
	public List<InvocationNode> getRootPath();
}
