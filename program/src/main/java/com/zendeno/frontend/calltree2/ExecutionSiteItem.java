/*
 * Pairs one ExecutionSite with a ready-made list model describing the call path that leads to it.
 * The constructor first walks the site's tree along the first child at each level to collect path
 * nodes, then builds the model from at most the last MAX_VISIBLE_NODES of them. A count line is
 * put in front when some nodes are hidden, and a single top-level text is used when the path is
 * empty. Both steps run once, so the model is fixed after construction.
 */
package com.zendeno.frontend.calltree2;

import com.zendeno.core.model.ExecutionSite;
import com.zendeno.core.model.InvocationFilter;

import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;

public class ExecutionSiteItem
{
	private ExecutionSite site;
	private AbstractCallTreeView window;
	private DefaultListModel<Object> model;
	private List<InvocationFilter.ProfileTreeData> pathNodes;
	public static final int MAX_VISIBLE_NODES = 4;

	public ExecutionSiteItem(ExecutionSite site, AbstractCallTreeView window)
	{
		this.site=site;
		this.window=window;
		pathNodes=collectPath();
		model=buildModel();
	}

	private List<InvocationFilter.ProfileTreeData> collectPath()
	{
		List<InvocationFilter.ProfileTreeData> nodes=new ArrayList<>();

		// follows the first child down to the leaf; a leaf that is found in the node map is left out
		InvocationFilter invocation=site.getRoot();
		while(invocation.getChildCount()>0)
		{
			invocation=invocation.getChild(0);
			InvocationFilter.ProfileTreeData data=invocation.getData();

			if(invocation.getChildCount()>0 || window.getFrontendContext().getNodeMap().get(data.getId())==null) nodes.add(data);
		}

		return nodes;
	}

	public ExecutionSite getSite()
	{
		return site;
	}

	public DefaultListModel<Object> getModel()
	{
		return model;
	}

	private DefaultListModel<Object> buildModel()
	{
		DefaultListModel<Object> model=new DefaultListModel<>();
		int totalNodes=pathNodes.size();

		if(totalNodes==0)
		{
			model.addElement("top level of the call tree");
		}
		else
		{
			// Worked example: with 6 path nodes the model is "... 2 more nodes ..." followed by
			// nodes 2 to 5; with 3 nodes the loop starts at 0 and adds all three with no count
			// line.
			if(totalNodes > MAX_VISIBLE_NODES)
			{
				model.addElement(formatOmittedCount());
			}
			for(int index=totalNodes-Math.min(MAX_VISIBLE_NODES, totalNodes);
					index < totalNodes;
					index++)
			{
				model.addElement(pathNodes.get(index));
			}
		}
		return model;
	}

	private String formatOmittedCount()
	{
		StringBuilder sb=new StringBuilder();
		sb.append("... ");
		sb.append(pathNodes.size() - MAX_VISIBLE_NODES);
		sb.append(" more nodes");
		sb.append(" ...");
		return sb.toString();
	}
}
