/*
 * Paints each row of the nested path list inside an ExecutionSiteCellRenderer. Each row is
 * indented in proportion to its index, capped at MAX_DEPTH, so later path entries step further to
 * the right. The row icon is one shared CompositeIcon that holds an EmptyIcon spacer followed by
 * an optional type icon. ThreadInfo rows get the thread icon; ProfileTreeData rows are looked up
 * in the method map to get an icon and formatted method text; any other value, such as the
 * omitted-count string, is shown through toString.
 */
package com.zendeno.frontend.calltree2;

import com.welneria.framework.gui.CompositeIcon;
import com.welneria.framework.gui.EmptyIcon;
import com.welneria.framework.gui.StyledLabelUtil;
import com.welneria.framework.gui.styled.StyleHint;
import com.jidesoft.list.StyledListCellRenderer;
import com.zendeno.core.model.ClassDescriptor;
import com.zendeno.core.model.InvocationFilter;
import com.zendeno.core.model.MethodInfo;
import com.zendeno.core.model.ThreadInfo;
import com.zendeno.core.settings.profiling.ElementType;
import com.zendeno.frontend.MainPanel;
import com.zendeno.frontend.detail.MethodFormat;
import com.zendeno.frontend.threads.chooser.ThreadChooserRenderer;

import java.awt.Component;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JList;

public class ExecutionSiteListRenderer extends StyledListCellRenderer
{
	private ExecutionSiteCellRenderer parent;
	private static final ThreadStatusIconRenderer iconFactory=new ThreadStatusIconRenderer();
	private static final int MAX_DEPTH = 10;
	public static final int INDENT_UNIT=10;

	private EmptyIcon indentIcon;
	private CompositeIcon placeholderIcon;

	public ExecutionSiteListRenderer(ExecutionSiteCellRenderer parent)
	{
		this.parent=parent;
		setOpaque(false);
		indentIcon=new EmptyIcon(0, 16);
		placeholderIcon=new CompositeIcon();
		setIcon(placeholderIcon);
	}

	@Override
	public Component getListCellRendererComponent(JList list, Object value,
			int index, boolean isSelected, boolean cellHasFocus)
	{
		// The outer row's selection flag replaces this list's own, so the whole cell highlights as
		// one unit.
		return super.getListCellRendererComponent(list, value, index, parent.isSelected(), cellHasFocus);
	}

	@Override
	protected void customizeStyledLabel(JList list, Object value, int index,
			boolean isSelected, boolean cellHasFocus)
	{
		// A style hint only applies when the value itself carries one; otherwise null is passed on
		// to setStyledText.
		StyleHint styledLabel=value instanceof StyleHint ? (StyleHint) value : null;
		AbstractCallTreeView window=parent.getWindow();
		// Worked example: index 3 gives 30 pixels of indent; index 15 is capped at 10 and gives
		// 100 pixels.
		int nodeDepth=Math.min(index, MAX_DEPTH);

		StringBuilder text=new StringBuilder();
		Icon icon=null;
		int indentPixels=INDENT_UNIT*nodeDepth;

		if(value instanceof ThreadInfo)
		{
			icon=ThreadChooserRenderer.THREAD_ICON;
			text.append(value);
		}
		else if(value instanceof InvocationFilter.ProfileTreeData)
		{
			InvocationFilter.ProfileTreeData node=(InvocationFilter.ProfileTreeData)value;
			MainPanel frontendContext=window.getFrontendContext();
			MethodInfo methodInfo=frontendContext.getMethodMap().get(node.getId());
			if(methodInfo!=null)
			{
				ClassDescriptor cls=methodInfo.getClassDescriptor();

				ElementType elementType=window.getElementType();
				icon=iconFactory.createIcon(cls, methodInfo, elementType, false, (short) -1, node, frontendContext);

				MethodFormat.appendMethod(text, cls, methodInfo, -1, elementType, true, false, frontendContext);
			}
			else
			{
				// A node whose id is missing from the method map is shown as plain text with no
				// type icon.
				text.append("<unknown>");
			}
		}
		else
		{
			text.append(value);
		}

		// indentIcon and placeholderIcon are single instances shared by all rows, so the icon list
		// is cleared on each call; without the clear, icons from earlier rows would pile up.
		indentIcon.setWidth(indentPixels);
		List icons=placeholderIcon.getIcons();
		icons.clear();
        icons.add(indentIcon);
        if(icon!=null) icons.add(icon);
		StyledLabelUtil.setStyledText(this, text.toString(), styledLabel);
	}

}
