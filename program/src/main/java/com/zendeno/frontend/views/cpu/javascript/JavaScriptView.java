/*
 * Shows the profiled session's JavaScript XHR calls as a tree. The constructor subscribes to
 * XhrTreeData messages, and messageReceived hands each one to handleRecordData. That method lets
 * the record build a tree through addChild and createNode, stores the result in root, and then on
 * the event thread switches away from the help card and calls refreshTree. refreshTree rebuilds
 * the model with createTreeModel and keeps the user's expanded paths. The scope chosen in the
 * ScopeSelector decides how the tree is built, and choosing a new scope calls refreshScope, which
 * asks the session controller to refresh its data.
 */
package com.zendeno.frontend.views.cpu.javascript;

import com.welneria.framework.gui.TreeUtil;
import com.welneria.framework.gui.BaseAction;
import com.welneria.framework.gui.links.LinkEvent;
import com.welneria.framework.gui.nodeaction.NodeActionListener;
import com.welneria.framework.gui.nodeaction.NodeActionSupport;
import com.jidesoft.swing.DefaultOverlayable;
import com.welneria.framework.filter.ViewFilter;
import com.zendeno.core.data.javascript.XhrCall;
import com.zendeno.core.comm.event.MessageListener;
import com.zendeno.core.comm.event.ProfilerMessage;
import com.zendeno.core.snapshot.ProfilingData;
import com.zendeno.core.data.records.XhrTreeData;
import com.zendeno.core.model.MethodInfo;
import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.FrontendWindow;
import com.zendeno.frontend.detail.FilterSectionPanel;
import com.zendeno.frontend.detail.InfoRow;
import com.zendeno.frontend.detail.base.panels.ActionPrompt;
import com.zendeno.frontend.common.detail.tree.AbstractExecutionSiteViewBase;
import com.zendeno.frontend.j.TraceAware;
import com.zendeno.frontend.j.TracerContext;

import java.awt.BorderLayout;
import java.beans.PropertyChangeEvent;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeModel;

public class JavaScriptView extends AbstractExecutionSiteViewBase<FrontendWindow> implements NodeActionListener, XhrTreeData.NodeFactory<Object>, MessageListener, TraceAware
{
	private static final String HELP_VIEW_ID= "help";
	private static final String RECORD_NOTICE_VIEW_ID= "recordNotice";

	private static final Icon NOTE_ICON= FrontendUi.loadImage("note_16.png");
	private static final String JAVASCRIPT_VIEW_ID= "zendeno.views.cpu.javascript";

	/**
	 * Root of the last non-empty tree that was built, or null before any data arrives and after
	 * clearData.
	 */
	private XhrTreeNode root;
	private DefaultOverlayable overlay;
	private JLabel emptyLabel;
	/**
	 * Scope used for the previous build, so that handleRecordData can tell the builder when the
	 * scope has changed.
	 */
	private XhrScope lastScope;
	private com.zendeno.frontend.views.cpu.javascript.ScopeSelector scopeSelector;

	public JavaScriptView(TracerContext context)
	{
		super(context);

		setTitle("JavaScript XHR");

		getWindow().getSessionController().addMessageListener(XhrTreeData.class, this);
	}

	@Override
	protected TreeModel createTreeModel()
	{
		// A missing or childless root makes the overlay label visible with the current scope's
		// empty message; any content hides it.
		if (root == null || root.getChildCount() == 0)
		{
			emptyLabel.setText(scopeSelector.getScope().getEmptyMessage());
			overlay.setOverlayVisible(true);
		}
		else
			overlay.setOverlayVisible(false);

		// An empty placeholder node keeps the model valid when no tree has been built yet.
		return new DefaultTreeModel(root != null ? root : new DefaultMutableTreeNode());
	}

	@Override
	public ViewFilter getViewFilter()
	{
		return null;
	}

	@Override
	protected TreeCellRenderer createCellRenderer()
	{
		return new XhrTreeRenderer();
	}

	public TracerContext getFrontend()
	{
		return (TracerContext) super.getContainer();
	}

	@Override
	public void onShow()
	{
		super.onShow();

		setTitle(getTitleText());
		refreshScope();
	}

	@Override
	public boolean isActiveFor(String type)
	{
		// The view is active only for the type "javaScript", and only while it is showing and the
		// session is not read-only.
		return type.equals("javaScript") && isShowing() && !getWindow().getSessionConfig().isReadOnly();
	}

	@Override
	public String getViewName()
	{
		return JAVASCRIPT_VIEW_ID;
	}

	@Override
	protected void createComponents()
	{
		// overlay, emptyLabel and scopeSelector are created before the superclass runs, because
		// wrapScrollPane and createTreeModel dereference them.
		overlay= new DefaultOverlayable();
		emptyLabel= new JLabel(NOTE_ICON);
		overlay.setOverlayVisible(false);

		scopeSelector= new ScopeSelector(this);

		super.createComponents();
	}

	@Override
	protected boolean isFilterable()
	{
		return false;
	}

	@Override
	protected void layoutComponents()
	{
		super.layoutComponents();

		addCard(new XhrHelpPanel(), HELP_VIEW_ID);
		// This card prompts the user to start recording. propertyChange leaves it once recording
		// turns on.
		addCard(new ActionPrompt(this, getFrontend().getRecordAction(), "Press", "to record CPU data"), RECORD_NOTICE_VIEW_ID);

		getContentPanel().add(scopeSelector, BorderLayout.NORTH);

		updateLayout();
	}

