/*
 * A link action that sits in a "more" row's label. Its text depends on how many items remain. It
 * carries the object node whose references should be paged in, or null when the next page of root
 * instances is meant.
 */
package com.zendeno.frontend.heapwalker.references.tree.outgoing;

import com.welneria.framework.gui.BaseAction;

import java.awt.event.ActionEvent;

public class AddMoreAction extends BaseAction
{
	private ObjectNode node;

	/**
	 * Example: remaining 250 and default 100 give "Add the next 100 references". Remaining 80
	 * gives "Add all remaining references". A null node says "instances" instead.
	 */
	public static AddMoreAction create(int remainingCount, int defaultCount, ObjectNode node)
	{
		StringBuilder sb = new StringBuilder();
		sb.append("Add ");
		if (remainingCount <= defaultCount)
			sb.append("all remaining");
		else
		{
			sb.append("the next ");
			sb.append(defaultCount);
		}
		if (node == null)
			sb.append(" instances");
		else
			sb.append(" references");
		return new AddMoreAction(sb.toString(), node);
	}

	public AddMoreAction(String label, ObjectNode node)
	{
		super(label);
		this.node = node;
	}

	public ObjectNode getNode()
	{
		return node;
	}

	/**
	 * The link is handled by the tree's link listener, which loads the next page (ReferenceTreePanel).
	 */
	@Override
	public void actionPerformed(ActionEvent e)
	{
	}
}
