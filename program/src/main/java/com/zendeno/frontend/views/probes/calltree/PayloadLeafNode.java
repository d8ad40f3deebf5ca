/*
 * Detail view for a payload node that never shows invocation counts and shows times only for timed
 * probes.
 */
package com.zendeno.frontend.views.probes.calltree;

import com.zendeno.frontend.views.base.calltree.LeafNodeBase;

public class PayloadLeafNode extends LeafNodeBase
{
	private boolean timed;

	public PayloadLeafNode(boolean nestedView, boolean timed)
	{
		super(nestedView);
		this.timed = timed;
		// timed must be set before initialize, because showsTimes reads it.
		initialize();
	}

	@Override
	protected boolean showsInvocations()
	{
		return false;
	}

	@Override
	protected boolean showsTimes()
	{
		return timed;
	}
}
