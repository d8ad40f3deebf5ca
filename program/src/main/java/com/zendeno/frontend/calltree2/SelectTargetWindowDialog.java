/*
 * List dialog for choosing one FrontendWindow. The header explains that several windows are open
 * for the same remote VM and asks which one to jump to. The filter is turned off, the top row uses
 * a plain "[]" constraint, the dialog reports that it should not be disposed on hide, and each
 * window is drawn by its title and frame icon through a private renderer.
 */
package com.zendeno.frontend.calltree2;

import com.welneria.framework.gui.CustomFrame;
import com.welneria.framework.gui.HintLabel;
import com.welneria.framework.gui.ListDialog;
import com.zendeno.frontend.FrontendWindow;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.JPanel;

public class SelectTargetWindowDialog extends ListDialog<FrontendWindow>
{
	private static final int DEFAULT_WIDTH = 500;
	private static final int DEFAULT_HEIGHT = 400;

	public SelectTargetWindowDialog(CustomFrame parent)
	{
		super(parent, null, "Select Target Window", "", DEFAULT_WIDTH, DEFAULT_HEIGHT);
	}
	
	@Override
	protected boolean shouldDisposeOnHide()
	{
		return false;
	}
	
	@Override
	protected void createComponents()
	{
		super.createComponents();
		getList().setCellRenderer(new WindowCellRenderer());
	}
	
	
	@Override
	protected boolean hasFilter()
	{
		return false;
	}
	
	@Override
	protected String getTopRowConstraint()
	{
		return "[]";
	}
	
	@Override
	protected void addHeader(JPanel panel)
	{
		panel.add(new HintLabel("<b>Multiple windows are open for the same remote VM.</b> It is recommended to only keep one window open for any "
				+ "VM in order to avoid this dialog.<br><br>Please select the window that you would like to jump to."),
				"newline, growx, gapbottom unrel");
	}

	private static class WindowCellRenderer extends DefaultListCellRenderer
	{
		@Override
		public Component getListCellRendererComponent(JList list, Object value,
				int index, boolean isSelected, boolean cellHasFocus)
		{
			FrontendWindow window = (FrontendWindow) value;
			
			// The title string is rendered through the default renderer so that selection colors
			// still apply; the window's frame icon is then set on the same label.
			super.getListCellRendererComponent(list, window.getWindowTitle(), index, isSelected, cellHasFocus);
			setIcon(window.getFrameIcon());
			
			return this;
		}
	}
}
