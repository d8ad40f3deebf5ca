package com.zendeno.frontend.views.cpu.javascript;

import com.welneria.framework.gui.BaseAction;
import com.zendeno.core.model.MethodInfo;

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
}
