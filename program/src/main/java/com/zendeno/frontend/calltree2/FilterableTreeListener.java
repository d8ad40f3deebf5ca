/*
 * Keeps a root path of invocation nodes and a removal state. Implementers supply the four
 * accessors, and every default method forwards to one of them. As a result, setting a value under
 * any alias overwrites the same state that the other aliases read.
 */
package com.zendeno.frontend.calltree2;

import com.zendeno.core.model.InvocationNode;
import com.zendeno.frontend.invocation.removal.RemovalState;

import java.util.List;

public interface FilterableTreeListener
{
	public void setRootPath(List<InvocationNode> rootPath);
	public List<InvocationNode> getRootPath();
	public void setSelectedSite(RemovalState site);
	public RemovalState getSelectedSite();

	// The views and actions name the root path and the removal state so.
	default void setFilters(List<InvocationNode> filters) { setRootPath(filters); }
	default void setFilterStackFrames(List<InvocationNode> stackFrames) { setRootPath(stackFrames); }
	default List<InvocationNode> getFilterStackFrames() { return getRootPath(); }
	default void setRemovalState(RemovalState state) { setSelectedSite(state); }
	default void setRemovedSubTrees(RemovalState state) { setSelectedSite(state); }
	default RemovalState getRemovedSubTrees() { return getSelectedSite(); }
}