	@Override
	protected void addListeners()
	{
		super.addListeners();

		NodeActionSupport.install(getTree(), this);
		// Changes to the record action reach propertyChange below.
		getFrontend().getRecordAction().addPropertyChangeListener(this);
	}

	@Override
	protected JComponent wrapScrollPane(JScrollPane scrollPane)
	{
		overlay.setActualComponent(scrollPane);
		// The empty-state label sits on top of the tree's scroll pane at overlay index 0.
		overlay.addOverlayComponent(emptyLabel, 0);
		return overlay;
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt)
	{
		String activeViewId= getActiveCard();
		// The view leaves the record prompt only when a "record" change turns recording on. The
		// new value is cast to Boolean for that property, and every other change goes to the base
		// class.
		if (activeViewId.equals(RECORD_NOTICE_VIEW_ID) && evt.getPropertyName().equals("record") && ((Boolean) evt.getNewValue()).booleanValue())
			showCard("enabled");
		else
			super.propertyChange(evt);
	}

	@Override
	public void messageReceived(ProfilerMessage message)
	{
		ProfilingData data= message.getData();
		if (data instanceof XhrTreeData)
			handleRecordData((XhrTreeData) data);
	}

	private void handleRecordData(XhrTreeData record)
	{
		if (record.hasData())
		{
			final XhrScope scope= scopeSelector.getScope();
			// The second flag is true only for the ALL scope. The third flag is true when the
			// scope differs from the previous build; for example, RECORDED followed by ALL sets it
			// once, and lastScope then remembers ALL.
			final XhrTreeNode root= (XhrTreeNode) record.buildTree(this, scope == XhrScope.ALL, scope != lastScope);
			lastScope= scope;

			// The active card is read here, before the update is posted to the event thread.
			final boolean helpView= getActiveCard().equals(HELP_VIEW_ID);

			// A null tree is dropped unless the help card is showing. In that case root becomes
			// null but the view still leaves the help card.
			if (root != null || helpView)
			{
				this.root= root;

				FrontendUi.runOnEventThread(new Runnable()
				{
					@Override
					public void run()
					{
						if (helpView)
						{
							// The view picks the enabled card if recording is running or recorded
							// data exists, and otherwise shows the record prompt.
							if (getFrontend().getRecordAction().isRecording() || getFrontend().getWindow().getSessionController().hasRecordedData())
								showCard("enabled");
							else
								showCard(RECORD_NOTICE_VIEW_ID);
						}

						refreshTree();
					}
				});
			}
		}
	}

	private void refreshTree()
	{
		JTree tree= getTree();
		// Expanded paths are captured before the model is replaced and restored afterwards, so the
		// user's expansion survives each refresh.
		List expandedPaths= TreeUtil.getExpandedPaths(tree);
		tree.setModel(createTreeModel());
		TreeUtil.restoreExpandedPaths(tree, expandedPaths, new TreeUtil.DefaultPathMatcher());
	}

	@Override
	public void nodeActionPerformed(LinkEvent event)
	{
		BaseAction action= event.getAction();
		// Only jump actions are handled; the view opens the execution site that the link carries.
		if (action instanceof JumpToExecutionSiteAction)
		{
			JumpToExecutionSiteAction jumpAction= (JumpToExecutionSiteAction) action;
			getFrontend().showExecutionSite(jumpAction.getExecutionSite());
		}
	}

	@Override
	public Object addChild(Object parent, Object data, boolean root, MethodInfo executionSite)
	{
		// This is the node factory callback used by buildTree. The child is attached only when
		// both it and the parent exist, and it is returned so that the builder can use it as the
		// parent of the next level.
		XhrTreeNode child= createNode(data, root, executionSite);
		if (child != null && parent != null)
			((XhrTreeNode) parent).add(child);

		return child;
	}

	private XhrTreeNode createNode(Object data, boolean root, MethodInfo executionSite)
	{
		// An XhrCall gives a call node, any other non-null value gives a label node built from its
		// text, and null gives an empty node.
		if (data instanceof XhrCall)
		{
			XhrCall xhr= (XhrCall) data;
			return new XhrCallNode(xhr, executionSite, root, this);
		}
		else if (data != null)
			return new XhrLabelNode(data.toString(), executionSite, root, this);
		else
			return new XhrEmptyNode(root, this);
	}

	public void fireNodeChanged(XhrTreeNode node)
	{
		JTree tree= getTree();
		// The cast holds because createTreeModel always installs a DefaultTreeModel.
		DefaultTreeModel model= (DefaultTreeModel) tree.getModel();
		model.nodeChanged(node);
	}

	@Override
	public void clearData()
	{
		super.clearData();

		// The scope is reset to RECORDED without triggering a refresh, then root is dropped and
		// the tree rebuilt, which shows the empty overlay.
		scopeSelector.resetScope();
		root= null;
		refreshTree();
	}

	@Override
	public void resetState()
	{
		super.resetState();

		// The view returns to the help card; the next handled data message switches away from it
		// again.
		showCard(HELP_VIEW_ID);
	}

	@Override
	public FilterSectionPanel getContainer()
	{
		return getFrontend();
	}

	@Override
	protected String getOptionLabel()
	{
		return "Scope";
	}

	public void refreshScope()
	{
		// A new scope takes effect through this refresh, since the next XhrTreeData message is
		// built with the scope selected at that moment.
		getWindow().getSessionController().refreshData();
	}

	@Override
	protected void addInfoRows(List<InfoRow> infoRows)
	{
		super.addInfoRows(infoRows);

		infoRows.add(new InfoRow("Scope", scopeSelector.getScope().toString()));
	}
}
