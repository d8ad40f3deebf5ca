package com.zendeno.frontend.views.cpu.javascript;

import com.welneria.framework.gui.BaseAction;
import com.zendeno.core.model.MethodInfo;

import java.awt.event.ActionEvent;

/**
 * Node action carrying a method. JavaScriptView handles it by showing that execution site.
 */
public class JumpToExecutionSiteAction extends BaseAction
{
	private MethodInfo executionSite;

	public JumpToExecutionSiteAction(MethodInfo executionSite)
	{
		super("jump to execution site");
		this.executionSite= executionSite;
	}

	public MethodInfo getExecutionSite()
	{
		return executionSite;
	}

	/** Nothing to do here: the link's click goes to the view's node action listener. */
	@Override
	public void actionPerformed(ActionEvent e)
	{
	}
}
