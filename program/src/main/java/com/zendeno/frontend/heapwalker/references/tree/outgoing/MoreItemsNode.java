/*
 * A tree row shown after a partly loaded list. It states how many instances (null parent) or
 * references remain and embeds an AddMoreAction link sized by the panel's block size. The label is
 * rebuilt when the row is built and on each refresh; refresh also tells the tree model so the row
 * repaints.
 */
package com.zendeno.frontend.heapwalker.references.tree.outgoing;

import com.welneria.framework.gui.StyledLabelUtil;
import com.welneria.framework.gui.BaseAction;

import java.util.ArrayList;
import java.util.List;

public class MoreItemsNode extends CutoffNodeBase
{
	private int count;
	private ObjectNode parentNode;
	private ReferenceRootNode treeModel;
	private ReferenceTreePanel owner;
	/**
	 * Link styles that StyledLabelUtil.appendLink fills while the label is built; a new list
	 * replaces it on every rebuild.
	 */
	private List<BaseAction> labelStyles = new ArrayList<>();

	public MoreItemsNode(int count, ObjectNode parentNode, ReferenceRootNode treeModel, ReferenceTreePanel owner)
	{
		this.count = count;
		this.parentNode = parentNode;
		this.treeModel = treeModel;
		this.owner = owner;

		updateLabel();
	}

	@Override
	public List<BaseAction> getLabelStyles()
	{
		return labelStyles;
	}

	public ObjectNode getParentNode()
	{
		return parentNode;
	}

	@Override
	public void refresh()
	{
		updateLabel();
		treeModel.nodeChanged(this);
	}

	private void updateLabel()
	{
		// The old style list is kept and passed to appendLink as the previous list, next to the
		// fresh one.
		List previous = labelStyles;
		labelStyles = new ArrayList<>();

		StringBuilder sb = new StringBuilder();
		// Builds text such as "{150:b} more references. " before the link is appended.
		sb.append("{");
		sb.append(count);
		sb.append(":b} more ");
		if (parentNode == null)
		{
			sb.append("instances");
		}
		else
		{
			sb.append("references");
		}
		sb.append(". ");
		StyledLabelUtil.appendLink(sb, AddMoreAction.create(count, owner.getReferenceSettings().getInstanceBlockSize(), parentNode), labelStyles, previous);
		setUserObject(sb.toString());
	}
}
