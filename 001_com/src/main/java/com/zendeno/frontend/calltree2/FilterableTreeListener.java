package com.zendeno.frontend.calltree2;

import com.zendeno.core.model.NodeKey;
import com.zendeno.frontend.invocation.removal.RemovalState;

import java.util.List;

/**
 * Setter and getter pairs for a tree's root path and for a RemovalState handled as the selected
 * site.
 */
public interface FilterableTreeListener
{
	public void setRootPath(List<NodeKey> rootPath);
	public List<NodeKey> getRootPath();
	public void setSelectedSite(RemovalState site);
	public RemovalState getSelectedSite();
}
