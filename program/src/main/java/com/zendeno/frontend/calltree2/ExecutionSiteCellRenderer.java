/*
 * Draws one ExecutionSiteItem as a list cell: a title label with the site's type icon and a
 * separator on the first row, and a nested SelectionList below it that shows the item's path model
 * through an ExecutionSiteListRenderer. A single panel instance is reused for every row. Each call
 * records the selection flag that the nested renderer reads back through isSelected(), copies
 * border, opacity and colors from a DefaultListCellRenderer prepared for the same cell, and swaps
 * in that item's model.
 */
package com.zendeno.frontend.calltree2;

import com.welneria.framework.gui.list.SelectionList;
import com.welneria.framework.gui.SwingStyles;
import com.jidesoft.swing.StyledLabel;
import com.jidesoft.swing.StyledLabelBuilder;
import com.zendeno.frontend.ui.detail.tree.NodeIcons;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.ListCellRenderer;

import net.miginfocom.swing.MigLayout;

public class ExecutionSiteCellRenderer extends JPanel implements ListCellRenderer
{
	private AbstractCallTreeView window;
	private StyledLabel titleLabel;
	private SelectionList<Object> siteList;
	private DefaultListCellRenderer defaultRenderer;
	private boolean selected;

	public ExecutionSiteCellRenderer(AbstractCallTreeView window)
	{
		super(false);
		this.window = window;
		titleLabel = new StyledLabel();
		siteList = new SelectionList<>();
		siteList.setCellRenderer(new ExecutionSiteListRenderer(this));
		defaultRenderer = new DefaultListCellRenderer();
		// The nested list's left gap is 16 pixels plus the title label's icon-text gap; with a gap
		// of 4 that gives "gapleft 20".
		int indent = 16 + titleLabel.getIconTextGap();

		setLayout(new MigLayout(
				"insets 3, wrap",
				"[grow]",
				"[][]"));
		
		add(titleLabel, "split");
		add(createSeparator(), "growx, gapright unrel, wrap");
		add(siteList, "growx, gapright unrel, gapbottom 3, gapleft " + indent);
	}
	
	public AbstractCallTreeView getWindow()
	{
		return window;
	}

	public boolean isSelected()
	{
		return selected;
	}

	private JSeparator createSeparator()
	{
		JSeparator separator = SwingStyles.createPlainSeparator();
		separator.setOpaque(false);
		return separator;
	}

	@Override
	public Component getListCellRendererComponent(JList list, Object value,
			int index, boolean isSelected, boolean cellHasFocus)
	{
		// Stored before the nested list paints, because ExecutionSiteListRenderer ignores its own
		// selection argument and asks this panel instead, so path rows follow the outer row's
		// highlight.
		this.selected = isSelected;
		ExecutionSiteItem item = (ExecutionSiteItem)value;

		StyledLabelBuilder.setStyledText(titleLabel, "Execution site at");
		titleLabel.setIcon(NodeIcons.getIcon(item.getSite().getType()));
		
		// An empty string is rendered only so that the default renderer picks up the look-and-feel
		// border and colors for this selection and focus state; the values are then copied onto
		// this panel and its children.
		defaultRenderer.getListCellRendererComponent(list, "", index, isSelected, cellHasFocus);
		setBorder(defaultRenderer.getBorder());
		setOpaque(defaultRenderer.isOpaque());
		applyColors(this);
		applyColors(titleLabel);
		applyColors(siteList);
		
		// Replaced on every call because the same nested list serves every row of the outer list.
		siteList.setModel(item.getModel());

		// The new model can have a different number of rows, so the layout must be recomputed
		// before the panel is measured.
		invalidate();
		return this;
	}

	private void applyColors(JComponent component)
	{
		component.setBackground(defaultRenderer.getBackground());
		component.setForeground(defaultRenderer.getForeground());
	}

}
