/*
 * Records one removed call tree node together with the invocation nodes below it and the mode used
 * to remove it. toString gives the node's label, or "null" when no node is set.
 */
package com.zendeno.frontend.invocation.removal;

import com.zendeno.core.model.InvocationNode;
import com.zendeno.frontend.calltree2.CallTreeNode;

import java.util.List;

public class RemovedNode
{
	private final CallTreeNode node;
	private List<InvocationNode> descendants;
	private final RemoveMode mode;

	public RemovedNode(CallTreeNode node, List<InvocationNode> descendants, RemoveMode mode)
	{
		this.node = node;
		this.descendants = descendants;
		this.mode = mode;
	}

	public CallTreeNode getNode()
	{
		return node;
	}

	public List<InvocationNode> getDescendants()
	{
		return descendants;
	}

	public RemoveMode getMode()
	{
		return mode;
	}

	@Override public String toString()
	{
		return node != null ? node.getLabel() : "null";
	}
}
