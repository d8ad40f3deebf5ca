/*
 * Holds the nodes removed from a call tree view together with the filter set belonging to those
 * removals. The no-argument constructor gives an empty node list and a new filter set, and isEmpty
 * looks only at the node list.
 */
package com.zendeno.frontend.invocation.removal;

import com.zendeno.core.model.filter.FilterSet;

import java.util.Collections;
import java.util.List;

public class RemovalState
{
	private List<RemovedNode> invocations;
	private FilterSet filter;

	public RemovalState()
	{
		this(Collections.<RemovedNode>emptyList(), new FilterSet());
	}

	public RemovalState(List<RemovedNode> invocations, FilterSet filter)
	{
		this.invocations = invocations;
		this.filter = filter;
	}

	public List<RemovedNode> getInvocations()
	{
		return invocations;
	}

	public FilterSet getFilter()
	{
		return filter;
	}

	/** The filter set of the removals, as the analyses' requests carry it to the agent. */
	public FilterSet toRequestSettings()
	{
		return filter;
	}

	public boolean isEmpty()
	{
		return invocations.isEmpty();
	}

	@Override public boolean equals(Object o)
	{
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		// Only the invocation list counts for equality and the hash, so two states with equal
		// lists are equal even when their filter sets differ.
		RemovalState that = (RemovalState) o;
		if (!invocations.equals(that.invocations)) return false;

		return true;
	}

	@Override public int hashCode()
	{
		int result = invocations.hashCode();
		return result;
	}
}
