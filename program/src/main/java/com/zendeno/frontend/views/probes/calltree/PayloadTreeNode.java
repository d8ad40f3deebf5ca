/*
 * Call tree detail node for a payload. It adds the timed flag to the node key and hands out a
 * fresh PayloadLeafNode as its detail view.
 */
package com.zendeno.frontend.views.probes.calltree;

import com.zendeno.common.payload.data.PayloadData;
import com.zendeno.core.session.Command;
import com.zendeno.frontend.detail.DetailView;
import com.zendeno.frontend.views.base.calltree.PayloadNodeBase;
import com.zendeno.frontend.calltree2.CallTreeNode;
import com.zendeno.frontend.views.base.tree.TreeDetailView;

public class PayloadTreeNode extends PayloadNodeBase
{
	private boolean timed;

	public PayloadTreeNode(CallTreeNode treeNode, Command command, PayloadData payloadData, boolean timed)
	{
		super(treeNode, command, payloadData);
		this.timed = timed;
	}

	@Override
	protected void appendKey(StringBuilder b)
	{
		super.appendKey(b);
		// Two nodes with the same data but different timing then get different keys, one ending in
		// "true" and the other in "false".
		b.append(timed);
	}

	@Override
	public TreeDetailView createDetailView()
	{
		return new PayloadLeafNode(isNested(), timed);
	}

	@Override
	public DetailView getDetailView()
	{
		// Builds a new leaf on each call rather than caching one.
		return createDetailView();
	}
}
