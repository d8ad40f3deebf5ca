/*
 * Node of the probe call tree, created from profile tree data by ProbeCallTreeView.createNode; it
 * is never marked as a CPU node.
 */
package com.zendeno.frontend.views.probes.calltree;

import com.zendeno.core.model.InvocationFilter;
import com.zendeno.frontend.views.base.calltree.TreeNodeBase;
import com.zendeno.frontend.calltree2.CallTreeModel;

public class ProbeTreeNode extends TreeNodeBase
{
	public ProbeTreeNode(InvocationFilter.ProfileTreeData data, CallTreeModel model)
	{
		super(data, model);
	}

	@Override
	protected boolean isCpuNode()
	{
		return false;
	}
}
