/*
 * Status line for the subtrees removed from a call tree, plus a static helper that renders the
 * same removals as an HTML info row. The panel starts hidden; update shows it only for a non-null,
 * non-empty RemovalState and rewrites the count text only when the state or element type has
 * changed. The constructor chooses the trailing control once: either the restore button built from
 * the given action, or a "Show more" link that opens a RemovedNodesDialog with the stored
 * invocations.
 */
package com.zendeno.frontend.calltree2;

import com.welneria.framework.gui.CustomFrame;
import com.welneria.framework.gui.LinkButton;
import com.welneria.framework.gui.StyledTextPanel;
import com.welneria.framework.gui.SwingStyles;
import com.welneria.framework.util.HtmlExport;
import com.zendeno.core.settings.profiling.ElementType;
import com.zendeno.frontend.detail.InfoRow;
import com.zendeno.frontend.calltree.actions.RestoreSubTreesAction;
import com.zendeno.frontend.invocation.removal.RemovalState;
import com.zendeno.frontend.invocation.removal.RemovedNode;
import com.zendeno.frontend.invocation.removal.RemovedNodeRenderer;
import com.zendeno.frontend.invocation.removal.RemovedNodesDialog;

import java.awt.event.ActionEvent;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;
import java.util.Objects;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

public class RemovedNodesPanel extends JPanel
{
	public static final String DISPLAY_NAME="removalDisplay";

	private StyledTextPanel contentArea;

	private LinkButton showMoreButton;
	private JButton actionButton;

	private RemovalState selection;
	private ElementType treeModel;

	public static void addRemovedMethodsSection(List<InfoRow> infoList, RemovalState invocationRemoval)
	{
		// A null state, or one with no invocations, adds no row at all.
		if(invocationRemoval!=null && invocationRemoval.getInvocations().size()>0)
		{
			RemovedNodeRenderer renderer=new RemovedNodeRenderer();
			StringWriter sw=new StringWriter();
			PrintWriter pw=new PrintWriter(sw);

			pw.print("<ul>");
			// This JList only gives the renderer a list context and is never shown. Every node is
			// rendered as row 0, unselected and unfocused, and the label text that results is
			// exported as HTML into its own list item.
			JList nonExisting=new JList();
			for(RemovedNode node : invocationRemoval.getInvocations())
			{
				pw.print("<li>");
				renderer.getListCellRendererComponent(nonExisting, node, 0, false, false);
				HtmlExport.writeLabelText(renderer, pw);
				pw.print("</li>");
			}
			pw.print("</ul>");
			pw.flush();
			String itemText=sw.toString();
			InfoRow row=new InfoRow("Removed methods", itemText);
			// All removed nodes end up in one "Removed methods" row, formatted as an HTML bulleted
			// list.
			infoList.add(row.asHtml());
		}
	}

	public RemovedNodesPanel(RestoreSubTreesAction restoreAction, boolean showRestoreButton)
	{
		setName(DISPLAY_NAME);
		contentArea=new StyledTextPanel();
		showMoreButton=new LinkButton("Show more", new AbstractAction()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				showFullList();
			}
		});
		showMoreButton.setToolTipText("Show the removed nodes");
		actionButton=restoreAction.createButton(false);
		actionButton.setIcon(RestoreSubTreesAction.restoreIcon);
		setLayout(new MigLayout(
				"insets 0",
				"[grow][]",
				"[grow]"));
		add(contentArea, "grow");

		if(showRestoreButton)
		{
			add(actionButton);
		}
		else
		{
			add(showMoreButton);
		}
		SwingStyles.makeTransparent(this);
		setVisible(false);
	}

	@Override
	public int getBaseline(int width, int height)
	{
		// The baseline comes from the text area at its preferred width, so layouts that align on
		// baselines line up the count text with neighbouring components.
		return contentArea.getBaseline(contentArea.getPreferredSize().width, getHeight());
	}

	@Override
	public BaselineResizeBehavior getBaselineResizeBehavior()
	{
		return BaselineResizeBehavior.CENTER_OFFSET;
	}

	public void update(RemovalState invocationRemoval, ElementType treeModel)
	{
		boolean showLine=invocationRemoval!=null && !invocationRemoval.isEmpty();
		setVisible(showLine);
		if(showLine)
		{
			// Changes are detected with Objects.equals for the state, and by reference for the
			// element type.
			if(!Objects.equals(selection, invocationRemoval) || this.treeModel!=treeModel)
			{
				this.selection=invocationRemoval;
				this.treeModel=treeModel;
				int removedCount=invocationRemoval.getInvocations().size();
				// Worked example: 1 invocation gives "{1:b} removed node" and 3 give "{3:b}
				// removed nodes", with the count shown in bold.
				String message="{" + removedCount + ":b} removed node" + (removedCount==1 ? "" : "s");
				contentArea.setStyledText(message);
			}
		}
	}

	private void showFullList()
	{
		// The link is visible only after update has stored a non-null selection, so the selection
		// is set when this runs. The window ancestor must be a CustomFrame for the cast to
		// succeed.
		RemovedNodesDialog nodesDialog=new RemovedNodesDialog((CustomFrame) SwingUtilities.getWindowAncestor(this), true);
		nodesDialog.setItems(selection.getInvocations());
		nodesDialog.setVisible(true);
	}
}
