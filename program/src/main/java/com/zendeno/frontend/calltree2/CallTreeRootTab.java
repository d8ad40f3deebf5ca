package com.zendeno.frontend.calltree2;

/**
 * Tab whose tree manager is a SubTreeNavigator. The navigator is registered with the host on
 * initialize and disposed with the tab.
 */
public class CallTreeRootTab extends CallTreeTabBase
{

	public CallTreeRootTab(AbstractCallTreeView window)
	{
		super(window);
	}

	@Override
	public void dispose()
	{
		SubTreeNavigator view=getView();
		// The navigator is disposed before the base class tears the tab down. The null check
		// covers a tab disposed before a tree manager was set.
		if(view!=null) view.dispose();
		super.dispose();
	}

	@Override
	protected ThreadTreeManager createTreeManager()
	{
		return new SubTreeNavigator(getViewContext());
	}

	@Override
	protected void initialize()
	{
		super.initialize();
		AbstractCallTreeView window=getCallTreeView();
		// Only windows implementing CallTreeHost get the navigator registered with their root
		// actions and remove action, set root with the tree too. Other windows get no registration.
		if(window instanceof CallTreeHost)
		{
			CallTreeHost host=(CallTreeHost)window;
			SubTreeNavigator view=getView();
			host.getListener().setNode(view);
			host.getListener().setTree(view.getTree());
			host.getTreeListener().setNavigator(view);
			if(host.getViewSettings()!=null) host.getViewSettings().setNode(view);
		}
	}

	private SubTreeNavigator getView()
	{
		// This cast holds because createTreeManager only ever returns a SubTreeNavigator.
		return (SubTreeNavigator)getTreeManager();
	}
}
