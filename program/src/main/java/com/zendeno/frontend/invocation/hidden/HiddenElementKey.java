package com.zendeno.frontend.invocation.hidden;

import com.zendeno.core.model.InvocationFilter;
import com.zendeno.frontend.calltree2.CallTreeNode;

/**
 * Identifies a hidden call tree node by the id of its data, not by node identity.
 */
public class HiddenElementKey
{
	private CallTreeNode node;

	public HiddenElementKey(CallTreeNode node)
	{
		this.node = node;
	}

	public boolean matches(InvocationFilter.ProfileTreeData data)
	{
		return node.getData().getId().equals(data.getId());
	}

	public CallTreeNode getNode()
	{
		return node;
	}

	@Override public boolean equals(Object o)
	{
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		HiddenElementKey that = (HiddenElementKey) o;
		// Nodes with the same id compare equal even when they are different node objects.
		return node.getData().getId().equals(that.node.getData().getId());
	}

	@Override public int hashCode()
	{
		// Equality and the hash both use the data id, so equal keys hash alike
		// even when the node instances differ.
		return node.getData().getId().hashCode();
	}
}
