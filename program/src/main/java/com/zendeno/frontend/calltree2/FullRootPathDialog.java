/*
 * Dialog that lists the complete call tree root path as a stack list. pathList is assigned only in
 * createContent, so setRootPathItems can only be used after init. The constructor then hides the
 * Cancel button. setRootPathItems clears the selection, builds a new model filled by
 * StackFrameLoader and installs it. RootPathPanel keeps one instance of this dialog and refills it
 * before each showing.
 */
package com.zendeno.frontend.calltree2;

import com.zendeno.core.model.InvocationNode;
import com.zendeno.core.settings.profiling.ElementType;
import com.zendeno.frontend.FrontendWindow;
import com.zendeno.frontend.base.DialogHost;
import com.zendeno.frontend.dialogs.base.ContentDialog;
import com.zendeno.frontend.views.common.StackFrameLoader;
import com.zendeno.frontend.views.common.StackListView;

import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import net.miginfocom.swing.MigLayout;

public class FullRootPathDialog extends ContentDialog
{
	private StackListView pathList;

	public FullRootPathDialog(FrontendWindow owner)
	{
		super(owner);
		init();
		getCancelButton().setVisible(false);
	}

	public void setRootPathItems(List<InvocationNode> rootPath, ElementType elementType)
	{
		pathList.clearSelection();

		DefaultListModel model = new DefaultListModel<>();
		model.clear();
		// An empty path skips StackFrameLoader, leaving an empty list.
		if (rootPath.size() > 0)
			StackFrameLoader.fillModel(getWindow().getMainPanel(), model, rootPath, elementType);
		
		pathList.setModel(model);
	}

	protected FrontendWindow getWindow()
	{
		// The host given to the constructor is cast back to FrontendWindow. super is used because
		// getDialogHost is overridden to call this method, and the override would recurse.
		return (FrontendWindow)super.getDialogHost();
	}
	
	@Override
	protected int getPreferredWidth()
	{
		return 600;
	}

	@Override
	protected int getPreferredHeight()
	{
		return 400;
	}

	@Override
	protected String getHelpId()
	{
		return null;
	}

	@Override
	protected String getDialogTitle()
	{
		return "Call Tree Root";
	}

	@Override
	protected JComponent createContent()
	{
		pathList = new StackListView(getWindow());
		JPanel panel = new JPanel(new MigLayout(
				"insets 0, wrap",
				"[grow]",
				"[][grow]"));
		panel.add(new JLabel("Complete stack trace of the call tree root:"), "grow");
		panel.add(new JScrollPane(pathList), "grow");
		return panel;
	}

	@Override
	protected DialogHost getDialogHost()
	{
		return getWindow();
	}

}
